/*
 * Re-frames a bitmap onto a canvas of a chosen pixel size and returns the rendered result. start
 * parks the bitmap and crop state in AiImageManager and passes only the starting width and height.
 * onCreate posts createCanvas, and when the editor reports onCanvasLoaded the bitmap is added as
 * an image element placed by the crop rect. A size picked from the list or from the custom-size
 * dialog goes through applyCanvasSize, which resizes the canvas and refits the image. Confirm
 * renders the canvas off the main thread, stores the bitmap in AiImageManager and finishes with
 * RESULT_OK; onDestroy stops a pending render and deletes the editor's files.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.AppPaths;
import com.elrebex.base.R;
import com.elrebex.base.adapter.CanvasSizeListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasElement;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditFactory;
import com.elrebex.base.edit.CanvasBitmapElement;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.CanvasBitmapRenderer;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.manager.AiImageManager;
import com.elrebex.base.manager.BackgroundMaker;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.DesignCustomSizeDialog;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ToastHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

public class EditDimensionActivity extends BaseFragmentActivity implements View.OnClickListener,
        CanvasEditListener, DesignCustomSizeDialog.SizeChangeListener
{
    private ConstraintLayout topBar;
    private TextView confirmButton;
    private CanvasEditLayout editLayout;
    private TextView sizeText;
    private RecyclerView sizeList;
    private CanvasSizeListAdapter sizeAdapter;

    // 画布编辑管理器
    private CanvasEditManager canvasEditor = null;

    /**
     * Starting canvas size read from the Intent, defaulting to 1200; the original-size list entry
     * restores it.
     */
    private int initialWidth;
    private int initialHeight;
    /**
     * Current canvas size; applyCanvasSize compares against it to skip a size that is already
     * applied.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Bitmap read back from AiImageManager in onCanvasLoaded; its pixel size is the base for every
     * scale factor set on imageElement.
     */
    private Bitmap sourceBitmap;

    // 主图片元素
    private CanvasBitmapElement imageElement;

    /**
     * Pending render started by confirm, kept so onDestroy can unsubscribe and its callbacks do
     * not run after the activity is gone.
     */
    private rx.Subscription renderSubscription;

    public static void start(Activity activity, int requestCode, int width, int height, Bitmap bitmap, boolean cropFlag, Rect cropRect)
    {
        // Invalid arguments launch nothing, so the caller gets no result at all for that request
        // code.
        if(width <= 0 || height <= 0 || bitmap == null || cropRect == null || cropRect.isEmpty())
        {
            return;
        }

        // 记录裁剪状态
        AiImageManager.getInstance().setCropState(bitmap, cropFlag, cropRect);

        // The bitmap and crop state travel through AiImageManager; the Intent carries only the two
        // sizes.
        Intent intent = new Intent(activity, EditDimensionActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * 创建画布
     */
    private void createCanvas()
    {
        // Builds a canvas of the starting size whose background is one solid, fully transparent
        // colour, so only the photo element shows.
        CanvasModel canvasModel = new CanvasModel();
        CanvasModel.CanvasData canvasData = new CanvasModel.CanvasData();
        canvasModel.data = canvasData;
        canvasData.width = initialWidth;
        canvasData.height = initialHeight;
        canvasData.background = new CanvasBackground();
        canvasModel.data.background.colour = new CanvasColour();
        canvasModel.data.background.colour.type = "solid";
        canvasModel.data.background.colour.colors = Arrays.asList("#00000000");

        // The editor works in its own folder under the app files directory, created if absent;
        // onDestroy deletes the editor's design path again.
        String designPath = AppPaths.filesDir + "edit_dimension/";
        File file = new File(designPath);
        if(!file.exists())
        {
            file.mkdirs();
        }
        // This activity is passed as the listener, so onCanvasLoaded and the other editor
        // callbacks below arrive here.
        canvasEditor = CanvasEditFactory.getInstance().createEditManager(canvasModel, -101L, -101L, -101L,
                designPath, "https://cdn.example/", editLayout, this);
    }

    /**
     * 加载尺寸列表
     */
    private void loadSizeList()
    {
        // Fetches the template dimension list; on a failed response or a null list, the adapter
        // keeps whatever it already shows.
        ApiManager.getInstance().listTemplateDimensions(1, 50, "AI_BG").subscribe(new ResponseSubscriber<BaseListResponse<DesignTemplateDimension>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateDimension> response)
            {
                if(null == response || !response.isSucceed())
                {
                    return;
                }

                List<DesignTemplateDimension> dimensions = response.getResultList().getList();
                if(null == dimensions)
                {
                    return;
                }

                // 创建原始尺寸
                DesignTemplateDimension originDimension = new DesignTemplateDimension();
                // Three local entries go in front of the server items: position 0 is the original
                // size (id -2), 1 is custom (id -1), 2 is an 800x800 square (id 0).
                // SizeItemClickListener branches on these ids, and the entries are inserted into
                // the returned list itself, so that list must accept insertions.
                originDimension.templateCommonId = -2;
                dimensions.add(0, originDimension);

                // 自定义尺寸
                DesignTemplateDimension customDimension = new DesignTemplateDimension();
                customDimension.templateCommonId = -1;
                dimensions.add(1, customDimension);

                // 正方形图（1:1）
                DesignTemplateDimension squareDimension = new DesignTemplateDimension();
                squareDimension.templateCommonId = 0;
                squareDimension.width = 800;
                squareDimension.height = 800;
                dimensions.add(2, squareDimension);

                if(sizeAdapter != null)
                {
                    sizeAdapter.setSizeList(dimensions);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void onSizeChanged(int dialogRequestCode, int width, int height, int minWidth, int minHeight)
    {
        // Only the chosen width and height are used; the dialog request code and the minimums are
        // ignored here.
        applyCanvasSize(width, height);
    }

    @Override
    public void onCanvasLoaded()
    {
        // Reads back the state that start stored; with no editor, no layout, or a bitmap with a
        // zero side, no element is added.
        sourceBitmap = AiImageManager.getInstance().getCropBitmap();
        boolean cropFlag = AiImageManager.getInstance().isCropFlag();
        Rect cropRect = AiImageManager.getInstance().getCropRect();
        if(canvasEditor == null || editLayout == null || sourceBitmap == null
                || sourceBitmap.getWidth() <= 0 || sourceBitmap.getHeight() <= 0)
        {
            return;
        }

        imageElement = canvasEditor.addPhotoFromBitmap(sourceBitmap, cropFlag, null, false);
        if(imageElement != null)
        {
            // Places the image at the crop rect's top-left and scales each axis to fill the rect:
            // a 1200-wide bitmap in a 600-wide rect gets an x scale of 0.5. Without a usable rect,
            // the element keeps its default placement.
            if(cropRect != null && !cropRect.isEmpty())
            {
                imageElement.setPosition(cropRect.left, cropRect.top);
                imageElement.setScale((float) cropRect.width() / sourceBitmap.getWidth(), (float) cropRect.height() / sourceBitmap.getHeight());
            }
            imageElement.setMode(2);
            imageElement.setRestrictTransformEnable(true);
        }

        editLayout.setIsShowFullFrame(false);
    }

    private void applyCanvasSize(int width, int height)
    {
        // Skipping an unchanged size keeps the user's own moves of the image when the same size is
        // picked again.
        if(canvasWidth == width && canvasHeight == height)
        {
            return;
        }

        canvasWidth = width;
        canvasHeight = height;
        sizeText.setText(width + "x" + height + "px");
        canvasEditor.adjustCanvas(1, 100, width, height, false);

        // 根据新画布尺寸调整图片
        if(imageElement != null && sourceBitmap != null)
        {
            // Refits the image for the new size. A default rect for the canvas comes from
            // BackgroundMaker and is fitted to the bitmap's aspect ratio. The same
            // position-and-scale rule as in onCanvasLoaded is then applied, with rotation reset to
            // 0. An empty fitted rect leaves the image as it was, even though the canvas size has
            // already changed.
            Rect targetRect = BackgroundMaker.getInstance().getDefaultCropRect(width, height);
            Rect cropRect = BackgroundMaker.getInstance().fitRectToRatio(sourceBitmap.getWidth(), sourceBitmap.getHeight(), targetRect);
            if(cropRect == null || cropRect.isEmpty())
            {
                return;
            }

            imageElement.setPosition(cropRect.left, cropRect.top);
            imageElement.setScale((float) cropRect.width() / sourceBitmap.getWidth(), (float) cropRect.height() / sourceBitmap.getHeight());
            imageElement.setRotation(0.0F);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.txt_confirm == id)
        {
            if(canvasEditor == null)
            {
                return;
            }

            // Disabled during the render so a second tap cannot start another; both the success
            // and the error path enable it again.
            confirmButton.setEnabled(false);
            renderSubscription = rx.Observable.just(null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Object, Bitmap>()
            {
                @Override
                public Bitmap call(Object ignored)
                {
                    // A separate renderer draws the editor's current model at the current canvas
                    // size on the io thread; the editor itself is only read.
                    CanvasBitmapRenderer renderer = new CanvasBitmapRenderer(canvasEditor.getCanvasModel(),
                            -101L, -101L, -101L, canvasEditor.getRootPath(), canvasEditor.getImageUrlPrefix());
                    return renderer.render(canvasEditor.getCanvasWidth(), canvasEditor.getCanvasHeight());
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Bitmap>()
            {
                @Override
                public void call(Bitmap bitmap)
                {
                    confirmButton.setEnabled(true);

                    // 保存最终图片到单例
                    if(bitmap == null)
                    {
                        ToastHelper.showToastResId(R.string.unknown_error);
                        return;
                    }
                    // The result Intent carries no data; the caller reads the bitmap from
                    // AiImageManager.
                    AiImageManager.getInstance().setFinalBitmap(bitmap);
                    setResult(RESULT_OK);
                    finish();
                }
            }, new rx.functions.Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    confirmButton.setEnabled(true);
                    ToastHelper.showToastResId(R.string.unknown_error);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dimension);
        topBar = findViewById(R.id.clayout_topbar);
        confirmButton = findViewById(R.id.txt_confirm);
        editLayout = findViewById(R.id.customv_edit_layout);
        sizeText = findViewById(R.id.txt_canvas_size);
        sizeList = findViewById(R.id.recyv_size_list);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        topBar.setElevation(DensityUtil.dp2px(2.0F));

        // 获取初始画布尺寸
        initialWidth = 1200;
        initialHeight = 1200;
        // Missing extras fall back to 1200x1200.
        if(getIntent() != null)
        {
            initialWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            initialHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
        }
        // Both sizes start equal, so picking the original size before any change is skipped by
        // applyCanvasSize.
        canvasWidth = initialWidth;
        canvasHeight = initialHeight;
        sizeText.setText(canvasWidth + "x" + canvasHeight + "px");

        // 初始化画布
        editLayout.post(() -> createCanvas());

        // 尺寸列表初始化
        sizeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sizeAdapter = new CanvasSizeListAdapter();
        sizeList.setAdapter(sizeAdapter);
        // Taps on list items go through SizeItemClickListener, which reads the item from the
        // adapter's list by position.
        sizeList.addOnItemTouchListener(new SizeItemClickListener(sizeList));
        sizeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 8dp on each side; the first gets 16dp on the left and the last
                // 16dp on the right, so with five items position 4 ends with 16dp. A single item
                // is position 0, so only its left edge widens.
                outRect.set(DensityUtil.dp2px(8.0F), 0, DensityUtil.dp2px(8.0F), 0);
                int position = parent.getChildAdapterPosition(view);
                if(position == 0)
                {
                    outRect.left = DensityUtil.dp2px(16.0F);
                }
                else if(parent.getAdapter().getItemCount() - 1 == position)
                {
                    outRect.right = DensityUtil.dp2px(16.0F);
                }
            }
        });

        // 加载尺寸列表
        loadSizeList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(null != renderSubscription)
        {
            renderSubscription.unsubscribe();
        }
        if(null != canvasEditor)
        {
            // Deletes the editor's working folder before releasing the editor.
            FileUtils.deleteFile(canvasEditor.getDesignPath());
            canvasEditor.release();
        }
    }

    /**
     * The remaining editor callbacks need no handling on this screen and are left empty.
     */
    @Override
    public void onBoxedElementsChanged(List<CanvasElement> elements)
    {

    }

    @Override
    public void onElementClicked(int layer, CanvasElement element)
    {

    }

    public void onGroupElementRemoved(CanvasEditElementGroup group, int originLayer, CanvasElement element)
    {

    }

    @Override
    public void onElementSelected(int modeType, CanvasElement element)
    {

    }

    @Override
    public void onGroupElementChanged(CanvasEditElementGroup group, int originLayer, CanvasElement addedElement)
    {

    }

    @Override
    public void onUndoStateChanged(boolean enable)
    {

    }

    @Override
    public void onRedoStateChanged(boolean enable)
    {

    }

    @Override
    public void onElementScaled(CanvasEditTextElement cell, float factor)
    {

    }

    @Override
    public void onBackgroundSelected(CanvasBackground background)
    {

    }

    /**
     * 尺寸列表点击监听
     */
    private class SizeItemClickListener extends OnRecyclerViewItemClickListener
    {
        public SizeItemClickListener(RecyclerView view)
        {
            super(view);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder)
        {
            // Positions outside the adapter's list, such as -1 for a holder no longer bound, are
            // ignored.
            int pos = holder.getAdapterPosition();
            List<DesignTemplateDimension> dataList = sizeAdapter.getSizeList();
            if(null == dataList || pos < 0 || pos >= dataList.size())
            {
                return;
            }

            DesignTemplateDimension dimension = dataList.get(pos);
            if(-2 == dimension.templateCommonId)
            {
                // 原始尺寸
                applyCanvasSize(initialWidth, initialHeight);
            }
            else if(-1 == dimension.templateCommonId)
            {
                // 自定义尺寸
                int sizeWidth = canvasWidth;
                int sizeHeight = canvasHeight;
                // The dialog opens with the current canvas size, and calcScaledSize supplies the
                // minimum width and height passed along with it.
                int[] pixelSize = DesignManager.getInstance().calcScaledSize(sizeWidth, sizeHeight);
                int minWidth = pixelSize[0];
                int minHeight = pixelSize[1];
                DesignCustomSizeDialog.show(getSupportFragmentManager(), 1, sizeWidth, sizeHeight,
                        minWidth, minHeight, false, "", EditDimensionActivity.this);
            }
            else
            {
                // The square entry and every server entry apply their own width and height.
                applyCanvasSize(dimension.width, dimension.height);
            }
        }
    }
}
