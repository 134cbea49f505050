package com.elrebex.base.model;

/**
 * A reference image uploaded for AI painting.
 */
public class AIPaintingReferenceImage {
    public String referenceImageUrl;
}
