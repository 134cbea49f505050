/*
 * Replays the joining of elements into a group or the splitting of a group through the manager.
 * Undo does the opposite of the recorded action, and redo repeats it.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;

/**
 * Members joined into a group (action 1) or a group split back into its members (action 2).
 */
public class GroupCommand extends EditCommand {
    private final CanvasEditElementGroup group;
    private final CanvasEditManager manager;
    /**
     * 1 means joined and 2 means split. Any other value makes undo and redo do nothing.
     */
    private final int action;

    public GroupCommand(Context context, CanvasEditElementGroup group, CanvasEditManager manager, int action) {
        super(context);
        this.group = group;
        this.manager = manager;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    private void join() {
        // Works on the same group instance both ways, so the members it holds are what get laid
        // out again.
        manager.layoutGroupMembers(group);
    }

    private void split() {
        manager.ungroupElements(group, false);
    }

    @Override
    public void undo() {
        if (1 == action) {
            split();
        } else if (2 == action) {
            join();
        }
    }

    @Override
    public void redo() {
        if (1 == action) {
            join();
        } else if (2 == action) {
            split();
        }
    }

    @Override
    public CanvasElement getElement() {
        // Reports the group itself as the element the edit concerns.
        return group;
    }
}
