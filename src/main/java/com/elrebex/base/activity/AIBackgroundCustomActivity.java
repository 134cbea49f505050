/*
 * Collects a text prompt and an optional negative prompt for a generated background, then forwards
 * them to AIBackgroundMakeActivity. start returns silently unless the sizes are positive, the
 * origin bitmap is non-null and both rects are non-empty. It parks the bitmaps, rects and matting
 * result on the MattingManager and BackgroundMaker singletons and puts only width and height in
 * the intent. onCreate reads those singletons back, so start must run first. The generate button
 * follows whether the prompt is empty, and event 79 closes the screen.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.manager.BackgroundMaker;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.util.DensityUtil;

/**
 * 创建背景(文本生成背景)
 */
public class AIBackgroundCustomActivity extends BaseFragmentActivity implements View.OnClickListener,
        TextWatcher {
    private ConstraintLayout mTopBarLayout;
    private EditText mPromptEdit;
    private EditText mNegativePromptEdit;
    private TextView mGenerateView;
    private Bitmap mBitmap;
    private boolean mKeepBack;
    private MattingResult mMattingResult;
    /**
     * These 1200 defaults apply when the intent lacks the size extras; onCreate resets them and
     * then reads the extras.
     */
    private int mWidth = 1200;
    private int mHeight = 1200;
    private Bitmap mNeedFillBitmap;
    private Rect mPreviewRect;
    private Rect mCropRect;

    public static void start(Context context, int width, int height, Bitmap originBitmap, Rect previewRect, Rect cropRect, Bitmap needFillBitmap, boolean isKeepBack, MattingResult mattingResult) {
        if (width <= 0 || height <= 0) {
            return;
        }

        if (originBitmap == null) {
            return;
        }

        if (previewRect == null || previewRect.isEmpty() || cropRect == null || cropRect.isEmpty()) {
            return;
        }

        // Only originBitmap is null-checked; needFillBitmap is stored as given.
        MattingManager.getInstance().setSourceBitmap(needFillBitmap, isKeepBack);
        MattingManager.getInstance().setResult(mattingResult);
        BackgroundMaker.getInstance().setBitmap(originBitmap);
        BackgroundMaker.getInstance().setRects(previewRect, cropRect);
        Intent intent = new Intent(context, AIBackgroundCustomActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_apply_generate == id) {
            // Only the prompt is required; the negative prompt is passed along even when empty.
            String prompt = mPromptEdit.getText().toString();
            String negativePrompt = mNegativePromptEdit.getText().toString();
            if (TextUtils.isEmpty(prompt)) {
                return;
            }

            // This screen stays open after launching the make screen and closes only when event 79
            // arrives in onEvent.
            AIBackgroundMakeActivity.start(this, mWidth, mHeight, mNeedFillBitmap,
                    mPreviewRect, mCropRect, "", 0L,
                    prompt, negativePrompt, null, mBitmap, mKeepBack, mMattingResult);
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background_custom);

        mTopBarLayout = findViewById(R.id.clayout_topbar);
        mPromptEdit = findViewById(R.id.et_prompt);
        mNegativePromptEdit = findViewById(R.id.et_negative_prompt);
        mGenerateView = findViewById(R.id.txt_apply_generate);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mGenerateView.setOnClickListener(this);
        mPromptEdit.addTextChangedListener(this);
        // The 2dp elevation shadows the top bar over the form.
        mTopBarLayout.setElevation(DensityUtil.dp2px(2.0f));

        mWidth = 1200;
        mHeight = 1200;
        if (getIntent() != null) {
            mWidth = getIntent().getIntExtra("EXTRA_WIDTH", 1200);
            mHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 1200);
        }
        // mBitmap gets what start stored through MattingManager (its needFillBitmap argument).
        // mNeedFillBitmap gets what went to BackgroundMaker (its originBitmap argument).
        mBitmap = MattingManager.getInstance().getBitmap();
        mKeepBack = MattingManager.getInstance().isKeepOriginal();
        mMattingResult = MattingManager.getInstance().getResult();
        mNeedFillBitmap = BackgroundMaker.getInstance().getBitmap();
        mPreviewRect = BackgroundMaker.getInstance().getPreviewRect();
        mCropRect = BackgroundMaker.getInstance().getCropRect();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the prompt field has this watcher, so the negative prompt never changes the button
        // state.
        mGenerateView.setEnabled(!TextUtils.isEmpty(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The base handling runs first, and then event 79 finishes this screen.
     */
    @Override
    public void onEvent(int eventId, Intent data) {
        super.onEvent(eventId, data);
        if (eventId == 79) {
            finish();
        }
    }
}
