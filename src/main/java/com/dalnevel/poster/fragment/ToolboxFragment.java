/*
 * Shows a grid of image tools and turns each tap into the launch of another screen plus an
 * analytics event. Every click handler first passes the shared isClickAllowed throttle, which
 * reads and rewrites lastClickTime, so taps on different tools share one 1-second window. Most
 * photo tools open the photo picker with request code 3007 and a tool-type string. Five tools
 * first require a logged-in user and send others to the login screen with a toast. Handlers reach
 * the views only through the ButterKnife binding made in initView, so taps do nothing until that
 * has run.
 */
package com.dalnevel.poster.fragment;

import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.activity.LoginActivity;
import com.dalnevel.poster.activity.MaterialExtractActivity;
import com.dalnevel.poster.activity.PhotoPickerActivity;
import com.dalnevel.poster.activity.TemplateSearchActivity;
import com.dalnevel.poster.activity.WebViewActivity;
import com.dalnevel.poster.fragment.common.BaseFragment;
import com.dalnevel.poster.k.AppInitManager;
import com.dalnevel.poster.l.EventTracker;
import com.dalnevel.poster.l.ToastUtils;
import com.dalnevel.poster.l.UrlConfig;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

public class ToolboxFragment extends BaseFragment {
    /**
     * Wall-clock time of the latest tap on any tool, accepted or not; it starts at 0, so the first
     * tap is always allowed.
     */
    private long lastClickTime;

    /**
     * Returns false when less than 1000 ms have passed since the previous tap. The timestamp is
     * updated even on a rejected tap, so with taps every 600 ms only the first is accepted: each
     * later one measures just 600 ms back to the one before.
     */
    private boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        float timeD = curClickTime - lastClickTime;
        lastClickTime = curClickTime;
        if (timeD < 1000) {
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();

        // Attaches the @OnClick handlers below to the views in rootView; without this call no tool
        // in the fragment responds.
        ButterKnife.bind(this, rootView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_toolbox;
    }

    // 图片编辑
    @OnClick({R.id.imgv_image_edit})
    public void onImageEditClick() {
        if (!isClickAllowed()) {
            return;
        }
        // The activity, not this fragment, is handed to the picker; the tool-type string is the
        // only argument that differs between the picker-based tools.
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_PSPHOTO");
        // Tracked only after the throttle passes, so once per accepted tap.
        EventTracker.trackToolClick("TOOL_TYPE_PSPHOTO");
    }

    // 智能抠图
    @OnClick({R.id.imgv_image_matting})
    public void onImageMattingClick() {
        if (!isClickAllowed()) {
            return;
        }
        // Login gate shared by the gated tools: a logged-out user gets a toast and the login
        // screen instead of the picker.
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_AIMATTING");
        }
        // Tracked after both branches, so taps by logged-out users are counted too.
        EventTracker.trackToolClick("TOOL_TYPE_AIMATTING");
    }

    // 加水印
    @OnClick({R.id.imgv_image_addwmk})
    public void onImageAddWmkClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_WATERMARK");
        EventTracker.trackToolClick("TOOL_TYPE_WATERMARK");
    }

    // 去水印
    @OnClick({R.id.imgv_image_removewmk})
    public void onImageRemoveWmkClick() {
        if (!isClickAllowed()) {
            return;
        }
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_ELIMINATE");
        }
        EventTracker.trackToolClick("TOOL_TYPE_ELIMINATE");
    }

    // 提取海报素材
    @OnClick({R.id.cardv_material_collect})
    public void onMaterialCollectClick() {
        if (!isClickAllowed()) {
            return;
        }
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            // Second gate after login: a flag from AppInitManager chooses between opening the
            // extract screen and a toast saying the feature is still in development.
            if (AppInitManager.getInstance().isMaterialExtractEnabled()) {
                MaterialExtractActivity.start(getContext());
            } else {
                ToastUtils.showMessage("功能正在开发中");
            }
        }
        EventTracker.trackToolClick("TOOL_TYPE_EXTRACT_MATERIAL");
    }

    // 朋友圈素材
    @OnClick({R.id.cardv_moment_material})
    public void onMomentMaterialClick() {
        if (!isClickAllowed()) {
            return;
        }
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            String url = UrlConfig.getMomentMaterialUrl();
            // A null or empty URL from UrlConfig makes the tap do nothing visible, although the
            // event below is still tracked.
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), "", url, false, true, "", "");
            }
        }
        EventTracker.trackToolClick("TOOL_TYPE_MOMENT_MATERIAL");
    }

    // 每日签到
    @OnClick({R.id.cardv_daily_signin})
    public void onDailySigninClick() {
        if (!isClickAllowed()) {
            return;
        }
        if (!UserCache.getInstance().isUserLogin()) {
            ToastUtils.showToast(R.string.please_login_first);
            LoginActivity.start(getContext());
        } else {
            String url = UrlConfig.getDailySigninUrl();
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.start(getContext(), "", url, false, true, "", "");
            }
        }
        EventTracker.trackToolClick("TOOL_TYPE_DAILY_SIGNIN");
    }

    // 文字
    @OnClick({R.id.txt_effect_text})
    public void onTextClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_TEXT");
        EventTracker.trackToolClick("TOOL_TYPE_TEXT");
    }

    // 标记
    @OnClick({R.id.txt_mark})
    public void onMarkClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_MARK");
        EventTracker.trackToolClick("TOOL_TYPE_MARK");
    }

    // 拼图
    @OnClick({R.id.txt_picture_puzzle})
    public void onPicturePuzzleClick() {
        if (!isClickAllowed()) {
            return;
        }
        // Unlike the other tools, this opens template search titled with the picture-puzzle string
        // rather than the photo picker.
        TemplateSearchActivity.start(getActivity(), getString(R.string.picture_puzzle), 1, 1);
        EventTracker.trackToolClick("TOOL_TYPE_PICTURE_PUZZLE");
    }

    // 相框
    @OnClick({R.id.txt_frame})
    public void onFrameClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_FRAME");
        EventTracker.trackToolClick("TOOL_TYPE_FRAME");
    }

    // 裁剪
    @OnClick({R.id.txt_crop})
    public void onCropClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_CROP");
        EventTracker.trackToolClick("TOOL_TYPE_CROP");
    }

    // 修改尺寸
    @OnClick({R.id.txt_modify_dimension})
    public void onModifyDimensionClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_MODIFY_DIMENSION");
        EventTracker.trackToolClick("TOOL_TYPE_MODIFY_DIMENSION");
    }

    // 格式转换
    @OnClick({R.id.txt_format_convert})
    public void onFormatConvertClick() {
        if (!isClickAllowed()) {
            return;
        }
        PhotoPickerActivity.startForResult(getActivity(), 3007, false, 0, "TOOL_TYPE_FORMAT_CONVERT");
        EventTracker.trackToolClick("TOOL_TYPE_FORMAT_CONVERT");
    }
}
