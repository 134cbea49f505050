/*
 * Shows the signed-in user's own invite code, lets the user copy it or have one created, and lets
 * them bind a friend's code. initData runs from onCreate: it closes the screen for a logged-out
 * user, checks the binding status through its own callback, and then either shows the code cached
 * for this user or fetches it. The activity is the callback for the fetch, create and bind
 * requests, and compares the returned call with the stored Call fields to tell which request
 * finished. showInviteCode updates the views and also saves a non-empty code to the per-user
 * preference, so a later visit skips the fetch.
 */
package com.elrebex.base.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.elrebex.base.R
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.response.BaseResponse
import com.elrebex.base.response.InviteCodeResponse
import com.elrebex.base.response.InviteStatusResponse
import com.elrebex.base.user.UserCache
import com.elrebex.base.util.ClipboardCleaner
import com.elrebex.base.util.ClipboardParser
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.PreferenceUtils
import com.elrebex.base.util.ToastHelper
import com.elrebex.base.util.UrlConfig

import retrofit2.Call
import retrofit2.Response

class InviteCodeActivity : BaseFragmentActivity(), RequestHelper.RequestCallback, View.OnClickListener {
    /**
     * These Call fields exist so the shared onResponse and onFailure can match a reply to its
     * request, and each is replaced when its request is sent again.
     */
    private var inviteCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null
    private var createCodeCall: Call<BaseResponse<InviteCodeResponse>>? = null
    private var receiveCall: Call<BaseResponse<Any>>? = null
    /**
     * Null or empty means no own code is known yet, which switches the card click from copying to
     * asking the server to create one.
     */
    private var inviteCode: String? = null
    /**
     * The views are looked up lazily, so they must not be read before setContentView has run in
     * onCreate.
     */
    private val conInviteCode by lazy { findViewById<View>(R.id.conInviteCode) }
    private val tvInviteCode by lazy { findViewById<TextView>(R.id.tvInviteCode) }
    private val tvCopy by lazy { findViewById<TextView>(R.id.tvCopy) }
    private val etFriendInviteCode by lazy { findViewById<EditText>(R.id.etFriendInviteCode) }
    private val tvBind by lazy { findViewById<TextView>(R.id.tvBind) }

