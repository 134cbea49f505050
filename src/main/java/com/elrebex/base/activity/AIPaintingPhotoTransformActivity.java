/*
 * Lets the user position a bitmap inside a crop area and pick the area's aspect ratio, then hands
 * the resulting transform back to the caller as activity-result extras. The caller goes through
 * launch, which parks the bitmap in the AIPaintingManager singleton and puts the previous ratio,
 * translation, uniform scale, rotation and ratio id into the Intent. onCreate reads the bitmap
 * back from the manager, rebuilds a Matrix from those extras and fills a horizontal list of six
 * ratio choices. Tapping a ratio updates ratioId and the view's crop ratio; confirming decomposes
 * the view's matrix into extras with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIPaintingRatioListAdapter;
import com.elrebex.base.model.AIPaintingRatioDetail;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.MatrixUtils;
import com.elrebex.base.ui.PhotoTransformView;

import java.util.ArrayList;
import java.util.List;

/**
 * AI绘画图片调整
 */
public class AIPaintingPhotoTransformActivity extends BaseFragmentActivity implements View.OnClickListener, AIPaintingRatioListAdapter.OnRatioClickListener
{
    /**
     * Shows the bitmap and holds the live crop ratio and matrix that finishWithResult reads when
     * the user confirms.
     */
    private PhotoTransformView transformView = null;
    private RecyclerView recyclerView;
    private AIPaintingRatioListAdapter ratioAdapter;

    /**
     * Read from AIPaintingManager in onCreate; when it is null, onCreate stops early and confirm
     * does nothing.
     */
    private Bitmap sourceBitmap = null;

    // 剪裁比例，为 “width / height”
    private float areaRatio = 1.0f;
    /**
     * The transform fields are only read in onCreate to restore the previous state; the result is
     * taken from the view's matrix instead.
     */
    private float transX = 0;
    private float transY = 0;
    private float scaleX = 1.0f;
    private float rotate = 0;

    /**
     * Id of the chosen ratio item, sent back under EXTRA_DATAS so a later launch can reselect it.
     */
    private int ratioId;

