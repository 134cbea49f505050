/*
 * Lets the user brush over a cached cut-out bitmap to clear pixels or bring them back from its
 * unedited state, then writes the edited bitmap back to DataCache under the same key. onCreate
 * reads the cached bitmap, makes a mutable ARGB_8888 copy with its own Canvas, and builds two
 * round stroke paints of equal width. onBrushTouch maps each touch into bitmap coordinates and
 * strokes with the paint chosen by mRestoreMode. Back returns RESULT_CANCELED and leaves the cache
 * untouched; confirm stores mEditBitmap and returns RESULT_OK.
 */
package com.elrebex.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.DataCache;

/**
 * 手动抠图：在"KEY_MATTING_BITMAP"的抠图结果上用画笔擦除或恢复，确定后把结果放回同一个键并返回RESULT_OK
 */
public class MattingActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Brush width in dp, turned into pixels by screen density, e.g. 24 × 3.0 = 72 px at density 3.
     * Strokes are drawn in bitmap pixels, so their on-screen width also scales with the image
     * matrix.
     */
    private static final float BRUSH_SIZE_DP = 24f;

    private ImageView mMattingView;
    private TextView mEraseView;
    private TextView mRestoreView;

    /**
     * Cut-out as read from the cache; strokes never draw into it.
     */
    private Bitmap mOriginBitmap;
    /**
     * Mutable copy that every stroke draws into; it is the bitmap shown and the one returned on
     * confirm.
     */
    private Bitmap mEditBitmap;
    private Canvas mEditCanvas;
    private Paint mErasePaint;
    private Paint mRestorePaint;
    private boolean mRestoreMode;
    /**
     * Previous touch point in bitmap coordinates, where the next MOVE segment starts.
     */
    private float mLastX;
    private float mLastY;

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MattingActivity.class), requestCode);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matting);

        mOriginBitmap = DataCache.getInstance().get("KEY_MATTING_BITMAP");
        // With nothing cached the screen closes at once without setting a result, so the caller
        // gets the default RESULT_CANCELED.
        if (mOriginBitmap == null) {
            finish();
            return;
        }

        mMattingView = findViewById(R.id.imgv_matting);
        mEraseView = findViewById(R.id.txt_erase);
        mRestoreView = findViewById(R.id.txt_restore);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);
        mEraseView.setOnClickListener(this);
        mRestoreView.setOnClickListener(this);

        // A Canvas can only draw into a mutable bitmap, so strokes go into this copy.
        mEditBitmap = mOriginBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mEditCanvas = new Canvas(mEditBitmap);

        float strokeWidth = BRUSH_SIZE_DP * getResources().getDisplayMetrics().density;
        mErasePaint = createBrush(strokeWidth);
        // CLEAR makes every covered pixel fully transparent.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 恢复时从原始抠图中取回像素
        mRestorePaint = createBrush(strokeWidth);
        // SRC replaces the covered pixels instead of blending, so restored areas take back the
        // origin's exact colour and alpha.
        mRestorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // The shader paints the origin pixel found at the same coordinates as the stroke; CLAMP
        // repeats edge pixels for strokes that run past the bitmap.
        mRestorePaint.setShader(new BitmapShader(mOriginBitmap.copy(Bitmap.Config.ARGB_8888, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // Light gray shows through wherever pixels have been cleared.
        mMattingView.setBackgroundColor(Color.LTGRAY);
        mMattingView.setImageBitmap(mEditBitmap);
        mMattingView.setOnTouchListener((v, event) -> onBrushTouch(event));
        // The screen opens in erase mode.
        selectMode(false);
    }

    private Paint createBrush(float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    private void selectMode(boolean restore) {
        mRestoreMode = restore;
        mEraseView.setSelected(!restore);
        mRestoreView.setSelected(restore);
    }

    /**
     * 触摸点换算到图片坐标后画到编辑图上
     */
    private boolean onBrushTouch(MotionEvent event) {
        Matrix inverse = new Matrix();
        // A singular image matrix, such as one with zero scale, cannot be inverted; returning
        // false then drops the touch, and a false DOWN receives no further events of that gesture.
        if (!mMattingView.getImageMatrix().invert(inverse)) {
            return false;
        }
        // The image matrix maps into the area inside the padding, so padding is removed first.
        // E.g. a touch at (120, 80) with left padding 20 gives (100, 80); under a 0.5 scale matrix
        // the inverse maps it to (200, 160) in the bitmap.
        float[] point = new float[]{event.getX() - mMattingView.getPaddingLeft(), event.getY() - mMattingView.getPaddingTop()};
        inverse.mapPoints(point);
        Paint paint = mRestoreMode ? mRestorePaint : mErasePaint;
        switch (event.getActionMasked()) {
            // DOWN draws a dot, so a tap with no movement still leaves a mark.
            case MotionEvent.ACTION_DOWN:
                mLastX = point[0];
                mLastY = point[1];
                mEditCanvas.drawPoint(mLastX, mLastY, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each MOVE joins the previous point to the new one, so fast moves leave no gaps.
                mEditCanvas.drawLine(mLastX, mLastY, point[0], point[1], paint);
                mLastX = point[0];
                mLastY = point[1];
                break;
            // UP, CANCEL and other actions draw nothing but still consume the event.
            default:
                return true;
        }
        // The ImageView cannot tell that the bitmap's pixels changed, so it has to be redrawn
        // explicitly.
        mMattingView.invalidate();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (R.id.txt_erase == id) {
            selectMode(false);
        } else if (R.id.txt_restore == id) {
            selectMode(true);
        } else if (R.id.txt_confirm == id) {
            DataCache.getInstance().put("KEY_MATTING_BITMAP", mEditBitmap);
            setResult(RESULT_OK);
            finish();
        }
    }
}
