package com.elrebex.base.edit;

import com.elrebex.base.edit.model.CanvasBackground;

import java.util.List;

/**
 * What the editor reports to its host screen. Element types: 1 photo, 2 sticker (svg), 3 text,
 * 4 mark, 10 group; type 0 with a null element means nothing is selected.
 */
public interface CanvasEditListener {
    void onCanvasLoaded();

    void onElementSelected(int elementType, CanvasElement element);

    void onElementClicked(int elementType, CanvasElement element);

    void onBoxedElementsChanged(List<CanvasElement> elements);

    void onBackgroundSelected(CanvasBackground background);

    void onUndoStateChanged(boolean enable);

    void onRedoStateChanged(boolean enable);

    /**
     * A member of a group was tapped; index is its position in the group.
     */
    void onGroupElementChanged(CanvasEditElementGroup group, int index, CanvasElement element);

    /**
     * A text element was resized by a gesture; factor is the text size after it.
     */
    void onElementScaled(CanvasEditTextElement element, float factor);
}
