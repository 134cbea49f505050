/*
 * Shows the user's cached business details as rows, lets the user edit each row, and uploads each
 * change on its own. Rows are filled from UserCache in showBusinessInfo. Tapping a row opens
 * InfoEditActivity or PhotoPickerActivity with a request code, and onActivityResult maps that code
 * to one argument slot of ApiManager.submitBrandInfo. Picked images are rotated, shrunk and sent
 * to PhotoCropActivity2 before upload. A successful upload asks UserCache to update, and the rows
 * are redrawn from the cache when onRouteResult receives code 8888.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.user.UserCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pinma.poster.R;

import rx.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusinessialDataActivity extends BaseFragmentActivity {

    /**
     * One key serves two jobs: it carries the row-visibility array into this screen, and
     * onActivityResult reads the photo picker's returned tag ("LOGO" or "QRCODE") under the same
     * key.
     */
    private static final String EXTRA_DATAS = "EXTRA_DATAS";

    /**
     * Passes no visibility array, so every row keeps the visibility set in the layout.
     */
    public static void launch(Context context) {
        startWithDatas(context, null);
    }

    /**
     * @param datas 12位：品牌名 商家名 LOGO 二维码 联系人 地址 手机 固定电话 邮箱 微信 QQ 网址（0-不显示 1-显示）可选
     */
    public static void startWithDatas(Context context, int[] datas) {
        Intent starter = new Intent(context, BusinessialDataActivity.class);
        // An array of any other length is dropped without notice, and the screen then shows the
        // layout defaults; onCreate checks the length again before using it.
        if(datas != null && 12 == datas.length) {
            starter.putExtra(EXTRA_DATAS, datas);
        }
        context.startActivity(starter);
    }

    /**
     * Same extras as startWithDatas, but the caller gets a result. Both back paths set RESULT_OK,
     * so the caller sees RESULT_OK whenever the user leaves with back.
     */
    public static void startForResult(Activity activity, int requestCode, int[] datas) {
        Intent starter = new Intent(activity, BusinessialDataActivity.class);
        if(datas != null && 12 == datas.length) {
            starter.putExtra(EXTRA_DATAS, datas);
        }
        activity.startActivityForResult(starter, requestCode);
    }

    @BindView(R.id.llayout_brandname) LinearLayout mBrandNameLayout;
    @BindView(R.id.llayout_merchantname) LinearLayout mMerchantNameLayout;
    @BindView(R.id.llayout_logo) LinearLayout mLogoLayout;
    @BindView(R.id.llayout_qrcode) LinearLayout mQRCodeLayout;
    @BindView(R.id.llayout_contact_person) LinearLayout mContactPersonLayout;
    @BindView(R.id.llayout_contact_address) LinearLayout mContactAddressLayout;
    @BindView(R.id.llayout_mobile_phone) LinearLayout mMobilePhoneLayout;
    @BindView(R.id.llayout_fixed_phone) LinearLayout mFixedPhoneLayout;
    @BindView(R.id.llayout_email) LinearLayout mEmailLayout;
    @BindView(R.id.llayout_wechat) LinearLayout mWechatLayout;
    @BindView(R.id.llayout_qq) LinearLayout mQQLayout;
    @BindView(R.id.llayout_website) LinearLayout mWebsiteLayout;
    @BindView(R.id.txt_brandname) TextView mBrandNameTxtView;
    @BindView(R.id.txt_merchantname) TextView mMerchantNameTxtView;
    @BindView(R.id.imgv_logo) ImageView mLogoImgView;
    @BindView(R.id.imgv_qrcode) ImageView mQRCodeImgView;
    @BindView(R.id.txt_contact_name) TextView mContactNameTxtView;
    @BindView(R.id.txt_contact_address) TextView mContactAddressTxtView;
    @BindView(R.id.txt_mobile_phone) TextView mMobilePhoneTxtView;
    @BindView(R.id.txt_fixed_phone) TextView mFixedPhoneTxtView;
    @BindView(R.id.txt_email) TextView mEmailTxtView;
    @BindView(R.id.txt_wechat) TextView mWechatTxtView;
    @BindView(R.id.txt_qq) TextView mQQTxtView;
    @BindView(R.id.txt_website) TextView mWebsiteTxtView;
    /**
     * Filled once in onCreate from the text the layout gives each of the ten text rows, before any
     * real value is written over it. showPlaceholder restores from it. The logo and QR code rows
     * have no entry.
     */
    private final Map<TextView, CharSequence> mPlaceholderTexts = new HashMap<>();
    /**
     * Colour of the email row as inflated, used as the placeholder colour for every text row. Real
     * values use the fixed grey instead.
     */
    private int mPlaceholderColor;

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessial_data);
        ButterKnife.bind(this);
        // Must run before showBusinessInfo. Once a row holds a real value, its original
        // placeholder text would be lost.
        for (TextView textView : new TextView[]{mBrandNameTxtView, mMerchantNameTxtView, mContactNameTxtView, mContactAddressTxtView,
                mMobilePhoneTxtView, mFixedPhoneTxtView, mEmailTxtView, mWechatTxtView, mQQTxtView, mWebsiteTxtView}) {
            mPlaceholderTexts.put(textView, textView.getText());
        }
        // Also read before showBusinessInfo changes any colour, so it is the layout colour and not
        // the grey.
        mPlaceholderColor = mEmailTxtView.getCurrentTextColor();
        int[] datas = null;
        if(getIntent() != null) {
            datas = getIntent().getIntArrayExtra(EXTRA_DATAS);
            if(datas != null && 12 == datas.length) {
                // A value above 0 shows a row; 0 or a negative value hides it. For example, an
                // array with 0 only at index 2 hides just the logo row. Index order follows the
                // rows on screen, from brand name through website.
                mBrandNameLayout.setVisibility(datas[0] > 0 ? View.VISIBLE : View.GONE);
                mMerchantNameLayout.setVisibility(datas[1] > 0 ? View.VISIBLE : View.GONE);
                mLogoLayout.setVisibility(datas[2] > 0 ? View.VISIBLE : View.GONE);
                mQRCodeLayout.setVisibility(datas[3] > 0 ? View.VISIBLE : View.GONE);
                mContactPersonLayout.setVisibility(datas[4] > 0 ? View.VISIBLE : View.GONE);
                mContactAddressLayout.setVisibility(datas[5] > 0 ? View.VISIBLE : View.GONE);
                mMobilePhoneLayout.setVisibility(datas[6] > 0 ? View.VISIBLE : View.GONE);
                mFixedPhoneLayout.setVisibility(datas[7] > 0 ? View.VISIBLE : View.GONE);
                mEmailLayout.setVisibility(datas[8] > 0 ? View.VISIBLE : View.GONE);
                mWechatLayout.setVisibility(datas[9] > 0 ? View.VISIBLE : View.GONE);
                mQQLayout.setVisibility(datas[10] > 0 ? View.VISIBLE : View.GONE);
                mWebsiteLayout.setVisibility(datas[11] > 0 ? View.VISIBLE : View.GONE);
            }
        }
        // Draws from whatever the cache holds now. The update call below does not redraw by
        // itself; the rows refresh when onRouteResult gets code 8888.
        showBusinessInfo();
        UserCache.getInstance().updateBusinessialInfo();
    }

    private void showBusinessInfo() {
        UserBusinessInfo userBusinessInfo = UserCache.getInstance().getBusinessInfo();
        // With no cached info, every row keeps its layout text, which is the placeholder.
        if(userBusinessInfo == null) return;
        // Each text row follows one pattern: a non-empty value is shown in grey, and an empty or
        // null value falls back to the saved placeholder text and colour.
        if(!TextUtils.isEmpty(userBusinessInfo.brand)) {
            mBrandNameTxtView.setText(userBusinessInfo.brand);
            mBrandNameTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mBrandNameTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.company)) {
            mMerchantNameTxtView.setText(userBusinessInfo.company);
            mMerchantNameTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mMerchantNameTxtView);
        }
        // The image rows have no placeholder branch. An empty URL leaves the image view as it was,
        // including any image loaded earlier.
        if(!TextUtils.isEmpty(userBusinessInfo.logo)) {
            Glide.with(this)
                    .load(userBusinessInfo.logo)
                    .into(mLogoImgView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.qrcode)) {
            Glide.with(this)
                    .load(userBusinessInfo.qrcode)
                    .into(mQRCodeImgView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.personName)) {
            mContactNameTxtView.setText(userBusinessInfo.personName);
            mContactNameTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mContactNameTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.address)) {
            mContactAddressTxtView.setText(userBusinessInfo.address);
            mContactAddressTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mContactAddressTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.mobile)) {
            mMobilePhoneTxtView.setText(userBusinessInfo.mobile);
            mMobilePhoneTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mMobilePhoneTxtView);
        }
        // Area code and number are joined with a dash. "0755" and "12345678" give "0755-12345678";
        // an area code alone gives "0755-"; a number alone gives just the number. The placeholder
        // is used only when both are empty.
        if(!TextUtils.isEmpty(userBusinessInfo.areaCode) || !TextUtils.isEmpty(userBusinessInfo.telephone)) {
            String fixedPhone = "";
            if(!TextUtils.isEmpty(userBusinessInfo.areaCode)) {
                fixedPhone += userBusinessInfo.areaCode;
                fixedPhone += "-";
            }
            if(!TextUtils.isEmpty(userBusinessInfo.telephone)) {
                fixedPhone += userBusinessInfo.telephone;
            }
            mFixedPhoneTxtView.setText(fixedPhone);
            mFixedPhoneTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mFixedPhoneTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.email)) {
            mEmailTxtView.setText(userBusinessInfo.email);
            mEmailTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mEmailTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.wechat)) {
            mWechatTxtView.setText(userBusinessInfo.wechat);
            mWechatTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mWechatTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.qq)) {
            mQQTxtView.setText(userBusinessInfo.qq);
            mQQTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mQQTxtView);
        }
        if(!TextUtils.isEmpty(userBusinessInfo.website)) {
            mWebsiteTxtView.setText(userBusinessInfo.website);
            mWebsiteTxtView.setTextColor(Color.parseColor("#686868"));
        } else {
            showPlaceholder(mWebsiteTxtView);
        }
    }

    /**
     * Returns the row to its state before any value was written, using the text and colour saved
     * in onCreate.
     */
    private void showPlaceholder(TextView textView) {
        textView.setText(mPlaceholderTexts.get(textView));
        textView.setTextColor(mPlaceholderColor);
    }

    @Override
    public void onRouteResult(int code, Intent intent) {
        super.onRouteResult(code, intent);
        // Only this code triggers a redraw from the cache; any other code is passed to the base
        // class and nothing more.
        if(code == 8888) {
            showBusinessInfo();
        }
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        // Mirrors onBackPressed so both exits hand RESULT_OK to a caller that used startForResult.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @OnClick(R.id.llayout_brandname)
    public void onBrandNameClick() {
        String title = getString(R.string.brand_name);
        // When the cache holds no info, an empty string is sent as the current value. Otherwise
        // the field is passed as stored.
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().brand : "";
        // The hint is formatted from the title, the limit and a unit string. The same limit, 8
        // here, is also passed as the last argument. Request code 5001 is matched in
        // onActivityResult to the brand slot.
        String hint = String.format(getString(R.string.input_hint_format), title, 8, getString(R.string.chinese_character));
        InfoEditActivity.start(this, 5001, 0, title, content, hint, 8);
    }

    @OnClick(R.id.llayout_merchantname)
    public void onMerchantNameClick() {
        String title = getString(R.string.merchant_name);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().company : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 15, getString(R.string.chinese_character));
        InfoEditActivity.start(this, 5002, 0, title, content, hint, 15);
    }

    @OnClick(R.id.llayout_logo)
    public void onLogoClick() {
        // Logo and QR code share request code 3007. The tag given here is what onActivityResult
        // reads back to pick crop code 5011 or 5012.
        PhotoPickerActivity.launchForResultDefaultCamera(this, 3007, false, 0, "LOGO");
    }

    @OnClick(R.id.llayout_qrcode)
    public void onQRCodeClick() {
        PhotoPickerActivity.launchForResultDefaultCamera(this, 3007, false, 0, "QRCODE");
    }

    @OnClick(R.id.llayout_contact_person)
    public void onContactPersonClick() {
        String title = getString(R.string.contact_person);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().personName : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 6, getString(R.string.chinese_character));
        InfoEditActivity.start(this, 5003, 0, title, content, hint, 6);
    }

    @OnClick(R.id.llayout_contact_address)
    public void onContactAddressClick() {
        String title = getString(R.string.contact_address);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().address : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 30, getString(R.string.chinese_character));
        InfoEditActivity.start(this, 5004, 0, title, content, hint, 30);
    }

    @OnClick(R.id.llayout_mobile_phone)
    public void onMobilePhoneClick() {
        String title = getString(R.string.mobile_phone);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().mobile : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 11, getString(R.string.number));
        InfoEditActivity.start(this, 5005, 1, title, content, hint, 11);
    }

    @OnClick(R.id.llayout_fixed_phone)
    public void onFixedPhoneClick() {
        String title = getString(R.string.fixed_phone);
        // Stays empty when there is no cached info. Otherwise it holds a JSON object with both
        // keys, using empty strings for missing parts.
        String content = "";
        if(UserCache.getInstance().getBusinessInfo() != null) {
            String areaCode = UserCache.getInstance().getBusinessInfo().areaCode;
            String telephone = UserCache.getInstance().getBusinessInfo().telephone;
            // 区号和号码以JSON形式传给编辑页
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("areaCode", TextUtils.isEmpty(areaCode) ? "" : areaCode);
            jsonObject.addProperty("telephone", TextUtils.isEmpty(telephone) ? "" : telephone);
            content = jsonObject.toString();
        }
        // Unlike the other rows, no hint or limit is passed: an empty hint and -1. The reply for
        // 5006 is parsed as JSON in onActivityResult.
        InfoEditActivity.start(this, 5006, 4, title, content, "", -1);
    }

    @OnClick(R.id.llayout_email)
    public void onEmailClick() {
        String title = "E-mail";
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().email : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 30, getString(R.string.character));
        InfoEditActivity.start(this, 5008, 3, title, content, hint, 30);
    }

    @OnClick(R.id.llayout_wechat)
    public void onWechatClick() {
        String title = getString(R.string.wechat);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().wechat : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 20, getString(R.string.character));
        InfoEditActivity.start(this, 5009, 3, title, content, hint, 20);
    }

    @OnClick(R.id.llayout_qq)
    public void onQQClick() {
        String title = getString(R.string.qq);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().qq : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 20, getString(R.string.character));
        InfoEditActivity.start(this, 5010, 3, title, content, hint, 20);
    }

    @OnClick(R.id.llayout_website)
    public void onWebsiteClick() {
        String title = getString(R.string.website);
        String content = UserCache.getInstance().getBusinessInfo() != null ? UserCache.getInstance().getBusinessInfo().website : "";
        String hint = String.format(getString(R.string.input_hint_format), title, 30, getString(R.string.character));
        // Website uses 5007 and email uses 5008, matching their order in the submitBrandInfo slots
        // rather than their order on screen.
        InfoEditActivity.start(this, 5007, 3, title, content, hint, 30);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled edit or pick, are ignored, so
        // nothing is uploaded.
        if(Activity.RESULT_OK == resultCode) {
            // Stays null when no branch builds a request. The 3007 branch never sets it, because
            // it only hands the image on to cropping.
            Observable<BaseResponse> observable = null;
            // Set only in the image branches. It is the file deleted once the upload finishes, so
            // it stays empty for text edits.
            String filePath = "";
            if(3007 == requestCode) {
                ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
                String from = data.getStringExtra(EXTRA_DATAS);
                // Only the first picked path is used.
                filePath = pathList != null && !pathList.isEmpty() ? pathList.get(0) : "";
                // A missing file shows a toast and stops. A file that cannot be decoded stops
                // silently at the null check below.
                if(TextUtils.isEmpty(filePath) || !FileUtils.exists(filePath)) {
                    ToastHelper.showToastResId(R.string.image_not_exist);
                    return;
                }
                // Decodes at full size first. The matrix below then rotates and shrinks it in one
                // createBitmap pass.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if(bitmap == null) {
                    return;
                }
                Matrix matrix = new Matrix();
                // The EXIF rotation is applied first, so the scale below acts on the already
                // rotated image.
                int rotation = BitmapUtils.getExifRotation(filePath);
                if(rotation != 0){
                    matrix.postRotate(rotation);
                }
                // 最长边不超过1024
                if(bitmap.getWidth() > 1024.0F || bitmap.getHeight() > 1024.0F) {
                    // Scales by the smaller ratio so the longer side becomes 1024 and the aspect
                    // ratio is kept. For example, 4000x3000 gives min(0.256, 0.341) = 0.256, so
                    // the image becomes 1024x768.
                    float scale = Math.min(1024.0F / (float)bitmap.getWidth(), 1024.0F / (float)bitmap.getHeight());
                    matrix.postScale(scale, scale);
                }
                // Width and height are the source size; the matrix produces the rotated, scaled
                // result, with filtering on.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The longer side of the result is passed as both target sizes to
                // BitmapUtils.scaleBitmap.
                int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
                bitmap = BitmapUtils.scaleBitmap(bitmap, size, size);
                // The tag picks the crop request code; both crops ask for 512x512. Any other tag
                // starts no crop.
                if(TextUtils.equals(from, "LOGO")) {
                    PhotoCropActivity2.start(this, 5011, bitmap, 512, 512);
                } else if(TextUtils.equals(from, "QRCODE")) {
                    PhotoCropActivity2.start(this, 5012, bitmap, 512, 512);
                }

            } else if(5011 == requestCode || 5012 == requestCode) {
                // The cropped file path comes back under this extra. If the file is missing,
                // nothing is uploaded.
                filePath = data.getStringExtra("EXTRA_IMAGE_URL");
                if(TextUtils.isEmpty(filePath) || !FileUtils.exists(filePath)) {
                    return;
                }
                if(5011 == requestCode) {
                    // The logo path fills slot 3 and the QR code path fills slot 4; every other
                    // slot is null.
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, filePath, null, null, null, null, null, null, null, null, null, null);
                } else {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, filePath, null, null, null, null, null, null, null, null, null);
                }
            } else {
                // Every remaining code is treated as a text edit. A null content ends without any
                // upload, while an empty string is still sent.
                String content = data.getStringExtra("EXTRA_CONTENT");
                if(content == null) return;
                if(5001 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(content, null, null, null, null, null, null, null, null, null, null, null, null);
                } else if(5002 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, content, null, null, null, null, null, null, null, null, null, null, null);
                } else if(5003 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, content, null, null, null, null, null, null, null, null);
                } else if(5004 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, content, null, null, null, null, null, null, null);
                } else if(5005 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, null, content, null, null, null, null, null, null);
                } else if(5006 == requestCode) {
                    String areacode = null;
                    String telephone = null;
                    // Expects the JSON object built in onFixedPhoneClick. A missing key leaves
                    // that part null, so its slot is sent as null.
                    JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                    if(jsonObject.has("areaCode")) {
                        areacode = jsonObject.get("areaCode").getAsString();
                    }
                    if(jsonObject.has("telephone")) {
                        telephone = jsonObject.get("telephone").getAsString();
                    }
                    // Slot order of submitBrandInfo as used here: brand, company, logo, qrcode,
                    // contact person, address, mobile, area code, telephone, website, email,
                    // wechat, qq. Website comes before email, unlike the screen order. Each call
                    // fills one slot and leaves the rest null.
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, null, null, areacode, telephone, null, null, null, null);
                } else if(5007 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, null, null, null, null, content, null, null, null);
                } else if(5008 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, null, null, null, null, null, content, null, null);
                } else if(5009 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, null, null, null, null, null, null, content, null);
                } else if(5010 == requestCode) {
                    observable = ApiManager.getInstance().submitBrandInfo(null, null, null, null, null, null, null, null, null, null, null, null, content);
                }
            }
            // Starts the request only when a branch built one. The progress dialog stays up until
            // the upload completes or fails.
            if(observable != null) {
                ProgressDialogUtils.show(this, getString(R.string.saving), 1);
                // Captured as final so the subscriber can delete the same temporary image on
                // either outcome.
                final String finalFilePath = filePath;
                observable.subscribe(new ResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        ProgressDialogUtils.dismiss();
                        // An empty path means a text edit, so there is no file to delete.
                        if(!TextUtils.isEmpty(finalFilePath)) {
                            FileUtils.deleteFile(finalFilePath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProgressDialogUtils.dismiss();
                        // The cropped file is removed on failure too, so a failed upload must be
                        // redone from a new pick.
                        if(!TextUtils.isEmpty(finalFilePath)) {
                            FileUtils.deleteFile(finalFilePath);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        // Only a non-null, successful response asks the cache to update. Failed
                        // responses leave the cache and the rows unchanged.
                        if(baseResponse != null && baseResponse.isSucceed()) {
                            UserCache.getInstance().updateBusinessialInfo();
                        }
                    }
                });
            }
        }
    }

}
