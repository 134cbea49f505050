package com.elrebex.base.model;

/**
 * A row of the font list. state 0 not downloaded, 1 downloading, 2 downloaded.
 */
public class TypefaceEntry {
    public TypefaceDetail detail;
    public String fileName;
    public int state;
}
