package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasElement;

/**
 * One undoable edit. The manager keeps them on its undo and redo stacks.
 */
public abstract class EditCommand {
    protected final Context context;

    protected EditCommand(Context context) {
        this.context = context;
    }

    public abstract void undo();

    public abstract void redo();

    /**
     * The element the edit concerns; null for canvas-level edits.
     */
    public CanvasElement getElement() {
        return null;
    }
}
