/*
 * Wraps a list of edit commands as one undo step. Undo runs them in reverse, so each command
 * undoes against the state its own redo left.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Several edits undone and redone as one: undo runs them last to first, redo first to last.
 */
public class BatchCommand extends EditCommand {
    private final List<EditCommand> commands;

    public BatchCommand(Context context, List<EditCommand> commands) {
        super(context);
        // A null list becomes empty. The given list is kept without copying, so later changes to
        // it change the batch.
        this.commands = commands == null ? new ArrayList<>() : commands;
    }

    @Override
    public void undo() {
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).undo();
        }
    }

    @Override
    public void redo() {
        for (EditCommand command : commands) {
            command.redo();
        }
    }

    @Override
    public CanvasElement getElement() {
        // Reports the first command's element, or null when the batch is empty.
        return commands.isEmpty() ? null : commands.get(0).getElement();
    }
}
