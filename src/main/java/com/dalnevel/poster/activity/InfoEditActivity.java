/*
 * Lets the user edit one value and hands it back to the caller. startForResult packs the type,
 * title, current content, hint and length limit into an Intent. onCreate reads them back and shows
 * either a single text field or an area-code plus number pair, and onConfirmClick returns the
 * edited text as EXTRA_CONTENT. For the fixed-phone type the value travels both ways as JSON
 * object text with areaCode and telephone keys.
 */
package com.dalnevel.poster.activity;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pinma.poster.R;

public class InfoEditActivity extends BaseFragmentActivity {

    public static final String EXTRA_TYPE              = "EXTRA_TYPE";
    public static final String EXTRA_TITLE             = "EXTRA_TITLE";
    public static final String EXTRA_CONTENT           = "EXTRA_CONTENT";
    public static final String EXTRA_CONTENT_HINT      = "EXTRA_CONTENT_HINT";
    public static final String EXTRA_CONTENT_MAX_LENGTH = "EXTRA_CONTENT_MAX_LENGTH";

    /**
     * Type codes pick the editor form: TYPE_STRING, TYPE_NUMBER and TYPE_UPPERCASE share the
     * single text field and differ only in keyboard, while TYPE_FIXED_PHONE uses the two-field
     * layout.
     */
    public static final int TYPE_STRING       = 0;
    public static final int TYPE_NUMBER       = 1;
    public static final int TYPE_UPPERCASE    = 3;
    public static final int TYPE_FIXED_PHONE  = 4;

    private int    type = TYPE_STRING;
    private String title;
    private String content;
    private String contentHint;
    /**
     * Length limit for the single text field; it stays -1 when the extra is absent, and any value
     * of zero or less applies no limit.
     */
    private int    maxLength;

    @BindView(R.id.txt_title)               TextView  mTitleTxtView;
    @BindView(R.id.et_string)               EditText  mStringEditText;
    @BindView(R.id.llayout_fixed_phone)     LinearLayout mFixedPhoneLayout;
    @BindView(R.id.et_area_code)            EditText mAreaCodeEditText;
    @BindView(R.id.et_phone_number)         EditText mPhoneNumberEditText;

    /**
     * The caller gets the edited value in onActivityResult under EXTRA_CONTENT with the same
     * requestCode, and only when the user confirmed a changed, non-empty value.
     */
    public static void startForResult(Activity activity
            , int requestCode, int type, String title, String content, String contentHint, int maxLength) {
        Intent intent = new Intent(activity, InfoEditActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_CONTENT_HINT, contentHint);
        intent.putExtra(EXTRA_CONTENT_MAX_LENGTH, maxLength);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int      getStatusBarColor () {
        return Color.WHITE;
    }

    @Override
    protected boolean  isImmersiveStatusBar() { return true; }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);

        // Must run before the view fields are touched below, otherwise they are still null.
        ButterKnife.bind(this);

        if (null != getIntent()) {
            type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_STRING);
            title = getIntent().getStringExtra(EXTRA_TITLE);
            content = getIntent().getStringExtra(EXTRA_CONTENT);
            contentHint = getIntent().getStringExtra(EXTRA_CONTENT_HINT);
            maxLength = getIntent().getIntExtra(EXTRA_CONTENT_MAX_LENGTH, -1);
        }

        if (!TextUtils.isEmpty(title)) {
            mTitleTxtView.setText(title);
        }

        // A type outside the four codes matches neither branch, so both views stay as the layout
        // declares them and nothing is prefilled.
        if (TYPE_STRING == type || TYPE_NUMBER == type || TYPE_UPPERCASE == type) {
            mStringEditText.setVisibility(View.VISIBLE);
            mFixedPhoneLayout.setVisibility(View.GONE);

            if (TYPE_NUMBER == type) {
                mStringEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (TYPE_UPPERCASE == type) {
                mStringEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            }

            if (!TextUtils.isEmpty(content)) {
                mStringEditText.setText(content);
            }

            // Falls back to the shared input_hint string when no hint was passed or it is empty.
            mStringEditText.setHint(TextUtils.isEmpty(contentHint) ? getString(R.string.input_hint) : contentHint);

            // For example maxLength 20 installs a LengthFilter that stops input at 20 characters;
            // setFilters replaces any filters the layout had set.
            if (0 < maxLength) {
                mStringEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        } else if (TYPE_FIXED_PHONE == type) {
            mStringEditText.setVisibility(View.GONE);
            mFixedPhoneLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(content)) {
                JsonParser parser = new JsonParser();
                // content must be JSON object text, for example
                // {"areaCode":"0755","telephone":"12345678"} fills both fields, while a missing or
                // empty key leaves that field blank.
                JsonObject object = parser.parse(content).getAsJsonObject();

                if (object.has("areaCode")) {
                    String areaCode = object.get("areaCode").getAsString();
                    if (!TextUtils.isEmpty(areaCode)) {
                        mAreaCodeEditText.setText(areaCode);
                    }
                }

                if (object.has("telephone")) {
                    String telephone = object.get("telephone").getAsString();
                    if (!TextUtils.isEmpty(telephone)) {
                        mPhoneNumberEditText.setText(telephone);
                    }
                }
            }
        }
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.txt_confirm)
    public void onConfirmClick() {
        // Read up front so the text types need no branch; the fixed-phone case overwrites it
        // below.
        String finalString = mStringEditText.getText().toString();

        if (TYPE_FIXED_PHONE == type) {
            JsonObject object = new JsonObject();
            object.addProperty("areaCode",  mAreaCodeEditText.getText().toString());
            object.addProperty("telephone", mPhoneNumberEditText.getText().toString());
            // Yields non-empty JSON even when both fields are blank, e.g.
            // {"areaCode":"","telephone":""}, so for this type only the equality check below can
            // cancel.
            finalString = object.toString();
        }

        // Exact text comparison: an empty or unchanged entry reports RESULT_CANCELED with no data.
        // For the fixed-phone type, an unchanged value counts as equal only if the passed content
        // has the same key order and spacing as the JSON built above.
        if (TextUtils.isEmpty(finalString) || TextUtils.equals(finalString, content)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CONTENT, finalString);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
