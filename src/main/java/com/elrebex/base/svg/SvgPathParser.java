package com.elrebex.base.svg;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

/**
 * Parses SVG path text into a Path. The text may start with a view box line
 * "minX minY width height" followed by the path data, e.g. "0 0 100 100\nM0,0L0,100L100,100L100,0z".
 */
public class SvgPathParser {

    /**
     * @param bounds receives the view box, or the path's own bounds when the text has none
     */
    public static Path parsePath(String text, RectF bounds) {
        String pathData = text.trim();
        boolean hasViewBox = false;
        int newline = pathData.indexOf('\n');
        if (newline > 0) {
            String[] viewBox = pathData.substring(0, newline).trim().split("[\\s,]+");
            if (viewBox.length == 4) {
                float minX = Float.parseFloat(viewBox[0]);
                float minY = Float.parseFloat(viewBox[1]);
                bounds.set(minX, minY, minX + Float.parseFloat(viewBox[2]), minY + Float.parseFloat(viewBox[3]));
                pathData = pathData.substring(newline + 1).trim();
                hasViewBox = true;
            }
        }
        Path path = PathParser.createPathFromPathData(pathData);
        if (!hasViewBox) {
            path.computeBounds(bounds, true);
        }
        return path;
    }
}
