/*
 * Single text-field editor for one personal-profile value, opened for a result. start sends the
 * request code and the old text. initData fills the field and uses the request code to pick the
 * line limit, the hint and, for code 2, the title. Tapping the title bar's right text returns the
 * typed text under "CONTENT_KEY" with RESULT_OK.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrebex.base.R;
import com.elrebex.base.ui.TitleBar;

public class EditPersonalDataActivity extends BaseFragmentActivity
{
    private TitleBar titleBar;
    private EditText contentEdit;

    @Override
    protected int getStatusBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * The text is returned as typed, even when it is empty or unchanged.
     */
    private void onConfirmClick(View view)
    {
        Intent intent = new Intent();
        intent.putExtra("CONTENT_KEY", contentEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews()
    {
        contentEdit = findViewById(R.id.etEdit);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTvRightText(getString(R.string.confirm));
        titleBar.setOnRightTextViewOnClickListener(this::onConfirmClick);
    }

    private void initData()
    {
        Intent intent = getIntent();
        if(null != intent)
        {
            // A missing request code reads as 0, the nickname mode; values other than 0 to 2 keep
            // the layout's own line limit and hint.
            int requestCode = intent.getIntExtra("requestCode", 0);
            String oldContent = intent.getStringExtra("oldContent");
            contentEdit.setText(oldContent);

            switch(requestCode) {
                case 0:
                    contentEdit.setMaxLines(1);
                    contentEdit.setHint(R.string.personal_edit_nick_name);
                    break;
                case 1:
                    contentEdit.setMaxLines(2);
                    contentEdit.setHint(R.string.personal_edit_introduce);
                    break;
                case 2:
                    contentEdit.setMaxLines(1);
                    contentEdit.setHint(R.string.personal_edit_invite_code);
                    titleBar.setTitle(R.string.invite_code);
                    break;
            }
        }
    }

    /**
     * The request code also goes into the extras, because a started activity cannot read the code
     * it was started with.
     */
    public static void start(Activity activity, int requestCode, String oldContent)
    {
        Intent intent = new Intent(activity, EditPersonalDataActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("oldContent", oldContent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_data);
        // initViews must run first, since initData writes into contentEdit and titleBar.
        initViews();
        initData();
    }
}
