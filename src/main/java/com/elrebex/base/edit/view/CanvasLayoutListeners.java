package com.elrebex.base.edit.view;

/**
 * Listeners the edit layout reports to.
 */
public class CanvasLayoutListeners {
    /**
     * Several boxed elements are being moved together, and the gesture has ended.
     */
    public interface TransformListener {
        void onTransformsChanging();

        void onTransformsChanged();
    }

    /**
     * The view scale of the content changed.
     */
    public interface ContentScaleListener {
        void onScaleChanged(float scale);
    }
}
