/*
 * Replays a change of effect style given as style JSON. An empty value resets the element's style
 * through the manager, and anything else is applied as JSON.
 */
package com.elrebex.base.edit.command;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasElement;

/**
 * A photo's or text's effect style changed; the values are the style JSON before and after
 * (getEffectStyleString). An empty value means no style.
 */
public class TextCommand extends EditCommand {
    private final CanvasElement element;
    private final CanvasEditManager manager;
    private final String oldValue;
    private final String newValue;

    public TextCommand(Context context, CanvasElement element, CanvasEditManager manager, String oldValue, String newValue) {
        super(context);
        this.element = element;
        this.manager = manager;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    private void apply(String style) {
        // isEmpty covers both null and "". When a style was added to an element that had none, the
        // old value is empty, so undo resets it.
        if (TextUtils.isEmpty(style)) {
            manager.resetElementStyle(element);
        } else {
            manager.applyStyleJsonToElement(element, style, 1);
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

    @Override
    public CanvasElement getElement() {
        return element;
    }
}
