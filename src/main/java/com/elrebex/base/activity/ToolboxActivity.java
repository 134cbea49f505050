/*
 * Shows a grid of tool cards. A tap opens the matching tool through ToolManager, records it as the
 * most recent tool and broadcasts event 22, and taps less than a second apart are ignored. Results
 * with request code 3007 bring back a picked photo and a tool type. The first photo path is handed
 * to ToolManager to open the editor, or a toast is shown if that file does not exist.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ToastHelper;
import com.pinma.poster.R;

import java.util.ArrayList;

/**
 * 工具箱界面
 */
public class ToolboxActivity extends BaseFragmentActivity {

    /**
     * 点击的时间戳
     */
    private long lastClickTime;

    /**
     * 距上次点击是否已满1秒
     *
     * @return 如果距上次点击已满1秒，则为true，否则为false
     */
    private boolean isClickAllowed() {
        boolean allowed = true;
        long currentTime = System.currentTimeMillis();
        // The first click goes through because lastClickTime starts at 0 and the wall-clock time
        // is far more than one second past it.
        if ((currentTime - lastClickTime) < 1000) {
            allowed = false;
        }
        // The timestamp is updated even when a click is rejected, so a steady stream of taps stays
        // blocked: taps at 0, 800 and 1500 ms let only the first through, because 1500 minus 800
        // is 700.
        lastClickTime = currentTime;
        return allowed;
    }

    /**
     * 启动
     *
     * @param context 上下文
     */
    public static void launch(Context context) {
        // No extras are needed; the screen reads nothing from its intent.
        Intent intent = new Intent(context, ToolboxActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3007 is handled here, and a cancelled or failed pick returns silently.
        if (3007 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            // The tool type comes back in the result next to the photo paths; when several photos
            // are selected, only the first path is used.
            ArrayList<String> selectedPhotoList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String selectedToolType = data.getStringExtra("EXTRA_DATAS");

            String imgPath = "";
            if (null != selectedPhotoList && !selectedPhotoList.isEmpty()) {
                imgPath = selectedPhotoList.get(0);
            }
            // The path must be non-empty and exist on disk; an empty or missing list also ends at
            // the not-exist toast.
            if (!TextUtils.isEmpty(imgPath) && FileUtils.exists(imgPath)) {
                // 进入图片编辑界面
                ToolManager.getInstance().openToolWithPath(ToolboxActivity.this, selectedToolType, imgPath);
            } else {
                ToastHelper.showToastResId(R.string.image_not_exist);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbox);
        // Binding attaches the @OnClick handler below to all fourteen listed cards.
        ButterKnife.bind(this);
    }

    /**
     * 工具栏点击
     *
     * @param view 被点击的工具卡片
     */
    @OnClick({R.id.cardv_material_collect, R.id.cardv_moment_material, R.id.cardv_daily_signin, R.id.cardv_ps_photo, R.id.cardv_ai_matting,
            R.id.cardv_watermark, R.id.cardv_eliminate, R.id.cardv_text, R.id.cardv_mark, R.id.cardv_picture_puzzle, R.id.cardv_frame,
            R.id.cardv_crop, R.id.cardv_modify_dimension, R.id.cardv_format_convert})
    public void onToolViewClick(View view) {
        int id = view.getId();

        // A rejected click neither opens nor records a tool nor sends event 22; an allowed click
        // broadcasts event 22 after whichever branch ran.
        if (isClickAllowed()) {
            if (R.id.cardv_material_collect == id) {
                // Each card passes its own number to openTool and records its own tool type
                // string. A new card needs both, plus an entry in the @OnClick list.
                ToolManager.getInstance().openTool(this, 10);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_EXTRACT_MATERIAL");
            } else if (R.id.cardv_moment_material == id) {
                ToolManager.getInstance().openTool(this, 11);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_MOMENT_MATERIAL");
            } else if (R.id.cardv_daily_signin == id) {
                ToolManager.getInstance().openTool(this, 12);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_DAILY_SIGNIN");
            } else if (R.id.cardv_ps_photo == id) {
                // Tool numbers do not follow card order (watermark is 4 while eliminate is 3), so
                // each card's number must be read from its own branch.
                ToolManager.getInstance().openTool(this, 1);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_PSPHOTO");
            } else if (R.id.cardv_ai_matting == id) {
                ToolManager.getInstance().openTool(this, 2);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_AIMATTING");
            } else if (R.id.cardv_watermark == id) {
                ToolManager.getInstance().openTool(this, 4);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_WATERMARK");
            } else if (R.id.cardv_eliminate == id) {
                ToolManager.getInstance().openTool(this, 3);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_ELIMINATE");
            } else if (R.id.cardv_text == id) {
                ToolManager.getInstance().openTool(this, 7);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_TEXT");
            } else if (R.id.cardv_mark == id) {
                ToolManager.getInstance().openTool(this, 5);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_MARK");
            } else if (R.id.cardv_picture_puzzle == id) {
                ToolManager.getInstance().openTool(this, 9);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_PICTURE_PUZZLE");
            } else if (R.id.cardv_frame == id) {
                ToolManager.getInstance().openTool(this, 6);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_FRAME");
            } else if (R.id.cardv_crop == id) {
                ToolManager.getInstance().openTool(this, 8);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_CROP");
            } else if (R.id.cardv_modify_dimension == id) {
                ToolManager.getInstance().openTool(this, 14);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_MODIFY_DIMENSION");
            } else if (R.id.cardv_format_convert == id) {
                ToolManager.getInstance().openTool(this, 13);
                ToolManager.getInstance().saveRecentTool("TOOL_TYPE_FORMAT_CONVERT");
            }
            // 发送事件 22
            EventBroadcaster.getInstance().sendEvent(new Intent(), 22);
        }
    }

}
