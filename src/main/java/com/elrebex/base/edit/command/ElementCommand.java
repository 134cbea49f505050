/*
 * Replays an element being added to or removed from the canvas through the manager. Undoing an add
 * removes the element, and undoing a removal inserts it again.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;

/**
 * An element added to (action 1) or removed from (action 2) the canvas.
 */
public class ElementCommand extends EditCommand {
    private final CanvasElement element;
    private final CanvasEditManager manager;
    /**
     * 1 means added and 2 means removed. Any other value makes undo and redo do nothing.
     */
    private final int action;

    public ElementCommand(Context context, CanvasElement element, CanvasEditManager manager, int action) {
        super(context);
        this.element = element;
        this.manager = manager;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    private void add() {
        // Re-inserts the same element instance, so it comes back in whatever state it was in when
        // it was removed.
        manager.insertByZOrder(element, true, false);
    }

    private void remove() {
        manager.removeAndClearElement(element, true, false);
    }

    @Override
    public void undo() {
        if (1 == action) {
            remove();
        } else if (2 == action) {
            add();
        }
    }

    @Override
    public void redo() {
        if (1 == action) {
            add();
        } else if (2 == action) {
            remove();
        }
    }

    @Override
    public CanvasElement getElement() {
        return element;
    }
}
