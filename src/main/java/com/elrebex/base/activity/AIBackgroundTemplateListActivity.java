/*
 * Lets the user pick an AI background template for a cut-out subject, or go to a custom
 * description, and then opens the matching page with everything it needs. start parks the original
 * photo, the keep-original flag and the matting result in static fields. onCreate copies them into
 * instance fields, crops the subject and works out the crop and canvas rectangles once, then loads
 * the category tabs. Picking a tab fetches its templates into a two-column grid. Tapping a
 * template, or the custom entry, passes the same bitmaps and rectangles on to the next page.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.BackgroundMaker;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AI换背景模板选择：选中模板或自定义描述后进入生成页面
 */
public class AIBackgroundTemplateListActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Side of the square canvas. It is passed as both width and height to the default crop rect,
     * to the make page and to the custom page.
     */
    private static final int CANVAS_SIZE = 1200;

    /**
     * Hand-over from start to onCreate. They are not cleared after being read, so they keep
     * referring to the last photo and result that were passed in.
     */
    private static Bitmap sOriginBitmap;
    private static boolean sKeepOriginal;
    private static MattingResult sMattingResult;

    private LinearLayout mCategoryLayout;
    /**
     * The tab whose templates are wanted. A template response that arrives for any other tab is
     * dropped by comparing against this field.
     */
    private AIBackgroundTemplateCategory mSelectedCategory;
    /**
     * Backing list of the grid adapter. Each template response replaces its contents whole.
     */
    private final List<AIBackgroundTemplateContent> mTemplates = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mTemplateAdapter;

    private Bitmap mOriginBitmap;
    private boolean mKeepOriginal;
    private MattingResult mMattingResult;
    // 抠图主体、主体所在区域和适应主体比例后的区域，与AIBackgroundMakeActivity的参数对应
    private Bitmap mCutoutBitmap;
    private Rect mCropRect;
    private Rect mCanvasRect;

    /**
     * 图片经静态字段传给页面，不放进Intent
     */
    public static void start(Context context, Bitmap originBitmap, boolean keepOriginal, MattingResult mattingResult) {
        // Nothing is started without a photo and a matting bitmap, so onCreate can expect them.
        // Otherwise the call returns without any message.
        if (originBitmap == null || mattingResult == null || mattingResult.resultBitmap == null) {
            return;
        }
        sOriginBitmap = originBitmap;
        sKeepOriginal = keepOriginal;
        sMattingResult = mattingResult;
        context.startActivity(new Intent(context, AIBackgroundTemplateListActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_template_list);

        // Copied at once, so a later start for another photo does not change the inputs of this
        // page.
        mOriginBitmap = sOriginBitmap;
        mKeepOriginal = sKeepOriginal;
        mMattingResult = sMattingResult;
        // The statics can be null when the page is shown without start having run, such as after
        // the process was restarted. The page then closes.
        if (mOriginBitmap == null || mMattingResult == null || mMattingResult.resultBitmap == null) {
            finish();
            return;
        }

        Rect cutoutArea = mMattingResult.cropArea;
        // An absent or empty crop area uses the whole matting bitmap. Otherwise only that area is
        // taken as the subject, so the ratio fitted below follows the subject rather than the
        // whole picture.
        mCutoutBitmap = (cutoutArea == null || cutoutArea.isEmpty()) ? mMattingResult.resultBitmap : BitmapUtils.cropBitmap(mMattingResult.resultBitmap, cutoutArea);
        mCropRect = BackgroundMaker.getInstance().getDefaultCropRect(CANVAS_SIZE, CANVAS_SIZE);
        // Reads the size of mCutoutBitmap, so it must come after the crop above.
        mCanvasRect = BackgroundMaker.getInstance().fitRectToRatio(mCutoutBitmap.getWidth(), mCutoutBitmap.getHeight(), mCropRect);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_custom_background).setOnClickListener(this);
        mCategoryLayout = findViewById(R.id.llayout_background_categories);

        RecyclerView templateList = findViewById(R.id.recyv_background_templates);
        templateList.setLayoutManager(new GridLayoutManager(this, 2));
        mTemplateAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_background_template, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is used. The item's views
                // are looked up on every bind.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AIBackgroundTemplateContent template = mTemplates.get(position);
                ((TextView) holder.itemView.findViewById(R.id.txt_template_name)).setText(template.name);
                Glide.with(holder.itemView).load(template.imgUrl).into((ImageView) holder.itemView.findViewById(R.id.imgv_template));
                // The listener is set again on every bind, so a recycled item opens the template
                // it now shows.
                holder.itemView.setOnClickListener(v -> openMake(template));
            }

            @Override
            public int getItemCount() {
                return mTemplates.size();
            }
        };
        templateList.setAdapter(mTemplateAdapter);

        // Called last, once the adapter is attached, because the response fills the tabs and
        // selects the first one.
        loadCategories();
    }

    private void loadCategories() {
        // Asks for page 1 with 50 per page. Categories beyond the first 50 get no tab.
        ApiManager.getInstance().listBackgroundCategories(1, 50).subscribe(new ResponseSubscriber<BaseListResponse<AIBackgroundTemplateCategory>>() {
            @Override
            public void onResponse(BaseListResponse<AIBackgroundTemplateCategory> response) {
                // A failed or empty response leaves the existing tabs as they are. The isFinishing
                // check keeps a closing page from being filled.
                if (isFinishing() || response == null || !response.isSucceed() || response.getResultList() == null || response.getResultList().getList() == null) {
                    return;
                }
                mCategoryLayout.removeAllViews();
                for (AIBackgroundTemplateCategory category : response.getResultList().getList()) {
                    TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.item_ai_writing_style, mCategoryLayout, false);
                    tabView.setText(category.name);
                    // The category object rides in the tag. The click handler reads it back, and
                    // selectCategory compares tags by identity.
                    tabView.setTag(category);
                    tabView.setOnClickListener(v -> selectCategory((AIBackgroundTemplateCategory) v.getTag()));
                    mCategoryLayout.addView(tabView);
                }
                // The first tab is selected on its own, and that triggers the first template
                // request.
                if (mCategoryLayout.getChildCount() > 0) {
                    selectCategory((AIBackgroundTemplateCategory) mCategoryLayout.getChildAt(0).getTag());
                }
            }
        });
    }

    private void selectCategory(AIBackgroundTemplateCategory category) {
        mSelectedCategory = category;
        for (int i = 0; i < mCategoryLayout.getChildCount(); i++) {
            View child = mCategoryLayout.getChildAt(i);
            // Identity comparison with the tag set in loadCategories, so only the tab holding this
            // exact object is marked.
            child.setSelected(child.getTag() == category);
        }
        ApiManager.getInstance().listBackgroundTemplates(category.typeId).subscribe(new ResponseSubscriber<BaseListResponse<AIBackgroundTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<AIBackgroundTemplateContent> response) {
                // A response for a tab the user has since left is ignored, so a slow earlier
                // request cannot overwrite the list of the current tab.
                if (isFinishing() || category != mSelectedCategory) {
                    return;
                }
                // Cleared even when the request fails, so the grid goes empty rather than keep the
                // previous tab's templates.
                mTemplates.clear();
                if (response != null && response.isSucceed() && response.getResultList() != null && response.getResultList().getList() != null) {
                    mTemplates.addAll(response.getResultList().getList());
                }
                mTemplateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void openMake(AIBackgroundTemplateContent template) {
        // Passes the template's name, style id, prompt and negative prompt together with the
        // shared canvas size, cutout, rectangles and original inputs.
        AIBackgroundMakeActivity.start(this, CANVAS_SIZE, CANVAS_SIZE, mCutoutBitmap, mCropRect, mCanvasRect,
                template.name, template.styleId, template.prompt, template.negativePrompt, null,
                mOriginBitmap, mKeepOriginal, mMattingResult);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_custom_background == id) {
            // Same inputs as a template, but without any template fields; the custom page supplies
            // the description itself.
            AIBackgroundCustomActivity.start(this, CANVAS_SIZE, CANVAS_SIZE, mCutoutBitmap, mCropRect, mCanvasRect,
                    mOriginBitmap, mKeepOriginal, mMattingResult);
        }
    }
}
