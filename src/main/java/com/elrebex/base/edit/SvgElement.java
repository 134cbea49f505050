package com.elrebex.base.edit;

import java.util.List;

/**
 * A recolourable vector element: its distinct fill colours, in order of first appearance.
 */
public interface SvgElement {
    List<Integer> getColorList();

    /**
     * Calls back with the colours once the vector image has been loaded.
     */
    void getColorListAsync(CanvasEditFactory.CanvasResultCallback<List<Integer>> callback);

    void setColorAt(int index, int color, boolean recordOperation);
}
