/*
 * The constructor builds the views and starts loadTags at once. The tag response adds one text
 * view per tag and clicks the first. selectTag marks that tag as selected and requests its styles.
 * A style response is dropped if its tag is no longer selected when the response arrives. The
 * adapter reports each pick to onStyleSelected, which either sends null or fetches the style's
 * json and parses it with Gson.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.PhotoEffectStyleListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DownloadHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup of a photo's frame styles: the server's style tags, and the styles of the tag
 * picked (style/listByStyleTagId) after a "no style" entry. A picked style's json is read and
 * handed to OnFrameStyleSelectListener; the "no style" entry hands on null.
 */
public class PhotoFrameStylePopup extends PopupWindow implements PhotoEffectStyleListAdapter.OnPhotoEffectStyleListener
{
    /**
     * The context is kept because tag views are created later, inside the response callback.
     */
    private final Context context;
    private final LinearLayout tagLayout;
    private final PhotoEffectStyleListAdapter styleAdapter;
    private OnFrameStyleSelectListener frameStyleListener = null;

    public PhotoFrameStylePopup(Activity activity)
    {
        super(activity);
        context = activity;
        View rootView = View.inflate(activity, R.layout.view_photo_frame_style, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        tagLayout = rootView.findViewById(R.id.llayout_frame_style_tags);
        RecyclerView styleList = rootView.findViewById(R.id.recyv_frame_style_list);
        // The styles scroll horizontally in a single row.
        styleList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        styleAdapter = new PhotoEffectStyleListAdapter();
        styleAdapter.setOnPhotoEffectStyleListener(this);
        styleList.setAdapter(styleAdapter);
        // The close button only dismisses the popup; no callback is sent.
        rootView.findViewById(R.id.imgv_close).setOnClickListener(v -> dismiss());

        // Tags are requested during construction, before a listener can be set. This is fine
        // because the listener is read only when a style is picked.
        loadTags();
    }

    public void setOnFrameStyleSelectListener(OnFrameStyleSelectListener listener)
    {
        frameStyleListener = listener;
    }

    /**
     * One text per tag; the first tag's styles are shown at once.
     */
    private void loadTags()
    {
        ApiManager.getInstance().listStyleTags(0).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleTag>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleTag> response) {
                // On any failed or empty response the tag row stays empty and no styles appear.
                // Nothing retries.
                if (response == null || !response.isSucceed() || response.getResultList() == null || response.getResultList().getList() == null) {
                    return;
                }
                for (EditStyleTag tag : response.getResultList().getList()) {
                    TextView tagText = new TextView(context);
                    tagText.setText(tag.name);
                    tagText.setTextColor(context.getResources().getColor(R.color.text_primary));
                    tagText.setBackgroundResource(R.drawable.bg_state_selector);
                    // The padding is 8dp on the sides and half of that above and below. Integer
                    // halving rounds down, so 21 px becomes 10 px.
                    int padding = DensityUtil.dp2px(8f);
                    tagText.setPadding(padding, padding / 2, padding, padding / 2);
                    // Each tag's click captures that tag's own id.
                    tagText.setOnClickListener(v -> selectTag(v, tag.styleTagId));
                    tagLayout.addView(tagText);
                }
                if (tagLayout.getChildCount() > 0) {
                    // Clicking the first tag through performClick selects it and loads its styles
                    // just as a tap would.
                    tagLayout.getChildAt(0).performClick();
                }
            }
        });
    }

    private void selectTag(View tagView, long styleTagId)
    {
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            // Only the tapped tag stays selected. The style response later checks this flag.
            tagLayout.getChildAt(i).setSelected(tagLayout.getChildAt(i) == tagView);
        }
        ApiManager.getInstance().listStyleContents(styleTagId, 1, 30).subscribe(new ResponseSubscriber<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onResponse(BaseListResponse<EditStyleContent> response) {
                // If the user taps another tag before this response arrives, the response is
                // ignored, so styles from an older request never replace the current ones.
                if (!tagView.isSelected() || response == null || !response.isSucceed() || response.getResultList() == null || response.getResultList().getList() == null) {
                    return;
                }
                // The copy leaves the response's own list unchanged when the extra entry is added.
                List<EditStyleContent> styles = new ArrayList<>(response.getResultList().getList());
                EditStyleContent noneStyle = new EditStyleContent();
                // A styleId of -1 marks the "no style" entry that onStyleSelected looks for.
                noneStyle.styleId = -1L;
                styles.add(0, noneStyle);
                // The old selection is cleared before the new tag's styles replace the list.
                styleAdapter.setSelectedPosition(-1);
                styleAdapter.setStyles(styles);
            }
        });
    }

    @Override
    public void onStyleSelected(EditStyleContent styleContent)
    {
        // A style with an empty json url is handled like "no style" and sends null.
        if (-1L == styleContent.styleId || TextUtils.isEmpty(styleContent.jsonUrl)) {
            if (frameStyleListener != null) {
                frameStyleListener.onFrameStyleSelected(null);
            }
            return;
        }
        DownloadHelper.fetchText(styleContent.jsonUrl, (success, json) -> {
            CanvasEffectStyle style = null;
            try {
                // A failed fetch or bad json leaves style as null.
                style = success ? new Gson().fromJson(json, CanvasEffectStyle.class) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike "no style", a fetch or parse failure sends no callback at all.
            if (style != null && frameStyleListener != null) {
                frameStyleListener.onFrameStyleSelected(style);
            }
        });
    }

    public interface OnFrameStyleSelectListener
    {
        void onFrameStyleSelected(CanvasEffectStyle style);
    }
}
