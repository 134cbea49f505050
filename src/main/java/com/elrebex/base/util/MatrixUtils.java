/*
 * Decomposes an Android Matrix into translation, per-axis scale and a rotation angle in degrees.
 */
package com.elrebex.base.util;

import android.graphics.Matrix;

public class MatrixUtils {
    /**
     * 分解矩阵，返回 {translateX, translateY, scaleX, scaleY, rotation(角度)}
     */
    public static float[] getTranslateAndScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float a = values[Matrix.MSCALE_X];
        float b = values[Matrix.MSKEW_X];
        float c = values[Matrix.MSKEW_Y];
        float d = values[Matrix.MSCALE_Y];
        // Scales are the lengths of the matrix columns, which removes rotation. A 2x scale rotated
        // 90° has a=0 and c=2, giving scaleX 2 and atan2(2, 0) = 90°.
        float scaleX = (float) Math.sqrt(a * a + c * c);
        float scaleY = (float) Math.sqrt(b * b + d * d);
        float rotation = (float) Math.toDegrees(Math.atan2(c, a));
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], scaleX, scaleY, rotation};
    }
}
