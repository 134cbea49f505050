/*
 * A bottom popup where the user picks a kind of watermark content. Each choice produces a prompt
 * string and, for all but plain text, a grey icon, and both go to the registered listener before
 * the popup closes. The constructor does all the setup: it inflates and binds the layout, spans
 * the full width at a fixed 275 dp height and applies the BottomDialogStyle animation. Unlike the
 * VIP popups, it extends PopupWindow directly and keeps its own Context for resource lookups.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.util.DensityUtil;
import com.pinma.poster.R;

public class WatermarkAddContentWindow extends PopupWindow{

    private Context context = null;
    /**
     * Optional; when it is unset, choosing an item still dismisses the popup but reports nothing.
     */
    private OnAddContentListener listener = null;

    public WatermarkAddContentWindow(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.view_watermark_addcontent, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dp2px(275.0F));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);
    }

    @OnClick(R.id.txt_watermark_content_canceladd)
    public void onCancelClick() {
        dismiss();
    }

    @OnClick({R.id.flayout_text_content, R.id.flayout_wechat_content, R.id.flayout_weibo_content,
            R.id.flayout_qq_content,  R.id.flayout_mail_content,
            R.id.flayout_taobao_content, R.id.flayout_weidian_content, R.id.flayout_phone_content})
    public void onContentItemClick(View view) {
        int id = view.getId();
        // The plain-text prompt is the default, so the text item, which matches no branch below,
        // reports that prompt with a null icon.
        String text = context.getResources().getString(R.string.input_text_please);
        Bitmap icon = null;
        if (R.id.flayout_wechat_content == id) {
            text = context.getResources().getString(R.string.input_wechat_please);
            // Each choice decodes a new Bitmap from resources and hands it to the listener.
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wechat_grey);
        }
        else if (R.id.flayout_weibo_content == id) {
            text = context.getResources().getString(R.string.input_weibo_please);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weibo_grey);
        }
        else if (R.id.flayout_qq_content == id) {
            text = context.getResources().getString(R.string.input_qq_please);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_qq_grey);
        }
        else if (R.id.flayout_weidian_content == id) {
            text = context.getResources().getString(R.string.input_weidian_please);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_weidian_grey);
        }
        else if (R.id.flayout_taobao_content == id) {
            text = context.getResources().getString(R.string.input_taobao_please);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_taobao_grey);
        }
        else if (R.id.flayout_phone_content == id) {
            text = context.getResources().getString(R.string.input_phone_number_please);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_phone_grey);
        }
        else if (R.id.flayout_mail_content == id) {
            text = context.getResources().getString(R.string.input_mail_address_please);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mail_grey);
        }
        // The listener runs before dismiss, while the popup is still showing.
        if (listener != null) {
            listener.onContentAdded(text, icon);
        }
        dismiss();
    }

    public void setOnAddContentListener(OnAddContentListener listener) {
        this.listener = listener;
    }

    public interface OnAddContentListener {
        void onContentAdded(String text, Bitmap icon);
    }
}
