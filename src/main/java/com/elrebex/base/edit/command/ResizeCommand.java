/*
 * Replays a canvas resize through the manager. Redo applies the recorded size and element move,
 * and undo applies the old size with the inverse move.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditManager;

/**
 * The canvas resized from oldSize to newSize {width, height}, with the elements moved by
 * (scale, offsetX, offsetY). Undo applies the inverse move.
 */
public class ResizeCommand extends EditCommand {
    private final CanvasEditManager manager;
    private final int[] oldSize;
    private final int[] newSize;
    private final float scale;
    private final float offsetX;
    private final float offsetY;

    public ResizeCommand(Context context, CanvasEditManager manager, int[] oldSize, int[] newSize, float scale, float offsetX, float offsetY) {
        super(context);
        this.manager = manager;
        this.oldSize = oldSize;
        this.newSize = newSize;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void undo() {
        // Treating the move as p' = p × scale + offset, the inverse is p = p' / scale − offset /
        // scale. For example, scale 2 and offset 10 take 3 to 16, and undo takes 16 back to 3. A
        // scale of 0 has no inverse, so undo does nothing.
        if (oldSize == null || scale == 0) {
            return;
        }
        manager.resizeCanvas(oldSize[0], oldSize[1], 1f / scale, -offsetX / scale, -offsetY / scale, false);
    }

    @Override
    public void redo() {
        if (newSize == null) {
            return;
        }
        manager.resizeCanvas(newSize[0], newSize[1], scale, offsetX, offsetY, false);
    }
}
