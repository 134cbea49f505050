/*
 * Keeps, for each bitmap or text element of a bound canvas, the effect style string the canvas
 * computes, so later lookups avoid recomputing it. bindCanvas must run before cacheLabel, because
 * cacheLabel reads the bound canvas. The static instance points at the most recently constructed
 * object until release sets it to null, whichever object release is called on.
 */
package com.elrebex.base.manager;

import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasElement;

import java.util.HashMap;
import java.util.Map;

public class ElementLabelCache {

    private static ElementLabelCache instance;
    private final Map<CanvasElement, String> labelCache = new HashMap<>();
    private CanvasEditManager canvas;

    public ElementLabelCache() {
        instance = this;
    }

    public static ElementLabelCache getInstance() {
        return instance;
    }

    /**
     * Adds a label only if the element has none, so the first label computed stays until
     * bindCanvas rebuilds the map.
     */
    public void cacheLabel(CanvasElement element) {
        if (element instanceof CanvasBitmapElement || element instanceof CanvasEditTextElement) {
            if (!labelCache.containsKey(element)) {
                labelCache.put(element, canvas.getEffectStyleString(element));
            }
        }
    }

    public String getLabel(CanvasElement element) {
        return labelCache.get(element);
    }

    public void release() {
        instance = null;
        labelCache.clear();
    }

    /**
     * A null canvas leaves the current binding and labels untouched. Otherwise the map is cleared
     * and rebuilt from the element list.
     */
    public void bindCanvas(CanvasEditManager canvas) {
        if (canvas == null) {
            return;
        }
        if (canvas != this.canvas && this.canvas != null) {
            labelCache.clear();
        }
        this.canvas = canvas;
        labelCache.clear();
        if (canvas.getElementList() == null) {
            return;
        }
        for (CanvasElement element : canvas.getElementList()) {
            if (element instanceof CanvasBitmapElement || element instanceof CanvasEditTextElement) {
                labelCache.put(element, canvas.getEffectStyleString(element));
            }
        }
    }
}
