package com.elrebex.base.model;

/**
 * A category of photo effect styles.
 */
public class EditStyleTag {
    public long styleTagId;
    public String name;
}
