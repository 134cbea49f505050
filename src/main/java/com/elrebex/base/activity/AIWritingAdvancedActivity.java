/*
 * Builds a row of writing types from the AIWritingManager configs in an inclusive index range,
 * each shown with its icon and name, and selects the first one. Selecting a type sets the keyword
 * hint and rebuilds the style chips, which are hidden when the type has no styles, and selects the
 * first style. Generate fills the type's prompt format with the trimmed keyword and the chosen
 * style, then opens the generate page. Subclasses change only the index range.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.model.AIWritingConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * AI文案高级创作：选择文案类型和风格，输入关键词后进入生成页面
 */
public class AIWritingAdvancedActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout mConfigLayout;
    private LinearLayout mStyleLayout;
    private TextView mStyleTitleView;
    private EditText mKeywordEdit;

    /**
     * Only configs that exist are kept, in the order their indices were tried, so the first entry
     * is the one selected by default.
     */
    private final List<AIWritingConfig> mConfigs = new ArrayList<>();
    private AIWritingConfig mSelectedConfig;
    /**
     * Stays null while the type has no styles; it is then formatted into the prompt as an empty
     * string.
     */
    private String mSelectedStyle;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AIWritingAdvancedActivity.class));
    }

    /**
     * 文案类型的编号范围（含两端），对应AIWritingManager.getConfig的index
     */
    protected int getFirstConfigIndex() {
        return 0;
    }

    /**
     * Inclusive upper bound. With the first index 0, the loop asks for nine configs, 0 through 8.
     */
    protected int getLastConfigIndex() {
        return 8;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_writing_advanced);

        mConfigLayout = findViewById(R.id.llayout_writing_types);
        mStyleLayout = findViewById(R.id.llayout_writing_styles);
        mStyleTitleView = findViewById(R.id.txt_writing_style_title);
        mKeywordEdit = findViewById(R.id.et_writing_keyword);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_generate_writing).setOnClickListener(this);

        // Both ends are included. Indices with no config are skipped, so the row can hold fewer
        // items than the range.
        for (int i = getFirstConfigIndex(); i <= getLastConfigIndex(); i++) {
            AIWritingConfig config = AIWritingManager.getInstance().getConfig(this, i);
            if (config == null) {
                continue;
            }
            mConfigs.add(config);

            View itemView = getLayoutInflater().inflate(R.layout.item_ai_writing_type, mConfigLayout, false);
            ((ImageView) itemView.findViewById(R.id.imgv_type_icon)).setImageBitmap(config.icon);
            ((TextView) itemView.findViewById(R.id.txt_type_name)).setText(config.name);
            itemView.setTag(config);
            itemView.setOnClickListener(v -> selectConfig((AIWritingConfig) v.getTag()));
            mConfigLayout.addView(itemView);
        }

        // With no configs nothing is selected, and generate then returns at once because
        // mSelectedConfig is null.
        if (!mConfigs.isEmpty()) {
            selectConfig(mConfigs.get(0));
        }
    }

    private void selectConfig(AIWritingConfig config) {
        mSelectedConfig = config;
        for (int i = 0; i < mConfigLayout.getChildCount(); i++) {
            View child = mConfigLayout.getChildAt(i);
            // Identity comparison with the config stored in the tag.
            child.setSelected(child.getTag() == config);
        }
        mKeywordEdit.setHint(config.keywordHint);

        // 风格列表，没有风格的类型隐藏风格区域
        mStyleLayout.removeAllViews();
        // Reset so that a style of the previous type never reaches the prompt of a type without
        // styles.
        mSelectedStyle = null;
        boolean hasStyles = config.styles != null && !config.styles.isEmpty();
        mStyleTitleView.setVisibility(hasStyles ? View.VISIBLE : View.GONE);
        mStyleLayout.setVisibility(hasStyles ? View.VISIBLE : View.GONE);
        if (hasStyles) {
            for (String style : config.styles) {
                TextView styleView = (TextView) getLayoutInflater().inflate(R.layout.item_ai_writing_style, mStyleLayout, false);
                styleView.setText(style);
                styleView.setTag(style);
                styleView.setOnClickListener(v -> selectStyle((String) v.getTag()));
                mStyleLayout.addView(styleView);
            }
            // The first style is selected by default whenever the type has any.
            selectStyle(config.styles.get(0));
        }
    }

    private void selectStyle(String style) {
        mSelectedStyle = style;
        for (int i = 0; i < mStyleLayout.getChildCount(); i++) {
            View child = mStyleLayout.getChildAt(i);
            // Compared by string value, so two styles with the same text would both show as
            // selected.
            child.setSelected(TextUtils.equals((String) child.getTag(), style));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_generate_writing == id) {
            String keyword = mKeywordEdit.getText().toString().trim();
            // An empty or blank keyword is ignored with no message.
            if (mSelectedConfig == null || TextUtils.isEmpty(keyword)) {
                return;
            }
            // 提示语格式：%1$s为关键词，%2$s为风格
            String prompt = String.format(mSelectedConfig.promptFormat, keyword, mSelectedStyle == null ? "" : mSelectedStyle);
            // The config id and the keyword go along too, so the generate page can title itself
            // and store the record.
            AIWritingGenerateActivity.start(this, mSelectedConfig.id, keyword, prompt);
        }
    }
}
