/*
 * Undoable change to one canvas-level value. The command stores the value before and after the
 * change, and undo or redo hands the matching one to the manager through a single apply method.
 * resVal picks which manager setter is called and how the generic value is read, so the T given
 * must suit the resVal chosen.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasTransform;

/**
 * A canvas-level value changed. resVal names it: 0 the whole background (CanvasBackground), 1 the
 * background image transform (CanvasTransform), 2 the frame (CanvasFrame), 3 the background mask
 * URI (String), 4 the border effect style JSON (String).
 */
public class ValueCommand<T> extends EditCommand {
    private final CanvasEditManager manager;
    private final int resVal;
    private final T oldValue;
    private final T newValue;

    public ValueCommand(Context context, CanvasEditManager manager, int resVal, T oldValue, T newValue) {
        super(context);
        this.manager = manager;
        this.resVal = resVal;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Routes value to the manager by resVal. For 0 to 2, a value of the wrong class or null fails
     * the instanceof test and nothing is applied; for 3 and 4, null becomes an empty string.
     */
    private void apply(T value) {
        switch (resVal) {
            case 0:
                if (value instanceof CanvasBackground) {
                    // Works on a deep copy, so the parts the manager receives are not the object
                    // held as oldValue or newValue, and repeated undo and redo keep applying the
                    // same snapshot.
                    CanvasBackground bg = ((CanvasBackground) value).clone();
                    // Only the first colour is passed, falling back to transparent black when
                    // there is no colour list. Example: colors ["#FF0000", "#00FF00"] passes
                    // "#FF0000".
                    String color = bg.colour != null && bg.colour.colors != null && !bg.colour.colors.isEmpty() ? bg.colour.colors.get(0) : "#00000000";
                    manager.setBackground(bg.texture == null ? "" : bg.texture.mode, bg.texture == null ? "" : bg.texture.uri, color,
                            bg.transform, bg.maskURI, bg.frame, bg.stroke, bg.shadow, bg.effectLayers, false);
                }
                break;
            case 1:
                if (value instanceof CanvasTransform) {
                    CanvasTransform t = (CanvasTransform) value;
                    manager.setBackgroundTransform(t.left, t.top, t.scaleX, t.scaleY, t.rotate, false);
                }
                break;
            case 2:
                if (value instanceof CanvasFrame) {
                    CanvasFrame f = (CanvasFrame) value;
                    manager.setFrame(f.mode, f.uri, f.stretchArea, f.displayArea, f.scaleX, f.opacity, false);
                }
                break;
            case 3:
                manager.setMaskURI(value == null ? "" : value.toString(), false);
                break;
            case 4:
                manager.applyEffectStyleJson(value == null ? "" : value.toString(), 1, false);
                break;
            // Any other resVal changes nothing.
            default:
                break;
        }
    }

    @Override
    public void undo() {
        apply(oldValue);
    }

    @Override
    public void redo() {
        apply(newValue);
    }
}
