/*
 * Shows a painting template taken from the AIPaintingManager singleton: its preview image loaded
 * with Glide, its style name and its prompt in a read-only field. launch stores the template in
 * the manager before starting the screen, and onCreate takes it back from there, so nothing
 * travels in the Intent. The copy button puts the prompt on the clipboard, and the use button
 * finishes with RESULT_OK and no extras, while back gives RESULT_CANCELED.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;

/**
 * AI绘画模板预览
 */
public class AIPaintingTemplatePreivewActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ConstraintLayout topBar;
    private ImageView previewImage;
    private TextView styleNameText;
    private EditText promptEdit;

    /**
     * Set from the manager in onCreate; if the manager holds none, it stays null and only the bare
     * layout is shown.
     */
    private AIPaintingTemplateContent templateContent;

    /**
     * A null template starts nothing.
     */
    public static void launch(Activity activity, int requestCode, AIPaintingTemplateContent templateContent)
    {
        if (templateContent == null)
        {
            return;
        }

        Intent intent = new Intent(activity, AIPaintingTemplatePreivewActivity.class);
        AIPaintingManager.getInstance().setTemplateContent(templateContent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (R.id.imgv_back == id)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (R.id.imgv_copy == id)
        {
            // Reads the field rather than templateContent, so an empty or missing prompt copies
            // nothing and shows no toast.
            String strPrompt = promptEdit.getText().toString();
            if (!TextUtils.isEmpty(strPrompt))
            {
                // 复制文本到剪切板;
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip replaces the current primary clip; "Label" is only the clip's
                // description, not copied text.
                ClipData promptClip = ClipData.newPlainText("Label", strPrompt);
                cmb.setPrimaryClip(promptClip);
                ToastHelper.showToastResId(R.string.copy_succeed);
            }
        }
        else if (R.id.txt_use == id)
        {
            // No data is attached; only the result code tells the caller the template was chosen.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_painting_template_preview);

        topBar = findViewById(R.id.clayout_topbar);
        previewImage = findViewById(R.id.imgv_preview);
        styleNameText = findViewById(R.id.txt_style_name);
        promptEdit = findViewById(R.id.et_prompt);

        // 设置事件
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_copy).setOnClickListener(this);
        findViewById(R.id.txt_use).setOnClickListener(this);

        // Raises the top bar by 2 dp so it casts a shadow over the content below.
        topBar.setElevation(DensityUtil.dp2px(2.0f));

        // 设置为不可输入
        promptEdit.setFocusable(false);
        promptEdit.setClickable(true);
        promptEdit.setCursorVisible(false);

        templateContent = AIPaintingManager.getInstance().getTemplateContent();

        if (templateContent == null)
        {
            return;
        }

        // An empty URL skips Glide and leaves the image view as laid out.
        if (!TextUtils.isEmpty(templateContent.imgUrl))
        {
            Glide.with(this).load(templateContent.imgUrl).into(previewImage);
        }

        // style must hold a decimal integer, or parseInt throws NumberFormatException and onCreate
        // stops here. The manager turns the id into a display name, and an empty name leaves the
        // style label unset.
        int styleId = Integer.parseInt(templateContent.style);
        String modelName = AIPaintingManager.getInstance().getModelName(this, styleId);
        if (!TextUtils.isEmpty(modelName))
        {
            styleNameText.setText(String.format(getString(R.string.style_format), modelName));
        }

        if (!TextUtils.isEmpty(templateContent.prompt))
        {
            promptEdit.setText(templateContent.prompt);
        }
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
