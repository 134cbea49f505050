/*
 * Hosts the AI creator page, a scrollable set of tool sections where a painting prompt and a
 * copywriting prompt can be typed and handed to generation screens, while other buttons open photo
 * tools, record lists or avatar making. onCreate attaches every button to the single onClick
 * dispatcher and ties each generate button's enabled state to whether its prompt is empty. It also
 * hides the copywriting section when app config turns AI writing off. An initial scroll offset can
 * come from the launching intent, and a window layout listener scrolls further when the visible
 * frame shrinks while a prompt has focus. onResume shows remaining quotas for logged-in non-VIP
 * users, and onEvent completes a records request that was deferred by login.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.manager.ToolManager;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.LoginNavigator;

public class AICreatorActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ConstraintLayout copywritingLayout;
    private ScrollView scrollView;
    private EditText paintingPromptEdit;
    private LinearLayout generatePaintingLayout;
    private TextView paintingQuotaText;

    private EditText copywritingPromptEdit;
    private LinearLayout generateWritingLayout;
    private TextView writingQuotaText;
    /**
     * Scrolls the content to an absolute vertical pixel offset; onCreate calls it through post, so
     * it runs after the view has been laid out and has content to scroll through.
     */
    private void scrollToY(int y) {
        scrollView.scrollTo(0, y);
    }

    /**
     * The offset travels under EXTRA_DATAS; onCreate applies it only when it is greater than zero,
     * so passing 0 opens the page at the top.
     */
    public static void start(Context context, int y) {
        Intent intent = new Intent(context, AICreatorActivity.class);
        intent.putExtra("EXTRA_DATAS", y);
        context.startActivity(intent);
    }

    // 上次点击时间
    private long lastClickTime;
    /**
     * Routes every registered click by view id. A tap arriving less than 500 ms after the last
     * accepted tap is dropped before any id is checked, and only accepted taps move lastClickTime
     * forward. For example, with an accepted tap at 700 ms, a tap at 1000 ms (300 ms later) is
     * ignored. Because lastClickTime starts at 0, the first tap always passes.
     */
    @Override
    public void onClick(View v) {
        // 防重复点击
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500.0f) {
            return;
        }
        lastClickTime = currentTimeMillis;
        int viewId = v.getId();
        if(R.id.imgv_back == viewId) {
            finish();
        } else if(R.id.imgv_records == viewId) {
            // Viewing records needs a login, so a pending code is stored before login starts;
            // onEvent reads that code back and opens the records list once login reports success.
            if(!UserCache.getInstance().isUserLogin()) {
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_AI_CREATOR_RECORDS);
                LoginNavigator.startLogin(this);
            } else {
                AICreationRecordListActivity.start(this, 0);
            }
        } else if(R.id.txt_photo2cartoon_upload_photo == viewId) {
            // The tool number is passed to ToolManager unchanged; this branch and the next differ
            // only in that number.
            ToolManager.getInstance().openTool(this, 20);
        } else if(R.id.txt_backround_upload_photo == viewId) {
            ToolManager.getInstance().openTool(this, 23);
        } else if(R.id.txt_painting_random_prompt == viewId) {
            // An empty random prompt leaves the current text in place instead of clearing it.
            String prompt = AIPaintingManager.getInstance().getRandomPrompt(this);
            if(!TextUtils.isEmpty(prompt)) {
                paintingPromptEdit.setText(prompt);
            }
        } else if(R.id.txt_painting_clear_prompt == viewId) {
            // Setting empty text fires the painting TextWatcher, which disables the generate
            // button and swaps in its empty-state background.
            paintingPromptEdit.setText("");
        } else if(R.id.txt_advanced_painting == viewId
                || R.id.txt_painting_inspiration == viewId) {
            // Both buttons open the same screen with the current prompt: the advanced button asks
            // for page 0 and the inspiration button for page 1.
            AIPaintingAdvancedActivity.start(this, R.id.txt_advanced_painting == viewId ? 0 : 1, paintingPromptEdit.getText().toString());
        } else if(R.id.llayout_generate_painting == viewId) {
            // The TextWatcher enables this layout only while the prompt is non-empty, so this
            // branch is normally reached with prompt text; the other arguments are fixed values.
            AIPaintingMakeActivity.startMake(this, 1, paintingPromptEdit.getText().toString(), null,  0, 2, 0, 1.0f);
        } else if(R.id.txt_copywriting_random_prompt == viewId) {
            String prompt = AIWritingManager.getInstance().getRandomPrompt(this);
            if(!TextUtils.isEmpty(prompt)) {
                copywritingPromptEdit.setText(prompt);
            }
        } else  if(R.id.txt_copywriting_clear_prompt == viewId) {
            copywritingPromptEdit.setText("");
        } else if(R.id.txt_advanced_writing == viewId) {
            // Overseas devices get a separate advanced writing screen with no arguments.
            if(DeviceUtils.isOverseas()) {
                AIWritingAdvancedOverseasActivity.start(this);
            } else {
                AIWritingAdvancedActivity.start(this);
            }
        } else if(R.id.llayout_generate_writing == viewId) {
            // The same prompt text is passed as both string arguments; the overseas and domestic
            // calls differ only in the leading number.
            String prompt = copywritingPromptEdit.getText().toString();
            if(DeviceUtils.isOverseas()) {
                AIWritingGenerateActivity.start(AICreatorActivity.this, 16, prompt, prompt);
            } else {
                AIWritingGenerateActivity.start(AICreatorActivity.this, 8, prompt, prompt);
            }
        } else if(R.id.txt_avatar_upload_photo == viewId) {
            AIAvatarMakeActivity.start(this, 0L);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_creator);

        scrollView = findViewById(R.id.scrollv_content);
        ConstraintLayout paintingLayout = findViewById(R.id.clayout_painting_content);
        ConstraintLayout backgroundLayout = findViewById(R.id.clayout_background_content);
        copywritingLayout = findViewById(R.id.clayout_copywriting_content);
        ConstraintLayout avatarLayout = findViewById(R.id.clayout_avatar_content);

        paintingPromptEdit = findViewById(R.id.et_painting_prompt);
        generatePaintingLayout = findViewById(R.id.llayout_generate_painting);
        paintingQuotaText = findViewById(R.id.txt_painting_quota);

        copywritingPromptEdit = findViewById(R.id.et_copywriting_prompt);
        generateWritingLayout = findViewById(R.id.llayout_generate_writing);
        writingQuotaText = findViewById(R.id.txt_writing_quota);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);

        findViewById(R.id.txt_photo2cartoon_upload_photo).setOnClickListener(this);
        findViewById(R.id.txt_backround_upload_photo).setOnClickListener(this);

        findViewById(R.id.txt_painting_random_prompt).setOnClickListener(this);
        findViewById(R.id.txt_painting_clear_prompt).setOnClickListener(this);
        findViewById(R.id.txt_advanced_painting).setOnClickListener(this);
        findViewById(R.id.txt_painting_inspiration).setOnClickListener(this);

        findViewById(R.id.txt_copywriting_random_prompt).setOnClickListener(this);
        findViewById(R.id.txt_copywriting_clear_prompt).setOnClickListener(this);
        findViewById(R.id.txt_advanced_writing).setOnClickListener(this);
        findViewById(R.id.txt_avatar_upload_photo).setOnClickListener(this);

        generatePaintingLayout.setOnClickListener(this);
        generateWritingLayout.setOnClickListener(this);

        // Keeps the painting generate button's enabled state and background matched to whether the
        // prompt is empty. It runs on every change, including programmatic setText from the random
        // and clear buttons.
        paintingPromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generatePaintingLayout.setEnabled(!TextUtils.isEmpty(s.toString()));
                generatePaintingLayout.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_rounded_corner_9dp_5 : R.drawable.bg_rounded_corner_9dp_11);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Applies the same empty/non-empty rule to the writing generate button, with its own
        // non-empty background.
        copywritingPromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generateWritingLayout.setEnabled(!TextUtils.isEmpty(s.toString()));
                generateWritingLayout.setBackgroundResource(TextUtils.isEmpty(s.toString()) ? R.drawable.bg_rounded_corner_9dp_5 : R.drawable.bg_rounded_corner_9dp_13);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Config is read once here, so a change to the AI writing flag only shows after the
        // activity is recreated.
        copywritingLayout.setVisibility(AppConfigManager.getInstance().isAiWritingEnabled() ? View.VISIBLE : View.GONE);

        if(getIntent() != null) {
            int y = getIntent().getIntExtra("EXTRA_DATAS", 0);
            // Posting defers the scroll until after layout; zero or negative offsets are skipped.
            if(y > 0) {
                scrollView.post(()-> scrollToY(y));
            }
        }

        View decorView = getWindow().getDecorView();
        if(decorView != null) {
            // Runs on each layout pass of the window. When the visible frame is shorter than the
            // screen height, for example while the keyboard is up, it computes a target offset for
            // whichever prompt has focus.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int screenWidth = DensityUtil.getScreenWidth(AICreatorActivity.this);
                    int screenHeight = DensityUtil.getScreenHeight(AICreatorActivity.this);
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    int h = r.height();
                    if(h < screenHeight) {
                        int y = 0;
                        if(paintingPromptEdit.hasFocus()) {
                            // Painting target is the hidden height plus 72 dp; for example, screen
                            // height 2000 px and visible height 1200 px give 800 px plus 72 dp.
                            y = screenHeight - h + DensityUtil.dp2px(72.0f);
                        } else if(copywritingPromptEdit.hasFocus())  {
                            // The writing prompt lies lower, so its target also adds (screenWidth
                            // − 32 dp) × 1125 / 1029 plus 93 dp, computed in integer arithmetic.
                            // For example, screenWidth 1080 px with 32 dp at 64 px gives 1016 ×
                            // 1125 / 1029 = 1110 px.
                            y = screenHeight - h + (screenWidth - DensityUtil.dp2px(32.0f)) * 1125 / 1029 + DensityUtil.dp2px(93.0f);
                        }

                        // Scrolls only forward: nothing moves if neither prompt has focus (y stays
                        // 0) or the view is already at or past the target.
                        if(y > 0 && scrollView.getScrollY() < y) {
                            scrollView.scrollTo(0, y);
                        }
                    }
                }
            });
        }

        // Asks the user cache to update its user info; onResume reads quota values from that same
        // cache.
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 更新额度
        if(UserCache.getInstance().isUserLogin() && !UserCache.getInstance().isVip()) {
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            // A missing UserInfo shows a quota of 0 rather than hiding the text.
            int creationQuota = userInfo != null ? userInfo.getTxt2ImageQuota() : 0;
            paintingQuotaText.setVisibility(View.VISIBLE);
            paintingQuotaText.setText(String.format(getString(R.string.remaining_num_format), creationQuota));

            creationQuota = userInfo != null ? userInfo.getCreationQuota() : 0;
            writingQuotaText.setVisibility(View.VISIBLE);
            writingQuotaText.setText(String.format(getString(R.string.remaining_num_format), creationQuota));
        } else {
            // Logged-out users and VIP users see no quota text.
            paintingQuotaText.setVisibility(View.GONE );
            writingQuotaText.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    public void onEvent(int code, Intent data) {
        super.onEvent(code, data);
        if(0 == code || 4 == code) {
            int currentPendingCode = LoginPendingManager.getInstance().getPendingCode();
            if(LoginPendingManager.PENDING_CODE_AI_CREATOR_RECORDS == currentPendingCode) {
                if(0 == code) {
                    AICreationRecordListActivity.start(this, 0);
                }
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
            }
        } else if(20 == code) {
            // For code 20, the VIP invite dialog is shown only while this activity is the top
            // activity, so events that arrive while another screen is in front do not open it
            // here.
            if(BaseApplication.getInstance().getTopActivity() == this) {
                VipInviteDialog.showInviteDialog(getSupportFragmentManager());
            }
        }
    }
}