    /**
     * The bitmap travels through the manager singleton, not the Intent, so it is stored before the
     * activity starts; a null bitmap starts nothing. Only one scale is accepted, and onCreate
     * applies it to both axes.
     */
    public static void launch(Activity activity, int requestCode, Bitmap bitmap, int ratioId, float areaRatio, float transX, float transY, float scaleX, float rotate)
    {
        if (bitmap == null)
        {
            return;
        }

        AIPaintingManager.getInstance().setSourceBitmap(bitmap);

        Intent intent = new Intent(activity, AIPaintingPhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", ratioId);
        activity.startActivityForResult(intent, requestCode);
    }

    public void finishWithResult()
    {
        if (sourceBitmap == null)
        {
            return;
        }

        // Without a bitmap or a matrix the method returns without setting a result, so the screen
        // stays open.
        if (transformView == null || transformView.getMatrix() == null)
        {
            return;
        }

        // The array is read as translate x, translate y, scale x, scale y and rotation at indices
        // 0 to 4. The local areaRatio shadows the field, so the ratio sent back is the view's
        // current one, which onRatioSelected may have changed.
        float values[] = MatrixUtils.getTranslateAndScale(transformView.getMatrix());
        float areaRatio = transformView.getAreaRatio();
        float transX = values[0];
        float transY = values[1];
        float scaleX = values[2];
        float scaleY = values[3];
        float rotate = values[4];

        Intent intent = new Intent();
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        // SCALE_Y is returned here even though launch takes no parameter for it.
        intent.putExtra("EXTRA_TRANSFORM_SCALE_Y", scaleY);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", ratioId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_back == id)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (R.id.txt_confirm == id)
        {
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_photo_transform);

        transformView = findViewById(R.id.customv_photo_transform);
        recyclerView = findViewById(R.id.recyv_painting_ratio);

        // 设置事件
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioAdapter = new AIPaintingRatioListAdapter();
        ratioAdapter.setOnAIPaintingRatioClickListener(this);
        recyclerView.setAdapter(ratioAdapter);
        // Adds 7 dp on the left and right of every item, so neighbouring ratio icons sit 14 dp
        // apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(rect, view, parent, state);
                rect.set(DensityUtil.dp2px(7.0f), 0, DensityUtil.dp2px(7.0f), 0);
            }
        });

        sourceBitmap = AIPaintingManager.getInstance().getSourceBitmap();

        // Returning here leaves the ratio list empty and the view with no bitmap.
        if (sourceBitmap == null)
        {
            return;
        }

        transformView.setBitmap(sourceBitmap);
        transformView.setNeedCorrect(true);

        // Defaults for a fresh start: the original ratio (a 1200x800 bitmap gives 1.5) and an
        // identity transform. The extras below override them and fall back to the same values when
        // a key is absent.
        ratioId = AIPaintingRatioDetail.ORIGIN_RATIO_ID;
        areaRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        transX = 0;
        transY = 0;
        scaleX = 1.0f;
        rotate = 0.0f;
        if (getIntent() != null)
        {
            areaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", (float) sourceBitmap.getWidth() / sourceBitmap.getHeight());
            transX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
            transY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
            scaleX = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
            rotate = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0.0f);
            ratioId = getIntent().getIntExtra("EXTRA_DATAS", AIPaintingRatioDetail.ORIGIN_RATIO_ID);
        }
        transformView.setAreaRatio(areaRatio);
        // 复原之前修改的信息
        Matrix matrix = new Matrix();
        // Post-concatenation applies scale, then rotation about the origin, then translation. For
        // example, scaleX 2, rotate 90 and translation (10,0) map point (1,0) to (2,0), then
        // (0,2), then (10,2); another order would place the restored image elsewhere.
        matrix.postScale(scaleX, scaleX);
        matrix.postRotate(rotate);
        matrix.postTranslate(transX, transY);
        transformView.setMatrix(matrix);

        List<AIPaintingRatioDetail> ratioDetails = new ArrayList<>();
        // The original item reuses the bitmap's width/height ratio and ORIGIN_RATIO_ID, which is
        // also the fallback id, so a launch without a saved id selects it.
        AIPaintingRatioDetail ratioDetail = new AIPaintingRatioDetail(AIPaintingRatioDetail.ORIGIN_RATIO_ID, (float) sourceBitmap.getWidth() / sourceBitmap.getHeight(), getString(R.string.origin_image), BitmapFactory.decodeResource(getResources(), R.drawable.ic_origin_image2));
        ratioDetails.add(ratioDetail);
        ratioDetail = new AIPaintingRatioDetail(1, 1.0f, "1:1", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_1x1));
        ratioDetails.add(ratioDetail);
        ratioDetail = new AIPaintingRatioDetail(2, 3.0f / 4, "3:4", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_3x4));
        ratioDetails.add(ratioDetail);
        ratioDetail = new AIPaintingRatioDetail(3, 4.0f / 3, "4:3", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_4x3));
        ratioDetails.add(ratioDetail);
        ratioDetail = new AIPaintingRatioDetail(4, 9.0f / 16, "9:16", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_9x16));
        ratioDetails.add(ratioDetail);
        ratioDetail = new AIPaintingRatioDetail(5, 16.0f / 9, "16:9", BitmapFactory.decodeResource(getResources(), R.drawable.ic_ratio_16x9));
        ratioDetails.add(ratioDetail);
        ratioAdapter.setRatioList(ratioDetails);

        // Selects and scrolls to the first item whose id equals ratioId; an id that matches no
        // item leaves nothing selected.
        for (int i = 0; i < ratioDetails.size(); i++)
        {
            if (ratioId == ratioDetails.get(i).id)
            {
                ratioAdapter.setSelectedPosition(i);
                recyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onRatioSelected(AIPaintingRatioDetail ratioDetail)
    {
        if (ratioDetail == null)
        {
            return;
        }

        // Stores the id for the result; the view's matrix is not touched here.
        this.ratioId = ratioDetail.id;
        // 改变裁剪区域的比例
        transformView.setAreaRatio(ratioDetail.aspect);
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight()
    {
        return true;
    }
}