    /**
     * 拷贝邀请码到剪贴板
     */
    private fun copyToClipboard(inviteCode: String?) {
        // A null code returns silently, with no toast.
        inviteCode ?: return

        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText(
                "Label",
                inviteCode
            )
        )
        ToastHelper.showToastTextApp("复制成功")
    }

    private fun requestCreateInviteCode() {
        // The call is stored before it is enqueued, so the reply can be matched against
        // createCodeCall in onResponse.
        ApiManager.getInstance().apiService.createInviteCodeCall().also { createCodeCall = it }.
                let { RequestHelper.enqueue(it, this, true) }
    }

    private fun requestInviteCode() {
        ApiManager.getInstance().apiService.fetchInviteCode().also { inviteCodeCall = it }.
        let { RequestHelper.enqueue(it, this, true) }
    }

    /**
     * 检查当前用户绑定邀请关系状态
     */
    private fun checkInviteStatus() {
        // This request uses its own anonymous callback rather than the activity, so its reply
        // never reaches the activity's onResponse or onFailure.
        ApiManager.getInstance().apiService.inviteStatus.let {
            RequestHelper.enqueue(it, object: RequestHelper.RequestCallback {
                override fun onResponse(
                    call: Call<*>?,
                    response: Response<*>?,
                    data: Any?,
                    message: Any?
                ) {
                    val responseData = data as InviteStatusResponse
                    // Only a status of 1 locks the friend-code field and button; any other value
                    // leaves them as the layout set them.
                    if (responseData.inviteStatus == 1) {
                        tvBind.setPadding(0, 0, DensityUtil.dp2px(26f), 0)
                        tvBind.text = "已绑定"
                        tvBind.background = null
                        tvBind.setTextColor(Color.parseColor("#ff999999"))
                        etFriendInviteCode.isEnabled = false
                        tvBind.isEnabled = false
                        // The length limit is set to 100 characters before the status text is
                        // written into the disabled field.
                        etFriendInviteCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                        etFriendInviteCode.setText("已绑定好友激活码")
                    }
                }

                // A failed status check is ignored, so the bind field stays editable.
                override fun onFailure(call: Call<*>?, t: Throwable?, message: Any?) {

                }
            })
        }
    }

    private fun initData() {
        // The listeners are set before the login check, so they are in place even on a screen that
        // is about to finish.
        tvBind.setOnClickListener(this)
        conInviteCode.setOnClickListener(this)

        if (!UserCache.getInstance().isUserLogin) {
            ToastHelper.showToastResId(R.string.please_login_first)
            finish()
            return
        }

        // The status check and the code fetch run side by side, and neither waits for the other.
        checkInviteStatus()

        // The empty default makes a missing preference fall through to the network fetch below.
        inviteCode = PreferenceUtils.getStringForUser("PREF_KEY_INVITE_CODE", "")

        if (TextUtils.isEmpty(inviteCode)) {
            requestInviteCode()
        } else {
            showInviteCode(inviteCode)
        }
    }

    private fun showInviteCode(inviteCode: String?) {
        // An empty code, passed here when a fetch or create fails, shows the inactive prompt and
        // leaves the saved preference untouched.
        if (TextUtils.isEmpty(inviteCode)) {
            tvInviteCode.text = "未激活邀请码"
            tvCopy.text = "去激活"
        } else {
            tvInviteCode.text = inviteCode
            tvCopy.text = "复制并邀请"
            PreferenceUtils.putStringForUser("PREF_KEY_INVITE_CODE", inviteCode)
        }
    }

    /**
     * 设置邀请码
     */
    private fun receiveInviteReward(code: String) {
        ApiManager.getInstance().apiService.updateInvite(code).also { receiveCall = it }.let {
            RequestHelper.enqueue(it, this, true)
        }
    }

    override fun onClick(v: View?) {
        // With no known code the card asks the server to create one; with a code it copies it and
        // opens the invite page.
        if (v == conInviteCode) {
            if (TextUtils.isEmpty(inviteCode)) {
                requestCreateInviteCode()
            } else {
                copyToClipboard(inviteCode)
                WebViewActivity.start(this, "VIP特权免费领", UrlConfig.getInviteUrl())
            }
        }

        if (v == tvBind) {
            val code = etFriendInviteCode.text.toString()
            if (TextUtils.isEmpty(code)) {
                ToastHelper.showToastTextApp("请输入邀请码。")
                return
            }

            // Exactly 4 characters are sent as typed. Longer input must contain an invite code and
            // is decoded before sending, and shorter input is rejected. For example, "AB12" goes
            // straight to the server and "AB1" is refused.
            if ((code.length > 4 && !ClipboardParser.containsInviteCode(code)) || code.length < 4) {
                ToastHelper.showToastTextApp("请输入邀请码。")
                return
            }

            // For more than 4 characters the result of parseInviteCode is sent, not the typed
            // text.
            when (code.length) {
                4 -> {
                    receiveInviteReward(code)
                }
                else -> {
                    val inviteCode = ClipboardParser.parseInviteCode(code)
                    receiveInviteReward(inviteCode)
                }
            }
        }
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun isStatusBarLight(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        initData()
    }

    /**
     * A call that matches none of the stored fields, such as an older one that has since been
     * replaced, is dropped without a message.
     */
    override fun onFailure(call: Call<*>?, t: Throwable?, message: Any?) {
        if (call == inviteCodeCall) {
            ToastHelper.showToastTextApp("获取邀请码失败:" + t?.message)
            // Showing the inactive view keeps inviteCode empty, so the next card click asks for a
            // new code.
            showInviteCode("")
        }

        if (call == createCodeCall) {
            ToastHelper.showToastTextApp("创建邀请码失败:" + t?.message)
            showInviteCode("")
        }

        if (call == receiveCall) {
            ToastHelper.showToastTextApp("领取失败:" + t?.message)
        }
    }

    override fun onResponse(
        call: Call<*>?,
        response: Response<*>?,
        data: Any?,
        message: Any?
    ) {
        if (call == inviteCodeCall) {
            // The field is set before display so a later card click copies the fetched code.
            inviteCode = (data as InviteCodeResponse).inviteCode
            showInviteCode(inviteCode)
        }

        if (call == createCodeCall) {
            inviteCode = (data as InviteCodeResponse).inviteCode
            showInviteCode(inviteCode)
            // After a code is created the invite page opens at once, without the copy step used on
            // a click.
            WebViewActivity.start(this, "VIP特权免费领", UrlConfig.getInviteUrl())
        }

        if (call == receiveCall) {
            // A successful bind does not lock the input; only the status check at screen start
            // does that.
            ToastHelper.showToastResId(R.string.receive_success)
            ClipboardCleaner.clearClipboard(this)
        }
    }
}
