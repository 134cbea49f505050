package com.elrebex.base.model;

/**
 * Download url of the font a PSD template names.
 */
public class TypefaceUrlInfo {
    public String psdTypefaceName;
    public String url;
}
