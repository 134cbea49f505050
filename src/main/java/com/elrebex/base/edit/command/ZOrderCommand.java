/*
 * Undoable restacking of one element: undo moves it back to oldIndex and redo moves it to
 * newIndex, both through the manager's moveElementTo, so both indices must be valid positions in
 * the same stacking list.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;

/**
 * An element moved from one stacking position to another.
 */
public class ZOrderCommand extends EditCommand {
    private final CanvasEditManager manager;
    private final CanvasElement element;
    private final int oldIndex;
    private final int newIndex;

    public ZOrderCommand(Context context, CanvasEditManager manager, CanvasElement element, int oldIndex, int newIndex) {
        super(context);
        this.manager = manager;
        this.element = element;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    @Override
    public void undo() {
        manager.moveElementTo(element, oldIndex, false);
    }

    @Override
    public void redo() {
        manager.moveElementTo(element, newIndex, false);
    }

    /**
     * Exposes the moved element for code that needs to know which element the command touches.
     */
    @Override
    public CanvasElement getElement() {
        return element;
    }
}
