/*
 * A row of save and share buttons for one design. Each handler does nothing until both
 * setParentActivity and setDesignContent have been called. The four social buttons pass platform
 * codes 0 to 3 to ShareManager. The short-video button uses code 4 and chooses video or images
 * itself. Saving to the album and the short-video share first require both storage permissions.
 * Team sharing is offered only for works content and goes through a web page.
 */
package com.elrebex.base.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.UrlConfig;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.user.UserCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

public class DesignSaveAndShareView extends LinearLayout {
    public DesignSaveAndShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before ButterKnife.bind, because the binding looks up required
     * view ids in this view and fails if they are absent.
     */
    public DesignSaveAndShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.view_design_save_and_share, this);
        ButterKnife.bind(this);
    }

    /**
     * Both fields are package-visible and read by ShareUrlSubscriber. Each click handler checks
     * them for null and otherwise does nothing.
     */
    Activity parentActivity;
    DesignContent designContent;

    @BindView(R.id.llayout_team_share)
    LinearLayout mShareTeamLayout;
    @BindView(R.id.llayout_save_album)
    LinearLayout mSaveAlbumLayout;

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
    }

    @OnClick(R.id.llayout_tiktok_share)
    public void onShareTiktokClick() {
        if (designContent != null && parentActivity != null) {
            String[] mRequestPermissionStorage = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // If either permission is denied, it is requested with code 10160 and the share stops.
            // Nothing in this view retries after the grant, so the user has to tap again.
            boolean needRequestPermission = PermissionUtils.hasAnyPermissionDenied(mRequestPermissionStorage);
            if (needRequestPermission) {
                ActivityCompat.requestPermissions(parentActivity, mRequestPermissionStorage, 10160);
                return;
            }

            int designType = designContent.getDesignType();
            // Design type 2 shares only the first item's video URL. Later items are ignored, and a
            // null item or empty URL results in no share.
            if (2 == designType) {
                if (designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
                    DesignContentItem item = designContent.getItemList().get(0);
                    if (item != null && !TextUtils.isEmpty(item.getVideoURL())) {
                        ShareManager.getInstance().shareVideo((FragmentActivity) parentActivity, 4, item.getVideoURL(), "", "");
                    }
                }
            } else {
                // Any other type shares every item's image URL in list order. The watermark type
                // comes from the content's vip and buy flags. An empty or null list shares
                // nothing.
                if (designContent.getItemList() != null && !designContent.getItemList().isEmpty()) {
                    List<String> urlList = new ArrayList<>();
                    for (DesignContentItem item : designContent.getItemList()) {
                        urlList.add(item.getImageURL());
                    }
                    ShareManager.getInstance().shareImages((FragmentActivity) parentActivity, 4, urlList, "", "", BitmapUtils.getWatermarkType(designContent.isVip(), designContent.isBuy()));
                }
            }
        }
    }

    @OnClick(R.id.llayout_wechat_share)
    public void onShareWechatClick() {
        // Platform codes: 0 for this button, 1 for moments, 2 for QQ, 3 for QZone. The short-video
        // button uses 4.
        shareToPlatform(0);
    }

    @OnClick(R.id.llayout_moment_share)
    public void onShareMomentClick() {
        shareToPlatform(1);
    }

    @OnClick(R.id.llayout_qq_share)
    public void onShareQQClick() {
        shareToPlatform(2);
    }

    @OnClick(R.id.llayout_qzone_share)
    public void onShareQZoneClick() {
        shareToPlatform(3);
    }

    @OnClick(R.id.llayout_save_album)
    public void onSaveAlbumClick() {
        if (designContent != null && parentActivity != null) {
            String[] mRequestPermissionStorage = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            boolean needRequestPermission = PermissionUtils.hasAnyPermissionDenied(mRequestPermissionStorage);
            if (needRequestPermission) {
                ActivityCompat.requestPermissions(parentActivity, mRequestPermissionStorage, 10160);
                return;
            } else {
                // A non-zero bleed first shows a confirm dialog with the bleed in millimetres
                // formatted into the prompt. The save runs only on confirm, and cancel does
                // nothing. A zero bleed saves at once.
                if (designContent.getBleedMM() != 0) {
                    ConfirmDialog tipDialog = new ConfirmDialog(getContext());
                    tipDialog.setContent(String.format(getContext().getString(R.string.edit_bleed_prompt_format), designContent.getBleedMM()), "", getContext().getString(R.string.confirm));
                    tipDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            DesignExporter.saveDesignToAlbum((FragmentActivity) parentActivity, designContent, true);
                        }
                    });
                    tipDialog.show();
                } else {
                    DesignExporter.saveDesignToAlbum((FragmentActivity) parentActivity, designContent, true);
                }
            }
        }
    }

    @OnClick(R.id.llayout_team_share)
    public void onShareTeamClick() {
        // Only DesignWorksContent can be shared to a team. Templates and other content types are
        // silently ignored.
        if (designContent != null && parentActivity != null && designContent instanceof DesignWorksContent) {
            DesignWorksContent worksContent = (DesignWorksContent) designContent;
            // Builds JSON in two layers. The inner object {type:1, id, coverList} is serialized to
            // a string and stored as the "content" string of an outer {type:2} object. For id 7
            // with one cover "a.png", the result is
            // {"type":2,"content":"{\"type\":1,\"id\":7,\"coverList\":[\"a.png\"]}"}.
            JsonObject dataObject = new JsonObject();
            dataObject.addProperty("type", 1);
            dataObject.addProperty("id", worksContent.userWorksId);
            // coverList is left out entirely when the works have no items.
            if (worksContent.itemList != null && !worksContent.itemList.isEmpty()) {
                JsonArray coverArray = new JsonArray();
                for (DesignWorksItem item : worksContent.itemList) {
                    coverArray.add(item.imgUrl);
                }
                dataObject.add("coverList", coverArray);
            }
            JsonObject imMessageObject = new JsonObject();
            imMessageObject.addProperty("type", 2);
            imMessageObject.addProperty("content", dataObject.toString());
            // Opens the team-share web page and passes the outer JSON string as the last argument.
            WebViewActivity.startWithOptions(parentActivity, "", UrlConfig.getTeamDesignShareUrl(), false, true, "", imMessageObject.toString());
        }
    }

    /**
     * shareType here is the platform code handed to ShareManager, which shares the design by its
     * type (images, video, or an H5 link with its thumbnail).
     */
    private void shareToPlatform(int shareType) {
        if (designContent != null && parentActivity != null) {
            // The title is the design's name. The description depends on login state and content
            // type.
            ShareManager.getInstance().share((FragmentActivity) parentActivity, shareType, designContent, designContent.getName(), getShareDescription());
        }
    }


    /**
     * Picks the text by the content's kind (1 template, 2 works, or any other). Without content or a
     * logged-in user it returns a fixed fallback text.
     */
    final String getShareDescription() {
        if (designContent != null && UserCache.getInstance().isUserLogin()) {
            String userName = UserCache.getInstance().getUserName();
            // The numbers 1 and 2 here only pick the wording. They are not the platform codes
            // passed to ShareManager.
            int shareType = designContent instanceof DesignTemplateContent ? 1 : designContent instanceof DesignWorksContent ? 2 : 0;
            if (1 == shareType) {
                return "来自" + UserCache.getInstance().getUserName() + "推荐的设计模板";
            } else if (2 == shareType) {
                return "来自" + UserCache.getInstance().getUserName() + "创作的设计作品";
            } else {
                return "来自" + UserCache.getInstance().getUserName() + "的设计作品";
            }
        } else {
            return "来自蓝橙工作室推荐的设计模板";
        }
    }

    /**
     * The null check covers calls made while the view is not bound. GONE also removes the button's
     * space from the row.
     */
    public void setSupportSave(boolean supportSave) {
        if (mSaveAlbumLayout != null) {
            mSaveAlbumLayout.setVisibility(supportSave ? VISIBLE : GONE);
        }
    }

    public void setSupportShareTeam(boolean supportShareTeam) {
        if (mShareTeamLayout != null) {
            mShareTeamLayout.setVisibility(supportShareTeam ? VISIBLE : GONE);
        }
    }
}
