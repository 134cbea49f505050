/*
 * Shows a panel of image tools; each click is routed to an open method that passes a numeric tool
 * code to ToolManager and then reports a tracking name. All fourteen open methods share a single
 * one-second throttle stored in lastClickTime, so a tap on any tool also blocks every other tool
 * for that time.
 */
package com.elrebex.base.fragment;

import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.util.EventTracker;

public class ToolboxFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Time of the last attempted tap in milliseconds; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_toolbox;
    }

    @Override
    public void initView()
    {
        super.initView();

        // Fourteen views are registered here, and each one has a matching branch in onClick.
        rootView.findViewById(R.id.imgv_image_edit).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_image_matting).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_image_splice).setOnClickListener(this);
        rootView.findViewById(R.id.imgv_image_removewmk).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_material_collect).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_moment_material).setOnClickListener(this);
        rootView.findViewById(R.id.cardv_daily_signin).setOnClickListener(this);
        rootView.findViewById(R.id.txt_effect_text).setOnClickListener(this);
        rootView.findViewById(R.id.txt_mark).setOnClickListener(this);
        rootView.findViewById(R.id.txt_addwmk).setOnClickListener(this);
        rootView.findViewById(R.id.txt_frame).setOnClickListener(this);
        rootView.findViewById(R.id.txt_crop).setOnClickListener(this);
        rootView.findViewById(R.id.txt_modify_dimension).setOnClickListener(this);
        rootView.findViewById(R.id.txt_format_convert).setOnClickListener(this);
    }

    /**
     * Returns false when less than 1000 ms have passed since the previous attempt. lastClickTime
     * is updated even when a tap is rejected, so taps at 0 ms (on a fresh fragment), 600 ms and
     * 1400 ms give true, false, false: the third tap is only 800 ms after the second.
     */
    private boolean canTriggerClick()
    {
        long curClickTime = System.currentTimeMillis();
        float time = curClickTime - lastClickTime;
        lastClickTime = curClickTime;
        if (time < 1000)
        {
            return false;
        }
        return true;
    }

    // 图片编辑
    public void openPsPhotoTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        // Across the fourteen open methods, codes 1 to 14 each appear exactly once, and each code
        // is paired with a single tracking name.
        ToolManager.getInstance().openTool(getActivity(), 1);
        // Tracking is reported only after the throttle passes, so rejected taps are never counted.
        EventTracker.reportToolboxClick("TOOL_TYPE_PSPHOTO");
    }

    // AI智能抠图
    public void openAiMattingTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 2);
        EventTracker.reportToolboxClick("TOOL_TYPE_AIMATTING");
    }

    // 消除笔
    public void openEliminateTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 3);
        EventTracker.reportToolboxClick("TOOL_TYPE_ELIMINATE");
    }

    // 图片拼接
    public void openPicturePuzzleTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        // These methods are public, so callers outside onClick go through the same throttle and
        // also update it.
        ToolManager.getInstance().openTool(getActivity(), 9);
        EventTracker.reportToolboxClick("TOOL_TYPE_PICTURE_PUZZLE");
    }

    // 标记
    public void openMarkTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 5);
        EventTracker.reportToolboxClick("TOOL_TYPE_MARK");
    }

    // 素材提取
    public void openExtractMaterialTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 10);
        EventTracker.reportToolboxClick("TOOL_TYPE_EXTRACT_MATERIAL");
    }

    // 文字特效
    public void openTextEffectTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 7);
        EventTracker.reportToolboxClick("TOOL_TYPE_TEXT");
    }

    // 添加图片水印
    public void openWatermarkTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 4);
        EventTracker.reportToolboxClick("TOOL_TYPE_WATERMARK");
    }

    // 图片添加边框
    public void openFrameTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 6);
        EventTracker.reportToolboxClick("TOOL_TYPE_FRAME");
    }

    // 图片裁剪
    public void openCropTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 8);
        EventTracker.reportToolboxClick("TOOL_TYPE_CROP");
    }

    // 动态素材
    public void openMomentMaterialTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 11);
        EventTracker.reportToolboxClick("TOOL_TYPE_MOMENT_MATERIAL");
    }

    // 每日签到
    public void openDailySigninTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 12);
        EventTracker.reportToolboxClick("TOOL_TYPE_DAILY_SIGNIN");
    }

    // 格式转换
    public void openFormatConvertTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 13);
        EventTracker.reportToolboxClick("TOOL_TYPE_FORMAT_CONVERT");
    }

    // 修改尺寸
    public void openModifyDimensionTool()
    {
        if (!canTriggerClick())
        {
            return;
        }
        ToolManager.getInstance().openTool(getActivity(), 14);
        EventTracker.reportToolboxClick("TOOL_TYPE_MODIFY_DIMENSION");
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void onClick(View v)
    {
        // Views map to methods by id, not by code order; for example, imgv_image_removewmk opens
        // openEliminateTool (code 3) and imgv_image_splice opens openPicturePuzzleTool (code 9).
        // An id with no branch does nothing.
        int id = v.getId();
        if (R.id.imgv_image_edit == id)
        {
            openPsPhotoTool();
        }
        else if (R.id.imgv_image_matting == id)
        {
            openAiMattingTool();
        }
        else if (R.id.imgv_image_splice == id)
        {
            openPicturePuzzleTool();
        }
        else if (R.id.imgv_image_removewmk == id)
        {
            openEliminateTool();
        }
        else if (R.id.cardv_material_collect == id)
        {
            openExtractMaterialTool();
        }
        else if (R.id.cardv_moment_material == id)
        {
            openMomentMaterialTool();
        }
        else if (R.id.cardv_daily_signin == id)
        {
            openDailySigninTool();
        }
        else if (R.id.txt_effect_text == id)
        {
            openTextEffectTool();
        }
        else if (R.id.txt_mark == id)
        {
            openMarkTool();
        }
        else if (R.id.txt_addwmk == id)
        {
            openWatermarkTool();
        }
        else if (R.id.txt_frame == id)
        {
            openFrameTool();
        }
        else if (R.id.txt_crop == id)
        {
            openCropTool();
        }
        else if (R.id.txt_modify_dimension == id)
        {
            openModifyDimensionTool();
        }
        else if (R.id.txt_format_convert == id)
        {
            openFormatConvertTool();
        }
    }
}
