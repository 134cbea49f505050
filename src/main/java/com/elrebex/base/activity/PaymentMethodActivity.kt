/*
 * Reads a product's order details from the launching intent, lets the user choose WeChat Pay or
 * Alipay, and asks the server to create an order with the chosen one. The server's reply is passed
 * to the matching payment method on BaseApplication, together with a small JSON report built from
 * launch source, price, a combo number and product id. Callers come in through the companion:
 * start or startForResult build the intent directly, while buildPayParamsJson and startFromJson
 * carry the same fields through a JSON string first. A price of exactly "0" never reaches this
 * screen and opens the invite web page instead.
 */
package com.elrebex.base.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.elrebex.base.BaseApplication
import com.elrebex.base.R
import com.elrebex.base.api.ApiManager
import com.elrebex.base.api.RequestHelper
import com.elrebex.base.response.WxPrePayResponse
import com.elrebex.base.util.EventTracker
import com.elrebex.base.util.ToastHelper
import com.elrebex.base.util.UrlConfig

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.internal.LinkedTreeMap

import retrofit2.Call
import retrofit2.Response

class PaymentMethodActivity : BaseFragmentActivity(), RequestHelper.RequestCallback,
    View.OnClickListener {
    /**
     * Stays 0 until initView selects 1 (WeChat) as the default; 2 is Alipay, and the pay button
     * does nothing for any other value.
     */
    private var payType = 0
    private var productId: Long = 0
    private var price: String? = null
    private var productName: String? = null
    /**
     * The last order calls are kept so the shared callbacks can tell which request replied.
     */
    private var wxPayCall: Call<*>? = null
    private var aliPayCall: Call<*>? = null
    /**
     * Always assigned in initView with a default of 1, which is why the order requests can force
     * it non-null.
     */
    private var productType: Int? = null
    private var couponCode: String? = ""
    private var buyNum = 1
    private var isDiscount = 0
    private var launchSource: String? = ""
    private var extraData: String? = ""

    /**
     * Called from onCreate, and setContentView must come first because every findViewById below
     * depends on it.
     */
    fun initView() {
        setContentView(R.layout.activity_payment_method)
        findViewById<View>(R.id.tv_pay).setOnClickListener(this)
        findViewById<View>(R.id.tv_wx_pay).setOnClickListener(this)
        findViewById<View>(R.id.tv_ali_pay).setOnClickListener(this)
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        val intent = intent
        productId = intent.getLongExtra("productId", 0)
        price = intent.getStringExtra("price")
        productName = intent.getStringExtra("productName")
        productType = intent.getIntExtra("productType", 1)
        buyNum = intent.getIntExtra("buyNum", 1)
        isDiscount = intent.getIntExtra("isDiscount", 0)
        // couponCode and extraData become null here when the extra is missing, replacing their
        // empty defaults.
        couponCode = intent.getStringExtra("couponCode")
        launchSource = intent.getStringExtra("launchSource")
        // A missing or empty launch source becomes "unknown", so launchSource is never null or
        // empty after this point.
        if (TextUtils.isEmpty(launchSource)) {
            launchSource = "unknown"
        }
        extraData = intent.getStringExtra("extraData")
        showProductInfo()
        // WeChat is preselected, so the pay button works without the user making a choice.
        selectPayType(1)
    }

    protected fun selectPayType(payType: Int) {
        // Values other than 1 and 2 are ignored and leave the earlier choice and its selection
        // state in place.
        if (payType != 1 && payType != 2) {
            return
        }
        this.payType = payType //1wx  2alipay
        findViewById<View>(R.id.tv_ali_pay).isSelected = this.payType == 2
        findViewById<View>(R.id.tv_wx_pay).isSelected = this.payType == 1
    }

    override fun onClick(v: View?) {
        // Each branch looks the view up again and compares by reference; the checks are separate
        // ifs, but a given view can match only one.
        if (v === findViewById<View>(R.id.tv_pay)) {
            if (payType == 2) {
                requestAliOrder()
            }
            if (payType == 1) {
                requestWxOrder()
            }
        }
        if (v === findViewById<View>(R.id.tv_wx_pay)) {
            selectPayType(1)
        }
        if (v === findViewById<View>(R.id.tv_ali_pay)) {
            selectPayType(2)
        }
        if (v === findViewById<View>(R.id.iv_back)) {
            // Only this launch source reports a "0" payment event on back; every other source just
            // closes.
            if (TextUtils.equals("direct_design_save_pop_buy_singer", launchSource)) {
                EventTracker.reportPaymentEvent(launchSource, "0")
            }
            finish()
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
        initView()
    }

    private fun requestAliOrder() {
        val learnId: Long
        // The id is read from extraData only for the team source; for example source
        // "vippage_team" with extraData "123" sends 123, and every other case sends -1.
        learnId = if (launchSource == "vippage_team" && !TextUtils.isEmpty(extraData)) {
            extraData!!.toLong()
        } else {
            -1L
        }
        // Order parameters go in the same order as in createWxOrder; only the endpoint differs.
        ApiManager.getInstance().apiService.createAliOrder(
            productId,
            productType!!,
            buyNum,
            couponCode,
            launchSource,
            isDiscount,
            learnId
        )
            .also { aliPayCall = it }.let {
            RequestHelper.enqueue(
                it, this, true
            )
        }
    }

    // 对应上报的enterprisecombo字段
    private val comboType: Int
        get() {
            // Two specific product ids map to 1 and 2, and every other product reports 0 in the
            // enterprisecombo field.
            if (productId == 4024599196270703L) {
                return 1
            }
            return if (productId == 4024599196270658L) {
                2
            } else 0
        }

    private fun startAliPay(payInfo: String) {
        // Unlike startWxPay this always builds the report, and a null price is written by
        // String.format as the text null inside the quotes.
        val payReport = String.format(
            "{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d, \"productId\": %d}",
            launchSource, price, comboType, productId
        )
        BaseApplication.getInstance().pay(this, payInfo, payReport)
    }

    private fun showProductInfo() {
        findViewById<TextView>(R.id.tv_material_name).text = productName
        findViewById<TextView>(R.id.tv_price).text = "${price}元"
    }

    private fun requestWxOrder() {
        val learnId: Long
        learnId = if (launchSource == "vippage_team" && !TextUtils.isEmpty(extraData)) {
            extraData!!.toLong()
        } else {
            -1L
        }
        ApiManager.getInstance().apiService.createWxOrder(
            productId,
            productType!!,
            buyNum,
            couponCode,
            launchSource,
            isDiscount,
            learnId
        )
            .also { wxPayCall = it }.let {
            RequestHelper.enqueue(
                it, this, true
            )
        }
    }

    private fun startWxPay(data: WxPrePayResponse) {
        // The report becomes "" when price or launch source is empty; for example price "9.9" from
        // source "unknown" for an unlisted product gives enterprisecombo 0.
        val payReport = if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(launchSource)) {
            String.format(
                "{\"paysource\": \"%s\", \"payprice\": \"%s\", \"enterprisecombo\": %d, \"productId\": %d}",
                launchSource, price, comboType, productId
            )
        } else {
            ""
        }
        BaseApplication.getInstance().payWithWeChat(
            this,
            data.appid,
            data.noncestr,
            data.timestamp.toString(),
            data.getmPackage(),
            data.sign,
            data.prepayid,
            data.partnerid,
            payReport
        )
    }

    override fun onFailure(call: Call<*>?, t: Throwable?, message: Any?) {
        // The branches are exclusive, and a call that matches neither field gets no message.
        if (call == wxPayCall) {
            ToastHelper.showToastTextApp("wx生成订单失败:" + t?.message)
        } else if (call == aliPayCall) {
            ToastHelper.showToastTextApp("ali生成订单失败:" + t?.message)
        }
    }

    override fun onResponse(
        call: Call<*>?,
        response: Response<*>?,
        data: Any?,
        message: Any?
    ) {
        if (call == wxPayCall) {
            startWxPay(data as WxPrePayResponse)
        } else if (call == aliPayCall) {
            // The Alipay reply arrives untyped as a Gson map, so payInfo is read by its key rather
            // than through a response class.
            val result = data as LinkedTreeMap<*, *>?
            startAliPay(result!!["payInfo"] as String)
        }
    }

    override fun onRouteResult(requestCode: Int, data: Intent?) {
        // Only request code 17 closes this screen with RESULT_OK; other codes are ignored.
        if (17 == requestCode) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun buildPayParamsJson(
            productName: String, price: String,
            productId: Long,
            productType: Int,
            buyNum: Int,
            isDiscount: Int,
            couponCode: String,
            launchSource: String?,
            extraData: String?
        ): String {
            // The keys must match those read by startFromJson, and empty or null text is stored as
            // "" so that every text key holds a string.
            val jsonObj = JsonObject()
            jsonObj.addProperty("price", if (TextUtils.isEmpty(price)) "" else price)
            jsonObj.addProperty("name", if (TextUtils.isEmpty(productName)) "" else productName)
            jsonObj.addProperty("id", productId)
            jsonObj.addProperty("productType", productType)
            jsonObj.addProperty("buyNum", buyNum)
            jsonObj.addProperty("isDiscount", isDiscount)
            jsonObj.addProperty(
                "mCouponCode",
                if (TextUtils.isEmpty(couponCode)) "" else couponCode
            )
            jsonObj.addProperty(
                "mLaunchSource",
                if (TextUtils.isEmpty(launchSource)) "" else launchSource
            )
            jsonObj.addProperty("mExtraData", if (TextUtils.isEmpty(extraData)) "" else extraData)
            return jsonObj.toString()
        }

        @JvmStatic
        fun startFromJson(context: Context, jsonstring: String) {
            // Expects every key that buildPayParamsJson writes; a missing key gives null from the
            // lookup, and the following as-call then fails.
            val jsonObj = JsonParser().parse(jsonstring).asJsonObject
            val price = jsonObj["price"].asString
            val productName = jsonObj["name"].asString
            val productId = jsonObj["id"].asLong
            val buyNum = jsonObj["buyNum"].asInt
            val isDiscount = jsonObj["isDiscount"].asInt
            val productType = jsonObj["productType"].asInt
            val couponCode = jsonObj["mCouponCode"].asString
            val launchSource = jsonObj["mLaunchSource"].asString
            val extraData = jsonObj["mExtraData"].asString
            start(
                context,
                productName,
                price,
                productId,
                productType,
                buyNum,
                isDiscount,
                couponCode,
                launchSource,
                extraData
            )
        }

        @JvmStatic
        fun start(
            context: Context, productName: String, price: String,
            productId: Long,
            productType: Int,
            buyNum: Int,
            isDiscount: Int,
            couponCode: String,
            launchSource: String?,
            extraData: String?
        ) {
            // Only the exact text "0" counts as free; for example "0.0" or "0.00" still opens the
            // payment screen.
            if (price == "0") {
                WebViewActivity.start(
                    context,
                    context.getString(R.string.get_vip_privilege_prompt),
                    UrlConfig.getInviteUrl()
                )
                return
            }
            val intent = Intent(context, PaymentMethodActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("productName", productName)
            intent.putExtra("price", price)
            intent.putExtra("productType", productType)
            intent.putExtra("buyNum", buyNum)
            intent.putExtra("isDiscount", isDiscount)
            intent.putExtra("couponCode", couponCode)
            intent.putExtra("launchSource", launchSource)
            // extraData is attached only when non-empty, so the screen then reads null and the
            // order's learning id falls back to -1.
            if (!TextUtils.isEmpty(extraData)) {
                intent.putExtra("extraData", extraData)
            }
            context.startActivity(intent)
        }

        /**
         * Same as start, but launched for a result with the caller's request code; a free product
         * goes to the web page and produces no result.
         */
        @JvmStatic
        fun startForResult(
            activity: Activity, requestCode: Int, productName: String, price: String,
            productId: Long,
            productType: Int,
            buyNum: Int,
            isDiscount: Int,
            couponCode: String,
            launchSource: String?,
            extraData: String?
        ) {
            if (price == "0") {
                WebViewActivity.start(
                    activity,
                    activity.getString(R.string.get_vip_privilege_prompt),
                    UrlConfig.getInviteUrl()
                )
                return
            }
            val intent = Intent(activity, PaymentMethodActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("productName", productName)
            intent.putExtra("price", price)
            intent.putExtra("productType", productType)
            intent.putExtra("buyNum", buyNum)
            intent.putExtra("isDiscount", isDiscount)
            intent.putExtra("couponCode", couponCode)
            intent.putExtra("launchSource", launchSource)
            if (!TextUtils.isEmpty(extraData)) {
                intent.putExtra("extraData", extraData)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
