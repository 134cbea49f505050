package com.elrebex.base.model;

/**
 * A photo attached to feedback, or the trailing "add photo" cell.
 */
public class FeedbackPhotoContent {
    public String mPhotoPath;
    public boolean mIsAddPhotoItem;

    public FeedbackPhotoContent(String photoPath, boolean isAddPhotoItem) {
        mPhotoPath = photoPath;
        mIsAddPhotoItem = isAddPhotoItem;
    }
}
