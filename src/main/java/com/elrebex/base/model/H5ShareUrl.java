package com.elrebex.base.model;

/**
 * Share link of an H5 design with its title, description and thumbnail.
 */
public class H5ShareUrl {
    public String shareUrl;
    public String name;
    public String desc;
    public String thumbnail;
}
