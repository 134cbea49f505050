/*
 * Opens a single-field text editor prefilled with an existing value and returns the edited text to
 * the activity that started it. A caller uses start, which passes the request code and old text as
 * extras and launches for a result. On creation the layout is inflated, the views are looked up,
 * and the request code then sets the line limit, hint and sometimes the title. Confirming puts the
 * text under "CONTENT_KEY" with RESULT_OK and closes the screen.
 */
package com.dalnevel.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalnevel.poster.ui.TitleBar;
import com.pinma.poster.R;

public class EditPersonalDataActivity extends BaseFragmentActivity {
    private EditText etEdit;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_data);
        initViews();
        bindIntentData();
    }


    /**
     * Runs after initViews because it writes to etEdit and titleBar. A missing "requestCode" extra
     * reads as 0, so the nickname setup is applied. A missing "oldContent" extra gives null and
     * leaves the field empty.
     */
    private void bindIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            int requestCode = intent.getIntExtra("requestCode", 0);
            String oldContent = intent.getStringExtra("oldContent");
            etEdit.setText(oldContent);
            // Codes other than 0, 1 and 2 match no case, so the field keeps the layout's line
            // limit and hint.
            switch (requestCode) {
                case 0: {//昵称
                    etEdit.setMaxLines(1);
                    etEdit.setHint(R.string.personal_edit_nick_name);
                    break;
                }
                case 1: {//个性签名
                    etEdit.setMaxLines(2);
                    etEdit.setHint(R.string.personal_edit_introduce);
                    break;
                }
                case 2: {//邀请码
                    etEdit.setMaxLines(1);
                    etEdit.setHint(R.string.personal_edit_invite_code);
                    titleBar.setTitle(R.string.invite_code);
                    break;
                }
            }
        }
    }

    private void initViews() {
        etEdit = findViewById(R.id.etEdit);
        titleBar = findViewById(R.id.titleBar);
        // The right-hand text of the title bar serves as the confirm button, and tapping it runs
        // onConfirmClick.
        titleBar.setTvRightText(getString(R.string.confirm));
        titleBar.setOnRightTextViewOnClickListener(this::onConfirmClick);
    }

    /**
     * Sends back whatever the field holds, including an empty string. The caller must read it
     * under the same "CONTENT_KEY" name.
     */
    private void onConfirmClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("CONTENT_KEY", etEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    public static void start(Activity activity, int requestCode, String oldContent) {
        Intent intent = new Intent(activity, EditPersonalDataActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("oldContent", oldContent);
        // The same number goes in as the extra that bindIntentData reads and as the result request
        // code, so the caller can tell edits apart in onActivityResult. For example, starting with
        // 1 edits a two-line field, and the result arrives with requestCode 1.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }
}
