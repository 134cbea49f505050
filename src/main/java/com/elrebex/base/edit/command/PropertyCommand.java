/*
 * Replays one property change by handing the stored old or new value to element.applyProperty,
 * which picks the change by propertyId.
 */
package com.elrebex.base.edit.command;

import android.content.Context;

import com.elrebex.base.edit.CanvasElement;

/**
 * One property of an element changed from oldValue to newValue. The property ids are the
 * CanvasElement.PROPERTY_* constants.
 */
public class PropertyCommand<T> extends EditCommand {
    private final CanvasElement element;
    private final int propertyId;
    /**
     * Values are kept as given, so a mutable value changed later would change what undo and redo
     * apply.
     */
    private final T oldValue;
    private final T newValue;

    public PropertyCommand(Context context, CanvasElement element, int propertyId, T oldValue, T newValue) {
        super(context);
        this.element = element;
        this.propertyId = propertyId;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public void undo() {
        element.applyProperty(propertyId, oldValue);
    }

    @Override
    public void redo() {
        element.applyProperty(propertyId, newValue);
    }

    @Override
    public CanvasElement getElement() {
        return element;
    }
}
