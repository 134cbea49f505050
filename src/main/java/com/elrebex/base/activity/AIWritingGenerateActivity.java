/*
 * Shows one piece of AI writing: either made now from a prompt (start) or an earlier result passed
 * in (launch). onCreate reads the extras, titles the page from the config and then either shows
 * the given content or calls generate. generate asks AIWritingManager with the prompt; each
 * non-empty onContent replaces the shown text, and onFinish saves a record when the run ended with
 * code 0 and some content. Copy and share work only when there is content and no request is
 * running.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.model.AIWritingConfig;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.ui.dialog.AIWritingShareDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ToastHelper;

import java.util.UUID;

/**
 * AI文案生成页面：按提示语生成文案，或显示已保存的文案记录
 */
public class AIWritingGenerateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mContentView;
    private TextView mRegenerateView;

    private int mConfigId;
    private String mKeyword;
    private String mPrompt;
    private String mContent;
    /**
     * Guards against overlapping requests. It is set in generate and cleared in onFinish.
     */
    private boolean mGenerating;

    /**
     * 打开页面并立即按prompt生成文案
     */
    public static void start(Context context, int configId, String keyword, String prompt) {
        Intent intent = new Intent(context, AIWritingGenerateActivity.class);
        intent.putExtra("EXTRA_CONFIG_ID", configId);
        intent.putExtra("EXTRA_KEYWORD", keyword);
        intent.putExtra("EXTRA_PROMPT", prompt);
        context.startActivity(intent);
    }

    /**
     * 打开页面显示已生成的文案记录
     */
    public static void launch(Context context, int configId, String keyword, String resultContent) {
        Intent intent = new Intent(context, AIWritingGenerateActivity.class);
        intent.putExtra("EXTRA_CONFIG_ID", configId);
        intent.putExtra("EXTRA_KEYWORD", keyword);
        intent.putExtra("EXTRA_CONTENT", resultContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_writing_generate);

        mContentView = findViewById(R.id.txt_writing_content);
        mRegenerateView = findViewById(R.id.txt_regenerate);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_copy).setOnClickListener(this);
        findViewById(R.id.txt_share).setOnClickListener(this);
        mRegenerateView.setOnClickListener(this);

        Intent intent = getIntent();
        // Falls back to config id 8 when the extra is missing.
        mConfigId = intent.getIntExtra("EXTRA_CONFIG_ID", 8);
        mKeyword = intent.getStringExtra("EXTRA_KEYWORD");
        // Only start passes a prompt and only launch passes content, so exactly one of the two is
        // normally present.
        mPrompt = intent.getStringExtra("EXTRA_PROMPT");
        mContent = intent.getStringExtra("EXTRA_CONTENT");

        AIWritingConfig config = AIWritingManager.getInstance().getConfig(this, mConfigId);
        ((TextView) findViewById(R.id.txt_title)).setText(config != null ? config.name : getString(R.string.ai_copywriting));
        ((TextView) findViewById(R.id.txt_writing_keyword)).setText(mKeyword);

        // 记录没有提示语，不能重新生成
        mRegenerateView.setVisibility(TextUtils.isEmpty(mPrompt) ? View.GONE : View.VISIBLE);
        // Given content is shown as it is and no request is made. Without content, generate runs,
        // or does nothing if there is no prompt either.
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        } else {
            generate();
        }
    }

    private void generate() {
        // Ignored while a request is running, and on a record page that has no prompt.
        if (mGenerating || TextUtils.isEmpty(mPrompt)) {
            return;
        }
        mGenerating = true;
        // Cleared so that onFinish can tell whether this run produced any content.
        mContent = "";
        mContentView.setText(R.string.generating);
        mRegenerateView.setEnabled(false);
        AIWritingManager.getInstance().generate(mPrompt, new AIWritingManager.AIWritingCallback() {
            @Override
            public void onContent(String content) {
                // Empty chunks are skipped so they do not blank text already shown.
                if (isFinishing() || TextUtils.isEmpty(content)) {
                    return;
                }
                mContent = content;
                mContentView.setText(content);
            }

            @Override
            public void onFinish(int code) {
                // Cleared before the isFinishing check, so the flag is right even for a page that
                // is closing.
                mGenerating = false;
                if (isFinishing()) {
                    return;
                }
                mRegenerateView.setEnabled(true);
                // Code 0 with content saves a record. Any other code with content keeps the
                // partial text on screen but saves nothing. No content at all shows the failure
                // text, whatever the code.
                if (0 == code && !TextUtils.isEmpty(mContent)) {
                    saveRecord();
                } else if (TextUtils.isEmpty(mContent)) {
                    mContentView.setText(R.string.request_failed);
                }
            }
        });
    }

    /**
     * 保存生成结果，AI创作记录页面读取这些记录
     */
    private void saveRecord() {
        AIWritingRecord record = new AIWritingRecord();
        // A fresh random uuid is used for each save, and that uuid is the key passed to
        // saveOrUpdate.
        record.uuid = UUID.randomUUID().toString();
        record.userId = UserCache.getInstance().getUserId();
        record.configId = mConfigId;
        record.keyword = mKeyword;
        record.resultContent = mContent;
        record.time = System.currentTimeMillis();
        record.saveOrUpdate("uuid=?", record.uuid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_regenerate == id) {
            generate();
        } else if (R.id.txt_copy == id) {
            // Copy is blocked while generating, since mContent holds only partial text then.
            if (mGenerating || TextUtils.isEmpty(mContent)) {
                return;
            }
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", mContent));
            ToastHelper.showToastResId(R.string.copy_succeed);
        } else if (R.id.txt_share == id) {
            if (mGenerating || TextUtils.isEmpty(mContent)) {
                return;
            }
            AIWritingShareDialog.showShare(getSupportFragmentManager(), mContent);
        }
    }
}
