/*
 * Edits one text value for a caller waiting on a result. start packs the type, title, current
 * content, hint and length limit into the intent. onCreate uses them to set up either a single
 * text box or a two-box fixed-line phone form. Confirm returns the new value under EXTRA_CONTENT
 * with RESULT_OK, or RESULT_CANCELED when the value is empty or unchanged. For the phone type, the
 * value travels as a JSON object with areaCode and telephone in both directions.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Only types 0, 1, 3 and 4 are set up. Any other type leaves both input views as the layout
 * defines them.
 */
public class InfoEditActivity extends BaseFragmentActivity implements View.OnClickListener {
    // 普通文本输入
    private static final int TEXT_TYPE_DEFAULT = 0;

    // 数字输入
    private static final int TEXT_TYPE_NUMBER = 1;

    // 电话长途号码
    private static final int TEXT_TYPE_FIXED_PHONE = 4;

    // 大写字母输入
    private static final int TEXT_TYPE_CAPITAL = 3;

    private TextView mTitleTextView;
    private EditText mContentEditText;

    private LinearLayout mFixedPhoneLayout;
    private EditText mAreaCodeEditText;
    private EditText mPhoneEditText;

    private int mType = TEXT_TYPE_DEFAULT;
    private String mTitle;
    private String mContent;
    private String mContentHint;
    /**
     * Stays at -1 when the extra is absent. Any value of 0 or below adds no length filter.
     */
    private int mMaxLength;

    /**
     * Started for a result, so the caller receives the edited value in onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, int requestCode, int type, String title, String content, String contentHint, int maxLength) {
        Intent intent = new Intent(activity, InfoEditActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_CONTENT", content);
        intent.putExtra("EXTRA_CONTENT_HINT", contentHint);
        intent.putExtra("EXTRA_CONTENT_MAX_LENGTH", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_confirm == id) {
            String content = mContentEditText.getText().toString();
            // For the phone type the two boxes are merged into JSON and the single box is ignored.
            // For example, 0571 and 8888888 give {"areaCode":"0571","telephone":"8888888"}.
            if (TEXT_TYPE_FIXED_PHONE == mType) {
                JsonObject phoneJson = new JsonObject();
                phoneJson.addProperty("areaCode", mAreaCodeEditText.getText().toString());
                phoneJson.addProperty("telephone", mPhoneEditText.getText().toString());
                content = phoneJson.toString();
            }

            // The comparison is exact string equality. Phone JSON is never empty, so blank phone
            // fields still return RESULT_OK unless the JSON matches mContent character for
            // character.
            if (TextUtils.isEmpty(content) || TextUtils.equals(content, mContent)) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_CONTENT", content);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);

        mTitleTextView = findViewById(R.id.txt_title);
        mContentEditText = findViewById(R.id.et_string);
        mFixedPhoneLayout = findViewById(R.id.llayout_fixed_phone);
        mAreaCodeEditText = findViewById(R.id.et_area_code);
        mPhoneEditText = findViewById(R.id.et_phone_number);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        if (getIntent() != null) {
            mType = getIntent().getIntExtra("EXTRA_TYPE", TEXT_TYPE_DEFAULT);
            mTitle = getIntent().getStringExtra("EXTRA_TITLE");
            mContent = getIntent().getStringExtra("EXTRA_CONTENT");
            mContentHint = getIntent().getStringExtra("EXTRA_CONTENT_HINT");
            mMaxLength = getIntent().getIntExtra("EXTRA_CONTENT_MAX_LENGTH", -1);
        }

        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
        }

        // The three single-box types share this setup. TEXT_TYPE_DEFAULT keeps the input type from
        // the layout.
        if (TEXT_TYPE_DEFAULT == mType || TEXT_TYPE_NUMBER == mType || TEXT_TYPE_CAPITAL == mType) {
            mContentEditText.setVisibility(View.VISIBLE);
            mFixedPhoneLayout.setVisibility(View.GONE);

            // 输入类型
            if (TEXT_TYPE_NUMBER == mType) {
                mContentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (TEXT_TYPE_CAPITAL == mType) {
                mContentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }

            if (!TextUtils.isEmpty(mContent)) {
                mContentEditText.setText(mContent);
            }

            // The caller's hint is used when given, otherwise the generic input hint.
            mContentEditText.setHint(TextUtils.isEmpty(mContentHint) ? getString(R.string.input_hint) : mContentHint);

            // The filter replaces any filters already on the box and caps typed and pasted text at
            // mMaxLength characters.
            if (mMaxLength > 0) {
                mContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
            }
        } else if (TEXT_TYPE_FIXED_PHONE == mType) {
            mContentEditText.setVisibility(View.GONE);
            mFixedPhoneLayout.setVisibility(View.VISIBLE);
            // 固话拆成两个文本框，分别设置国内区号和固话号码
            if (!TextUtils.isEmpty(mContent)) {
                JsonObject phoneJson = new JsonParser().parse(mContent).getAsJsonObject();
                String areaCode;
                if (phoneJson.has("areaCode")) {
                    areaCode = phoneJson.get("areaCode").getAsString();
                    if (!TextUtils.isEmpty(areaCode)) {
                        mAreaCodeEditText.setText(areaCode);
                    }
                }
                String phone;
                if (phoneJson.has("telephone")) {
                    phone = phoneJson.get("telephone").getAsString();
                    if (!TextUtils.isEmpty(phone)) {
                        mPhoneEditText.setText(phone);
                    }
                }
            }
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
}
