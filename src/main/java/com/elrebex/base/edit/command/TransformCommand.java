/*
 * Replays a move, scale or rotation by setting the stored before or after transform on the
 * element.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.model.CanvasTransform;

/**
 * An element moved, scaled or rotated.
 */
public class TransformCommand extends EditCommand {
    private final CanvasElement element;
    private final CanvasTransform oldTransform;
    private final CanvasTransform newTransform;

    public TransformCommand(Context context, CanvasElement element, CanvasTransform oldTransform, CanvasTransform newTransform) {
        super(context);
        this.element = element;
        this.oldTransform = oldTransform;
        this.newTransform = newTransform;
    }

    @Override
    public void undo() {
        // Sets a clone, so the element never holds the stored instance and its later in-place
        // changes cannot alter what this command restores.
        element.setTransform(oldTransform.clone());
    }

    @Override
    public void redo() {
        element.setTransform(newTransform.clone());
    }

    @Override
    public CanvasElement getElement() {
        return element;
    }
}
