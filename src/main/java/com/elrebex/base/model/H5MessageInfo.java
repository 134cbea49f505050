package com.elrebex.base.model;

/**
 * Messages left on an H5 design.
 */
public class H5MessageInfo {
    public String messageUrl;
}
