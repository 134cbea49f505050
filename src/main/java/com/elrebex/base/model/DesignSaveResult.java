package com.elrebex.base.model;

/**
 * Reply of a design upload.
 */
public class DesignSaveResult {
    public long userWorksId;
}
