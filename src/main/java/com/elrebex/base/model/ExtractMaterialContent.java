package com.elrebex.base.model;

import java.util.List;

/**
 * Texts, images and videos the server extracted from a shared link.
 */
public class ExtractMaterialContent {
    public List<String> text;
    public List<String> images;
    public List<String> videos;
}
