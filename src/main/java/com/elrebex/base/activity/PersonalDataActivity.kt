/*
 * Lets the signed-in user edit their profile and send the changes to the server. The screen first
 * fills its views from the cached user info. The avatar goes through a photo picker and then a
 * crop screen. The nickname and introduction come back from an edit screen, the age comes from a
 * date dialog, and the sex from an option popup. Each change is kept in a nullable field and
 * enables the title bar's confirm button. Confirm builds one multipart form from the fields that
 * are set and enqueues it. A matching success response refreshes the cache and closes the screen.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.elrebex.base.R
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.glide.GlideOptions
import com.elrebex.base.util.DateTimeUtil
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.FileUtils
import com.elrebex.base.util.ToastHelper
import com.elrebex.base.ui.TitleBar
import com.elrebex.base.ui.popupWindow.OptionPopup
import com.elrebex.base.ui.widget.DatePicker
import com.elrebex.base.user.UserCache
import com.bumptech.glide.Glide

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

import java.io.File

/**
 * Implements the request callback so the update call's result comes back to onResponse and
 * onFailure, and handles clicks on the row containers through the single onClick.
 */
class PersonalDataActivity : BaseFragmentActivity(), View.OnClickListener, RequestHelper.RequestCallback {

    /**
     * Set only after the crop screen returns an existing file; null means the avatar part is left
     * out of the upload.
     */
    private var avatarFile: File? = null
    /**
     * Seeded from the cached user name, so the upload normally includes userName even when only
     * another field changed.
     */
    private var nickName: String? = null
    private var sex: Int? = null    // 0: 男, 1: 女
    /**
     * Stays null until the date dialog is confirmed, so an untouched age is not sent.
     */
    private var age: Int? = null
    private var introduce: String? = null
    private var datePickerDialog: Dialog? = null
    /**
     * Holds the enqueued update call so the callbacks can ignore responses that belong to other
     * calls.
     */
    private var requestCall: Call<*>? = null
    /**
     * These lazy lookups run on first access, which must come after setContentView in onCreate or
     * they return null.
     */
    private val titleBar by lazy { findViewById<TitleBar>(R.id.titleBar) }
    private val conAvatar by lazy { findViewById<View>(R.id.conAvatar) }
    private val ivAvatar by lazy { findViewById<ImageView>(R.id.ivAvatar) }
    private val conNickName by lazy { findViewById<View>(R.id.conNickName) }
    private val tvNickName by lazy { findViewById<TextView>(R.id.tvNickName) }
    private val conSex by lazy { findViewById<View>(R.id.conSex) }
    private val tvSex by lazy { findViewById<TextView>(R.id.tvSex) }
    private val conAge by lazy { findViewById<View>(R.id.conAge) }
    private val tvAge by lazy { findViewById<TextView>(R.id.tvAge) }
    private val conIntroduce by lazy { findViewById<View>(R.id.conIntroduce) }
    private val tvIntroduce by lazy { findViewById<TextView>(R.id.tvIntroduce) }
    private val tvUserId by lazy { findViewById<TextView>(R.id.tvUserId) }

