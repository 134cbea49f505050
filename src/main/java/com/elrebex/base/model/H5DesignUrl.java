package com.elrebex.base.model;

/**
 * Edit page of an H5 design: its code and the url that opens it.
 */
public class H5DesignUrl {
    public String code;
    public String designUrl;
}