    /**
     * Request code for the crop screen. It must differ from the picker's 3007 and from the edit
     * codes 0 and 1 that onActivityResult branches on.
     */
    private var cropRequestCode = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_data)
        // Listeners are wired first, which leaves the confirm button disabled until the user makes
        // a change.
        initListeners()
        showUserInfo()
    }

    private fun showUserInfo() {
        val userInfo = UserCache.getInstance().userInfo
        if (userInfo != null) {
            Glide.with(ivAvatar).load(userInfo.userImg).apply(GlideOptions.avatarOptions()).into(ivAvatar)
            tvNickName.text = userInfo.userName
            nickName = userInfo.userName
            // Any sex value other than 0 is shown as female.
            tvSex.text = if (userInfo.sex == 0) {
                getString(R.string.male)
            } else {
                getString(R.string.female)
            }

            tvAge.text = userInfo.userAge.toString()
            tvIntroduce.text = userInfo.userDesc
            tvUserId.text = userInfo.userId.toString()
        }
    }

    private fun initListeners() {
        titleBar.setOnBackBtnClickListener(object : TitleBar.BackClickListener {
            override fun onBackClick() {
                finish()
            }
        })
        titleBar.setTvRightText(getString(R.string.confirm))
        titleBar.setTvRightEnable(false)
        titleBar.setOnRightTextViewOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                uploadUserInfo()
            }
        })

        conAvatar.setOnClickListener(this)
        conNickName.setOnClickListener(this)
        conIntroduce.setOnClickListener(this)
        conSex.setOnClickListener(this)
        conAge.setOnClickListener(this)
    }

    /**
     * Shows the dialog, then sets its width to the screen width minus twice dp2px(15f). For
     * example, with a 1080-wide screen and dp2px giving 45, the width is 1080 - 90 = 990. The
     * window attributes are set after show.
     */
    private fun showDatePicker() {
        createDatePickerDialog()
        datePickerDialog?.show()
        val window = datePickerDialog!!.window
        val attributes = window!!.attributes
        attributes.width = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(15f) * 2
        window.attributes = attributes
    }

    private fun createDatePickerDialog() {
        // The dialog is built once and reused, so reopening it keeps the last selected date.
        if (datePickerDialog == null) {
            val view = View.inflate(this, R.layout.dialog_times, null)
            val datePicker = view.findViewById<DatePicker>(R.id.datepicker)
            datePicker.setDate(1990, 0, 1)
            // 使用当前的时间设置最大时间
            datePicker.maxDate = System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L
            view.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { datePickerDialog?.dismiss() }
            view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
                datePickerDialog?.dismiss()
                val builder = StringBuilder()
                // Builds a year-month-day string from the picker for DateTimeUtil.parse; the month
                // is used exactly as the picker returns it.
                builder.append(datePicker.year).append("-").append(datePicker.month).append("-")
                        .append(datePicker.dayOfMonth)
                try {
                    val date = DateTimeUtil.parse(builder.toString())
                    val age = DateTimeUtil.getAge(date)
                    tvAge.text = "$age"
                    this@PersonalDataActivity.age = age
                } catch (e: Exception) {
                    e.printStackTrace()
                    tvAge.text = 0.toString()
                    age = 0
                }
                // Runs on both the success and failure paths, so confirming the dialog always
                // allows saving.
                titleBar.setTvRightEnable(true)
            }
            datePickerDialog = Dialog(this, R.style.dialog)
            datePickerDialog!!.setCanceledOnTouchOutside(false)
            datePickerDialog!!.setContentView(view)
        }
    }

    /**
     * Adds only the parts whose fields are set. For example, if only the age was picked as 34 and
     * the cache had a nickname, the form holds userName and userAge=34. The sex and introduction
     * parts are omitted.
     */
    private fun uploadUserInfo() {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        if (avatarFile != null) {
            builder.addFormDataPart("file", "desgins", RequestBody.create(MultipartBody.FORM, avatarFile!!))
        }
        // An empty nickname is skipped rather than sent.
        if (!TextUtils.isEmpty(nickName)) {
            builder.addFormDataPart("userName", nickName!!)
        }
        if (sex != null) {
            builder.addFormDataPart("sex", sex.toString() + "")
        }
        if (age != null) {
            builder.addFormDataPart("userAge", age.toString() + "")
        }
        if (introduce != null) {
            builder.addFormDataPart("userDesc", introduce!!)
        }
        val body = builder.build()
        requestCall = ApiManager.getInstance().apiService.updateUserInfo(body)
        // The call is stored before enqueueing so the callbacks can recognise it by identity.
        RequestHelper.enqueue(requestCall, this, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored entirely.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (3007 == requestCode) {
                // 单图
                val list = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST")
                // Only the first path in the returned list is used; a missing or empty list
                // becomes an empty path and triggers the toast below.
                val imgPath = if (list == null || list.isEmpty()) "" else list[0]
                if (TextUtils.isEmpty(imgPath) || !FileUtils.exists(imgPath)) {
                    ToastHelper.showToastResId(R.string.image_not_exist)
                    return
                }
                // 拿到图片之后直接跳转到裁剪Activity
                PhotoCropActivity.start(this, cropRequestCode, imgPath)
            } else if (requestCode == cropRequestCode) {
                val imagePath = data.getStringExtra("EXTRA_IMAGE_URL")
                // The crop screen's returned path is wrapped in a File, and the avatar is accepted
                // only if that file exists.
                val file = File(imagePath)
                if (file.exists()) {
                    avatarFile = file
                    Glide.with(ivAvatar).load(file).apply(GlideOptions.avatarOptions()).into(ivAvatar)
                    titleBar.setTvRightEnable(true)
                }
            } else {
                // This branch covers every other request code. Codes 0 and 1 match the ones
                // onClick passes to the edit screen for the nickname and the introduction.
                val content = data.getStringExtra("CONTENT_KEY")
                if (requestCode == 0) {
                    // An empty nickname keeps the previous value and shows a toast, but the
                    // confirm button below is still enabled.
                    if (TextUtils.isEmpty(content)) {
                        ToastHelper.showToastResId(R.string.nickname_is_not_empty)
                    } else {
                        tvNickName.text = content
                        nickName = content
                    }
                }
                if (requestCode == 1) {
                    // Unlike the nickname, an empty introduction is accepted, and it will be sent
                    // as an empty userDesc.
                    tvIntroduce.text = content
                    introduce = content
                }
                titleBar.setTvRightEnable(true)
            }
        }
    }

    /**
     * Compares the clicked view against each row container. Each row opens its own editor, and the
     * results come back through onActivityResult or the inline listeners.
     */
    override fun onClick(view: View?) {
        if (view == conAvatar) {
            // Uses request code 3007, which onActivityResult handles by forwarding the picked path
            // to the crop screen.
            PhotoPickerActivity.launchForResultDefaultCamera(this,
                    3007,
                    false, 0, "")
        }
        if (view == conNickName) {
            EditPersonalDataActivity.start(this@PersonalDataActivity, 0, tvNickName.text.toString())
        }
        if (view == conIntroduce) {
            EditPersonalDataActivity.start(this@PersonalDataActivity, 1, tvIntroduce.text.toString())
        }
        if (view == conAge) {
            showDatePicker()
        }
        if (view == conSex) {
            val optionPopup = OptionPopup.Builder(this@PersonalDataActivity)
            optionPopup.addOption(getString(R.string.male))
            optionPopup.addOption(getString(R.string.female))
            optionPopup.setListener(object : OptionPopup.OptionListener {
                override fun onItemClick(popupWindow: OptionPopup, text: String?, position: Int, tag: Any?) {
                    popupWindow.dismiss()
                    tvSex.text = text
                    // The sex is set to the popup position of the tapped option. The options are
                    // added as male and then female, which matches the 0 and 1 mapping used in
                    // showUserInfo.
                    sex = position
                    titleBar.setTvRightEnable(true)
                }

                override fun onCancel() {

                }
            })
            val popupWindow = optionPopup.build()
            popupWindow.show(view)
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>, responseInfo: Any, requestInfo: Any?) {
        if (call == requestCall) {
            // Refreshes the cached user info so other screens can read the new values, then closes
            // this screen.
            UserCache.getInstance().updateUserInfo()
            titleBar.setTvRightEnable(false)
            ToastHelper.showToastResId(R.string.modify_succeed)
            finish()
        }
    }

    override fun onFailure(call: Call<Any>, tr: Throwable, requestInfo: Any?) {
        if (call == requestCall) {
            // On failure the screen stays open and keeps its edited values, so the user can press
            // confirm again.
            ToastHelper.showToastResId(R.string.modify_failed)
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun isStatusBarLight(): Boolean {
        return true
    }
}
