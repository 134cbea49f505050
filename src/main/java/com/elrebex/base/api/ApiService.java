package com.elrebex.base.api;

import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.model.AIAvatarFinishTagCount;
import com.elrebex.base.model.AIBackgroundTemplateCategory;
import com.elrebex.base.model.AIBackgroundTemplateContent;
import com.elrebex.base.model.AIPaintingReferenceImage;
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.model.AIPaintingStyleDetail;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.AppConfig;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignIDDetail;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDimension;
import com.elrebex.base.model.DesignTemplateSearchInfo;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditGridSpliceTag;
import com.elrebex.base.model.EditStickyContent;
import com.elrebex.base.model.EditStickyTag;
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWallpaperTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.EditWordTemplateContent;
import com.elrebex.base.model.EditWordTemplateTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.NetPhotoTag;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.model.UploadResult;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.response.EffectModelResponse;
import com.elrebex.base.response.GalleryModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.InviteStatusResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.TextureModel;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.response.WxPrePayResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Api接口类
 */
public interface ApiService {
    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("user/getUserInfo")
    Call<BaseResponse<UserInfo>> getUserInfo();

    /**
     * 获取用户信息 业务数据
     *
     * @return
     */
    @GET("user/getUserProfile")
    Observable<BaseResponse<UserBusinessInfo>> getUserProfile();

    /**
     * 保存用户业务数据
     *
     * @param requestBody
     * @return
     */
    @POST("user/saveProfile")
    Observable<BaseResponse> saveProfile(@Body RequestBody requestBody);

    /**
     * 根据验证id和密码，实现用户手机号注册
     *
     * @param validateId
     * @param validateCode
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("user/phoneRegister")
    Call<BaseResponse<UserInfo>> registerByPhone(@Field("validateId") String validateId, @Field("validateCode") String validateCode,
                                                 @Field("password") String password);

    /**
     * 根据验证id和密码，实现用户邮箱注册
     *
     * @param validateId
     * @param validateCode
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("user/emailRegister")
    Call<BaseResponse<UserInfo>> registerByEmail(@Field("validateId") String validateId, @Field("validateCode") String validateCode,
                                                 @Field("password") String password);

    /**
     * 根据验证id和验证码，实现用户手机号或邮箱登陆
     *
     * @param validateId
     * @param validateCode
     * @return
     */
    @POST("user/validateCodeLogin")
    @FormUrlEncoded
    Call<BaseResponse<UserInfo>> validateCodeLogin(@Field("validateId") long validateId, @Field("validateCode") String validateCode);

    /**
     * 根据手机号和密码，实现用户登陆
     *
     * @param phoneNumber
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("user/passwordLogin")
    Call<BaseResponse<UserInfo>> loginWithPassword(@Field("phoneNumber") String phoneNumber, @Field("password") String password);

    /**
     * 根据邮箱和密码，实现用户登陆
     *
     * @param email
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("user/emailPasswordLogin")
    Call<BaseResponse<UserInfo>> loginWithEmailPassword(@Field("email") String email, @Field("password") String password);

    /**
     * 使用一键登录token实现一键登录
     *
     * @param flashToken：一键登录token
     * @return
     */
    @POST("user/localPhoneLogin")
    Observable<BaseResponse<LoginUserInfo>> localPhoneLogin(@Query("flashToken") String flashToken);

    /**
     * 获取手机验证码
     *
     * @param phoneNumber
     * @param type        业务类型
     * @param passkey
     * @return
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getPhoneValidateCode(@Query("phoneNumber") String phoneNumber, @Query("type") String type, @Query("passkey") String passkey);

    /**
     * 获取邮箱验证码
     *
     * @param email
     * @param type    业务类型
     * @param passkey
     * @return
     */
    @GET("user/getValidateCode")
    Call<BaseResponse<ValidateCodeModel>> getEmailValidateCode(@Query("email") String email, @Query("type") String type, @Query("passkey") String passkey);

    /**
     * 重置密码
     *
     * @param validateId   验证ID
     * @param validateCode 验证ID对应的验证码
     * @param newPassword  新密码
     * @return
     */
    @POST("user/resetPassword")
    @FormUrlEncoded
    Observable<BaseResponse> resetPassword(@Field("validateId") long validateId, @Field("validateCode") String validateCode, @Field("password") String newPassword);

    /**
     * 清空用户信息
     *
     * @return
     */
    @POST("user/clearProfile")
    Observable<BaseResponse> clearProfile();

    /**
     * 将手机号绑定到账号
     *
     * @param validateId   验证ID
     * @param validateCode 验证ID对应的验证码
     * @return
     */
    @POST("user/phoneBind")
    @FormUrlEncoded
    Observable<BaseResponse> bindPhone(@Field("validateId") long validateId, @Field("validateCode") String validateCode);

    /**
     * 将邮箱绑定到账号
     *
     * @param validateId   验证ID
     * @param validateCode 验证ID对应的验证码
     * @param isVisitor    是否游客
     * @return
     */
    @POST("user/emailBind")
    @FormUrlEncoded
    Observable<BaseResponse> bindEmail(@Field("validateId") long validateId, @Field("validateCode") String validateCode, @Field("isVisitor") int isVisitor);

    /**
     * 第三方登录/注册
     *
     * @param thirdPartInfo
     * @param thirdPartPlatform
     * @return
     */
    @POST("user/v2/thirdPartyLogin")
    Observable<BaseResponse<LoginUserInfo>> thirdPartyLoginV2(@Query("userInfo") String thirdPartInfo, @Query("source") String thirdPartPlatform);

    /**
     * 第三方登录/注册
     *
     * @param thirdPartId
     * @param thirdPartInfo
     * @param thirdPartUid
     * @param thirdPartPlatform
     * @param thirdPartToken
     * @return
     */
    @POST("user/thirdPartyLogin")
    @FormUrlEncoded
    Observable<BaseResponse<LoginUserInfo>> loginWithThirdParty(@Field("unionid") String thirdPartId, @Field("openId") String thirdPartInfo, @Field("uid") String thirdPartUid,
                                                         @Field("source") String thirdPartPlatform, @Field("accessToken") String thirdPartToken);

    /**
     * UA登录
     *
     * @return
     */
    @POST("user/uaLogin")
    Call<BaseResponse<UserInfo>> uaLogin();

    /**
     * 第三方账号与当前用户绑定
     *
     * @param thirdPartPlatform
     * @param thirdPartInfo
     * @param isVisitor
     * @return
     */
    @POST("user/bindThirdPlatform")
    Observable<BaseResponse> bindThirdPlatform(@Query("source") String thirdPartPlatform, @Query("userInfo") String thirdPartInfo, @Query("isVisitor") int isVisitor);

    /**
     * 第三方账号与当前用户绑定
     *
     * @param thirdPartId
     * @param thirdPartInfo
     * @param thirdPartUid
     * @param thirdPartPlatform
     * @param thirdPartToken
     * @return
     */
    @POST("user/bindThirdPlatform")
    @FormUrlEncoded
    Observable<BaseResponse> bindThirdPlatformAccount(@Field("unionid") String thirdPartId, @Field("openId") String thirdPartInfo, @Field("uid") String thirdPartUid,
                                               @Field("source") String thirdPartPlatform, @Field("accessToken") String thirdPartToken);

    /**
     * 根据第三方平台，解除与当前账号的绑定
     *
     * @param thirdPartPlatform
     * @return
     */
    @POST("user/unbindThirdPlatform")
    @FormUrlEncoded
    Observable<BaseResponse> unbindThirdPlatform(@Field("source") String thirdPartPlatform);

    /**
     * 使用cdk码兑换福利
     *
     * @param cdkCode: cdk码
     * @return
     */
    @POST("user/processCdkey")
    Observable<BaseResponse> processCdkey(@Query("code") String cdkCode);

    /**
     * 注销用户数据
     *
     * @return
     */
    @POST("user/destroyUserData")
    Observable<BaseResponse> destroyUserData();

    /**
     * 用户退出登录
     *
     * @return
     */
    @POST("user/loginout")
    Observable<BaseResponse> logout();

    /**
     * 根据视频id获取视频模板列表
     *
     * @param videoIds
     * @return
     */
    @GET("video/getVideoByVideoId")
    Observable<BaseListResponse<VideoTemplateContent>> getVideoByIds(@Query("videoIds") String videoIds);

    /**
     * 生成动图视频
     *
     * @return
     */
    @POST("video/generateVideo")
    Observable<BaseResponse<VideoTemplateContent>> generateVideo(@Query("uuid") String taskId,
                                                          @Query("templateId") long templateId,
                                                          @Query("nickName") String username,
                                                          @Query("imageParams") String imageParams,
                                                          @Query("textParams") String textParams);

    /**
     * 上传视频图片
     *
     * @return
     */
    @POST("video/uploadImage")
    Observable<BaseResponse> uploadVideoImage(@Body RequestBody requestBody);

    /**
     * 获取app的配置数据
     *
     * @return
     */
    @GET("common/getAppConfig")
    Observable<BaseResponse<AppConfig>> getAppConfig(@Query("pkgName") String pkgName, @Query("channel") String channel, @Query("ver") String ver, @Query("lang") String lang);

    /**
     * 获取banner列表
     *
     * @return
     */
    @GET("common/bannerList")
    Observable<BaseListResponse<BannerContent>> getBannerList();

    /**
     * 检查app升级
     *
     * @return
     */
    @GET("api/upgrade/check")
    Observable<BaseResponseAppUpdate<AppUpdateModel>> checkAppUpgrade(@Query("packageName") String packageName, @Query("channel") String channel,
                                                               @Query("versionCode") int versionCode, @Query("forceUpgrade") int forceUpgrade, @Query("ua") String ua);

    /**
     * 确认app升级
     *
     * @return
     */
    @POST("api/upgrade/confirm")
    Observable<BaseResponseAppUpdate<Integer>> confirmAppUpgrade(@Query("packageName") String packageName, @Query("channel") String channel,
                                                          @Query("versionCode") int versionCode, @Query("ua") String ua);

    /**
     * 广告上报-安装
     *
     * @return
     */
    @POST("adv/report/install")
    Observable<BaseResponse> reportInstall(@Body RequestBody requestBody);

    /**
     * 广告上报-注册
     *
     * @return
     */
    @POST("adv/report/register")
    Observable<BaseResponse> reportRegister(@Body RequestBody requestBody);

    /**
     * 广告上报-支付
     *
     * @return
     */
    @POST("adv/report/payment")
    Observable<BaseResponse> reportPayment(@Body RequestBody requestBody);

    /**
     * 创建支付宝支付的订单信息
     *
     * @param vipComboId      vip套餐id
     * @param type            商品类型
     * @param purchaseNum     购买数量
     * @param couponCode      优惠券码
     * @param payChannel      支付渠道
     * @param isDiscountPrice 是否是优惠价格
     * @param currentUserId   当前登录用户id
     * @return
     */
    @POST("order/aliUnifiedOrder")
    @FormUrlEncoded
    Call<BaseResponse> createAliOrder(@Field("productId") long vipComboId,
                                      @Field("productType") int type,
                                      @Field("buyNum") int purchaseNum,
                                      @Field("couponCode") String couponCode,
                                      @Field("paySource") String payChannel,
                                      @Field("isDiscount") int isDiscountPrice,
                                      @Field("userId") long currentUserId);


    /**
     * 创建微信支付的订单信息
     *
     * @param vipComboId      vip套餐id
     * @param type            商品类型
     * @param purchaseNum     购买数量
     * @param couponCode      优惠券码
     * @param payChannel      支付渠道
     * @param isDiscountPrice 是否是优惠价格
     * @param currentUserId   当前登录用户id
     * @return
     */
    @POST("order/wxUnifiedOrder")
    @FormUrlEncoded
    Call<BaseResponse<WxPrePayResponse>> createWxOrder(@Field("productId") long vipComboId,
                                                       @Field("productType") int type,
                                                       @Field("buyNum") int purchaseNum,
                                                       @Field("couponCode") String couponCode,
                                                       @Field("paySource") String payChannel,
                                                       @Field("isDiscount") int isDiscountPrice,
                                                       @Field("userId") long currentUserId);

    /**
     * 查询vip套餐的相关信息
     *
     * @param comboType  套餐类型
     * @param isDiscount 是否优惠
     * @return
     */
    @GET("common/listVipPrice")
    Observable<BaseListResponse<VipComboContent>> getVipPriceList(@Query("type") int comboType, @Query("isDiscount") int isDiscount);

    /**
     * 查询订单的相关信息
     *
     * @param vipComboId
     * @param productType
     * @param purchaseNum
     * @param couponCode
     * @param isDiscountPrice
     * @return
     */
    @POST("order/getPrice")
    Observable<BaseResponse<VipComboContent>> getOrderPrice(@Query("productId") long vipComboId,
                                                     @Query("productType") int productType,
                                                     @Query("buyNum") int purchaseNum,
                                                     @Query("couponCode") String couponCode,
                                                     @Query("isDiscount") int isDiscountPrice);

    /**
     * 分页查询推荐模板
     *
     * @param reportType:       模板类型
     * @param reportTemplateId: 模板id
     * @param pageNumber:       页数
     * @param pageSize:         每页条数
     * @return
     */
    @GET("template/recommendList")
    Observable<BaseResponse<TemplateModel>> getRecommendTemplateModels(@Query("templateType") int reportType, @Query("templateId") long reportTemplateId, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取字体
     *
     * @param pageNumber: 页码
     * @param pageSize:   条数
     * @return
     */
    @GET("material/typeface/list")
    Observable<BaseListResponse<TypefaceDetail>> getTypefaceList(@Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取字体
     *
     * @param psdTypefaceName: 名称
     * @return
     */
    @GET("material/typeface/detail")
    Observable<BaseResponse<TypefaceDetail>> getTypefaceDetail(@Query("psdTypefaceName") String psdTypefaceName);

    /**
     * 切割字体
     *
     * @param typefaceCutJson: 内容列表
     * @return
     */
    @POST("material/typeface/cut")
    Observable<BaseListResponse<TypefaceUrlInfo>> cutTypefaces(@Query("contentList") String typefaceCutJson);

    /**
     * 分页查询拼图推荐模板列表
     *
     * @param isSplice       是否拼图
     * @param spliceImgCount 拼图图片数量
     * @param pageNumber
     * @param pageSize
     * @return
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> getSpliceRecommendTemplates(@Query("isSplice") int isSplice, @Query("spliceImgCount") int spliceImgCount,
                                                                             @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 分页查询模板分类组列表
     *
     * @param pageNumber:  分页页码
     * @param pageSize:    分页条数
     * @return
     */
    @GET("template/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> getCategoryGroupList(@Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 根据分类组 id 查询可用的分页分类列表
     *
     * @param categoryGroupId:  模板分类组ID
     * @param pageNumber        分页页码
     * @param pageSize          分页条数
     * @return 分页列表
     */
    @GET("template/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategories(@Query("templateCategoryGroupId") long categoryGroupId, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 分页查询首页分类列表
     *
     * @param page      分页页码
     * @param pageSize  分页条数
     * @param isFirst
     * @return
     */
    @GET("template/v2/homeCategoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getHomeCategoryList(@Query("page") int page, @Query("size") int pageSize, @Query("isFirst") int isFirst);

    /**
     * 获取自定义模板设计详情
     *
     * @param templateId: 模板ID
     * @return
     */
    @GET("template/v2/detail")
    Observable<BaseResponse<DesignTemplateContent>> getTemplateDetail(@Query("templateId") long templateId);

    /**
     * 获取yqx模板设计详情
     *
     * @param templateId: 模板ID
     * @return
     */
    @GET("yqx/templateDetail")
    Observable<BaseResponse<DesignTemplateContent>> getYqxTemplateDetail(@Query("templateId") long templateId);

    /**
     * 根据标签id，宽度，高度查询可用的分页模板列表
     *
     * @param templateTagId 标签ID
     * @param templateWidth 模板宽度
     * @param templateHeight 模板高度
     * @param pageNumber 分页页码
     * @param pageSize  分页条数
     * @return
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> getTemplatesByTag(@Query("templateTagId") long templateTagId, @Query("width") int templateWidth,
                                                                   @Query("height") int templateHeight, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * yqx根据标签id，宽度，高度查询可用的分页模板列表
     *
     * @param templateTagId 标签ID
     * @param templateWidth 模板宽度
     * @param templateHeight 模板高度
     * @param pageNumber 分页页码
     * @param pageSize  分页条数
     * @return
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchTemplatesByTag(@Query("templateTagId") long templateTagId, @Query("width") int templateWidth,
                                                                      @Query("height") int templateHeight, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * yqx根据标签id分页查询可用的模板列表
     *
     * @param templateTagId 标签ID
     * @param pageNumber 分页页码
     * @param pageSize  分页条数
     * @return
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchTemplatesByTagPaged(@Query("templateTagId") long templateTagId, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * yqx分页查询模板分类组列表
     *
     * @param pageNumber 分页页码
     * @param pageSize   分页条数
     * @return
     */
    @GET("yqx/categoryGroupList")
    Observable<BaseListResponse<DesignTemplateCategoryGroup>> getYqxCategoryGroupList(@Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * yqx根据分类组 id 查询可用的分页分类列表
     *
     * @param groupId:   模板分类组ID
     * @param pageNumber 分页页码
     * @param pageSize   分页条数
     * @return
     */
    @GET("yqx/categoryList")
    Observable<BaseListResponse<DesignTemplateCategory>> getTemplateCategoriesByGroup(@Query("templateCategoryGroupId") long groupId, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取宫格模板标签列表
     *
     * @return
     */
    @GET("spliceTemplate/getSpliceTemplateTagList")
    Observable<BaseListResponse<EditGridSpliceTag>> getSpliceTemplateTags();

    /**
     * 分页查询宫格模板列表
     *
     * @param spliceTemplateTagId       标签ID
     * @param sliceImgCount              切图数量
     * @param pageNumber                分页页码
     * @param pageSize                  分页条数
     * @return
     */
    @GET("spliceTemplate/getSpliceTemplateList")
    Observable<BaseListResponse<DesignTemplateContent>> getSpliceTemplatesByTag(@Query("spliceTemplateTagId") long spliceTemplateTagId, @Query("imageCount") int sliceImgCount, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 分页查询宫格模板列表
     *
     * @param sliceImgCount              切图数量
     * @param pageNumber                分页页码
     * @param pageSize                  分页条数
     * @return
     */
    @GET("spliceTemplate/getSpliceTemplateList")
    Observable<BaseListResponse<DesignTemplateContent>> getSpliceTemplateList(@Query("imageCount") int sliceImgCount, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取默认宫格模板
     *
     * @param type
     * @param imageCount 图片数量
     * @return
     */
    @GET("spliceTemplate/getDefault")
    Observable<BaseResponse<DesignTemplateContent>> getDefaultSpliceTemplate(@Query("type") int type, @Query("imageCount") int imageCount);

    /**
     * 根据模板宽度，高度查询推荐的分页模板列表
     *
     * @param templateWidth 模板宽度
     * @param templateHeight 模板高度
     * @param pageNumber 分页页码
     * @param pageSize  分页条数
     * @return
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> getRecommendTemplatesBySize(@Query("width") int templateWidth, @Query("height") int templateHeight, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 根据模板id，查询推荐的分页模板列表
     *
     * @param templateId: 模板ID
     * @param pageNumber: 分页页码
     * @param pageSize:   分页条数
     * @return
     */
    @GET("template/v2/recommendList")
    Observable<BaseListResponse<DesignTemplateContent>> getRecommendTemplates(@Query("templateId") long templateId, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取常用尺寸列表
     *
     * @param pageNumber
     * @param pageSize
     * @param cate
     * @return
     */
    @Headers({"Cache-Control: public, max-age=3600*24*3"})
    @GET("template/commonList")
    Observable<BaseListResponse<DesignTemplateDimension>> getCommonTemplateDimensions(@Query("page") int pageNumber, @Query("size") int pageSize, @Query("cate") String cate);

    /**
     * 为创建的项目生成ID
     *
     * @param itemCount
     * @return
     */
    @POST("design/v2/generateId")
    Observable<BaseResponse<DesignIDDetail>> generateDesignId(@Query("num") int itemCount);

    /**
     * 根据关键词搜索模板
     *
     * @param templateKeyword : 用户输入的模板关键词
     * @param fuzzySearch  是否模糊查询
     * @param pageNumber: 分页页码
     * @param pageSize:   分页条数
     * @return
     */
    @GET("template/v2/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchTemplates(@Query("keyword") String templateKeyword, @Query("fuzzySearch") int fuzzySearch, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * yqx根据关键词搜索模板
     *
     * @param templateKeyword : 用户输入的模板关键词
     * @param fuzzySearch  是否模糊查询
     * @param pageNumber: 分页页码
     * @param pageSize:   分页条数
     * @return
     */
    @GET("yqx/searchList")
    Observable<BaseListResponse<DesignTemplateContent>> searchTemplatesByKeyword(@Query("keyword") String templateKeyword, @Query("fuzzySearch") int fuzzySearch, @Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 获取模板搜索关键词
     *
     * @param key : 用户输入的模板关键词
     * @return
     */
    @GET("template/searchKeywordList")
    Observable<BaseListResponse<DesignTemplateSearchInfo>> getSearchKeywords(@Query("keyword") String key);

    /**
     * 获取字词模板分组下，可用的分页字词模板列表
     *
     * @param wordTemplateGroupId: 字词模板分组ID
     * @param pageNumber           分页页码
     * @param pageSize             分页条数
     * @return
     */
    @GET("material/wordTemplate/listByGroup")
    Call<BaseListResponse<EditWordTemplateContent>> getWordTemplatesByGroup(@Query("wordTemplateGroupId") long wordTemplateGroupId, @Query("page") int pageNumber,
                                                                            @Query("size") int pageSize);

    /**
     * 获取字词模板的分页分组列表
     *
     * @param page        分页页码
     * @param pageSize    分页条数
     * @return 数据列表
     */
    @GET("material/wordTemplate/groupList")
    Call<BaseListResponse<EditWordTemplateTag>> getWordTemplateGroups(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 根据风格分类ID查询可用的分页风格模板列表
     *
     * @param styleTagId: 风格分类ID
     * @param page        分页页码
     * @param pageSize    分页条数
     * @return 风格模板的分页列表
     */
    @GET("style/listByStyleTagId")
    Observable<BaseListResponse<EditStyleContent>> getStylesByTagId(@Query("styleTagId") long styleTagId, @Query("page") int page, @Query("size") int pageSize);

    /**
     * 获取可用的分页抠图模板列表
     *
     * @param page     分页页码
     * @param pageSize    分页条数
     * @return 数据列表
     */
    @GET("style/listCutImageTemplate")
    Observable<BaseListResponse<EditStyleContent>> getCutImageStyles(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 获取水印模板标签的分组列表
     *
     * @return 数据列表
     */
    @GET("watermarkTemplate/listAllTag")
    Observable<BaseListResponse<EditWatermarkTag>> getWatermarkTags();

    /**
     * 根据水印模板标签id，分页查询可用的分页水印模板列表
     *
     * @param watermarkTemplateTagId: 水印模板标签ID
     * @param page                 分页页码
     * @param pageSize             分页条数
     * @return 数据列表
     */
    @GET("watermarkTemplate/listByTagId")
    Observable<BaseListResponse<EditWatermarkContent>> getWatermarkTemplatesByTagId(@Query("watermarkTemplateTagId") long watermarkTemplateTagId, @Query("page") int page,
                                                                             @Query("size") int pageSize);

    /**
     * 获取壁纸分类列表
     *
     * @param page     分页页码
     * @param pageSize    分页条数
     * @return
     */
    @GET("photo/wallpaperCategory/list")
    Call<BaseListResponse<EditWallpaperTag>> getWallpaperCategories(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 根据壁纸分类id，分页查询可用的壁纸列表
     *
     * @param wallpaperCategoryId: 壁纸分类ID
     * @param page              分页页码
     * @param pageSize          分页条数
     * @return 壁纸分页列表
     */
    @GET("photo/wallpaperCategory/listPhoto")
    Call<BaseListResponse<GalleryModel.ListBean>> getWallpaperPhotos(@Query("wallpaperCategoryId") long wallpaperCategoryId, @Query("page") int page,
                                                                     @Query("size") int pageSize);

    /**
     * 根据类型，分页查询可用的风格样式列表
     *
     * @param type     类型
     * @param page     分页页码
     * @param pageSize 分页条数
     * @return EffectModelResponse分页列表
     */
    @GET("style/list")
    Call<BaseListResponse<EffectModelResponse>> getStyleList(@Query("type") int type, @Query("page") int page, @Query("size") int pageSize);

    /**
     * 根据网图分类ID，分页查询可用的网图列表
     *
     * @param galleryCategoryId 分类id
     * @param page              分页页码
     * @param pageSize          分页条数
     * @return 网图分页列表
     */
    @GET("photo/photoCategory/listPhoto")
    Call<BaseListResponse<GalleryModel.ListBean>> getPhotoCategoryPhotos(@Query("photoCategoryId") long galleryCategoryId, @Query("page") int page,
                                                                         @Query("size") int pageSize);

    /**
     * 获取可用的网图分类标签列表
     *
     * @param page     分页页码
     * @param pageSize 分页条数
     */
    @GET("photo/photoCategory/list")
    Call<BaseListResponse<NetPhotoTag>> getPhotoCategories(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 根据类型分页搜索网图
     *
     * @param type     图片分类
     * @param page     分页页码
     * @param pageSize 分页条数
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> searchPhotosByType(@Query("type") int type, @Query("page") int page, @Query("size") int pageSize);

    /**
     * 根据关键词搜索网图
     *
     * @return GalleryModel分页列表
     */
    @GET("photo/searchList")
    Call<BaseResponse<GalleryModel>> searchPhotos(@Query("keyword") String key, @Query("type") int source, @Query("page") int page, @Query("size") int pageSize);

    /**
     * 获取可用的贴纸分组标签列表
     *
     * @return 数据列表
     */
    @GET("sticky/tagList")
    Call<BaseListResponse<EditStickyTag>> getStickyTags();

    /**
     * 根据关键词，分页查询可用的贴纸列表
     *
     * @param keyword  关键词
     * @param page     分页页码
     * @param pageSize 分页条数
     * @return 数据列表
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> searchStickers(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int pageSize);

    /**
     * 根据分组标签id，分页查询可用的贴纸列表
     *
     * @param stickyTagId: 贴纸分组标签ID
     * @param page         分页页码
     * @param pageSize     分页条数
     * @return 数据列表
     */
    @GET("sticky/searchList")
    Call<BaseListResponse<EditStickyContent>> getStickersByTag(@Query("stickyTagId") long stickyTagId, @Query("page") int page, @Query("size") int pageSize);

    /**
     * 获取纹理列表
     *
     * @param page     分页页码
     * @param pageSize 分页条数
     * @return 纹理分页列表
     */
    @GET("material/vein/list")
    Call<BaseListResponse<TextureModel>> getVeinTextures(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 获取全部风格标签列表
     *
     * @param isUseInBackground 是否用于背景
     * @return 数据列表
     */
    @GET("style/listAllTag")
    Observable<BaseListResponse<EditStyleTag>> getAllStyleTags(@Query("isUseInBackground") int isUseInBackground);

    /**
     * 复制项目
     *
     * @return
     */
    @POST("userWorks/v2/copy")
    Observable<BaseResponse> copyUserWorks(@Query("userWorksId") String workDesignId);

    /**
     * 删除项目
     *
     * @return
     */
    @POST("userWorks/v2/delete")
    Observable<BaseResponse> deleteUserWorks(@Query("userWorksId") String workDesignId);

    /**
     * 修改我的设计的标题
     *
     * @return
     */
    @POST("userWorks/v2/updateTitle")
    Observable<BaseResponse> updateUserWorksTitle(@Query("userWorksId") String workDesignId, @Query("title") String workDesignTitle);

    /**
     * 获取项目详情
     *
     * @param workDesignId
     * @return
     */
    @GET("userWorks/v2/detail")
    Observable<BaseResponse<DesignWorksContent>> getUserWorksDetail(@Query("userWorksId") long workDesignId);

    /**
     * 保存用户项目至服务器
     *
     * @return
     */
    @POST("design/v2/save")
    Observable<BaseResponse<DesignSaveResult>> saveDesign(@Body RequestBody requestBody);

    /**
     * 分页获取我的项目列表
     *
     * @return
     */
    @GET("userWorks/v2/list")
    Observable<BaseListResponse<DesignWorksContent>> getUserWorksList(@Query("page") int page, @Query("size") int pageSize);

    /**
     * 获取我的收藏-项目 列表
     *
     * @param pageNumber: 列表页数（分页）
     * @param pageSize:   每页数量（分页）
     * @return 项目收藏列表
     */
    @GET("collect/v2/list")
    Observable<BaseListResponse<DesignCollectContent>> getCollectList(@Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 添加收藏
     *
     * @param type 收藏类型
     * @param id   收藏对象的id
     * @return
     */
    @POST("collect/v2/add")
    Observable<BaseResponse> addCollect(@Query("type") int type, @Query("typeId") long id);

    /**
     * 取消收藏
     *
     * @param type 收藏类型
     * @param id   所取消收藏对象的id
     * @return
     */
    @POST("collect/v2/delete")
    Observable<BaseResponse> deleteCollect(@Query("type") int type, @Query("typeId") long id);

    /**
     * 获取ai作画的风格列表
     *
     * @return
     */
    @GET("ai/style/list")
    Observable<BaseListResponse<AIPaintingStyleDetail>> getAiPaintingStyleList(@Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 生成ai头像
     *
     * @param uuid
     * @param genderType
     * @param numType
     * @param aiPortraitId
     * @return
     */
    @POST("aiPortrait/generate")
    Observable<BaseResponse<AIAvatarDetail>> generateAiPortrait(@Query("uuid") String uuid, @Query("genderType") int genderType,
                                                         @Query("numType") int numType, @Query("aiPortraitId") long aiPortraitId);

    /**
     * 获取ai头像已完成数量
     *
     * @return
     */
    @GET("aiPortrait/getFinishTagCount")
    Observable<BaseResponse<AIAvatarFinishTagCount>> getAiPortraitFinishTagCount();

    /**
     * 分页获取ai头像列表
     *
     * @param pageNumber
     * @param pageSize
     * @return
     */
    @GET("aiPortrait/list")
    Observable<BaseListResponse<AIAvatarDetail>> getAiPortraitList(@Query("page") int pageNumber, @Query("size") int pageSize);

    /**
     * 扣减AI背景次数
     *
     * @return
     */
    @POST("aiBackground/decrease")
    Observable<BaseResponse> decreaseAiBackgroundQuota();

    /**
     * 获取示例图片列表
     *
     * @param type
     * @return
     */
    @GET("tools/get/exampleImg")
    Observable<BaseListResponse<SampleImageContent>> getExampleImages(@Query("type") String type);

    /**
     * 更新用户信息
     *
     * @return
     */
    @POST("user/updateUserInfo")
    Call<BaseResponse> updateUserInfo(@Body RequestBody requestBody);

    /**
     * 意见反馈
     *
     * @return
     */
    @POST("common/feedBack")
    Observable<ResponseBody> submitFeedback(@Body RequestBody requestBody);

    /**
     * 按完整地址下载
     *
     * @param url 完整地址
     * @return
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 上传动态资源图片
     *
     * @return
     */
    @POST("moment/uploadResource")
    Observable<BaseListResponse<String>> uploadMomentResource(@Body RequestBody requestBody);

    /**
     * 邀请流程 创建邀请码
     */
    @POST("invite/createInviteCode")
    Observable<BaseResponse<InviteCodeResponse>> createInviteCode();

    /**
     * 邀请流程 创建邀请码
     */
    @POST("invite/createInviteCode")
    Call<BaseResponse<InviteCodeResponse>> createInviteCodeCall();

    /**
     * 邀请流程 获得邀请码
     */
    @GET("invite/getInviteCode")
    Observable<BaseResponse<InviteCodeResponse>> getInviteCode();

    /**
     * 邀请流程 获得邀请码
     */
    @GET("invite/getInviteCode")
    Call<BaseResponse<InviteCodeResponse>> fetchInviteCode();

    /**
     * 邀请流程 更新邀请码
     */
    @POST("invite/updateInvite")
    @FormUrlEncoded
    Call<BaseResponse> updateInvite(@Field("inviteCode") String code);

    /**
     * 邀请流程 查询邀请码使用状态 被邀请人信息等等
     */
    @GET("invite/getInviteStatus")
    Call<BaseResponse<InviteStatusResponse>> getInviteStatus();

    /**
     * 提交抠图任务
     *
     * @return
     */
    @POST("tools/cutImage")
    Observable<BaseResponse<CutImageResponse>> cutImage(@Body RequestBody requestBody);

    /**
     * 查询抠图任务结果
     *
     * @return
     */
    @GET("tools/getCutImageResult")
    Observable<BaseResponse<CutImageResultModel>> getCutImageResult(@Query("taskId") String taskId, @Query("oriImgUrlMd5") String oriImgUrlMd5);

    /**
     * 查询涂抹去水印任务结果
     *
     * @return
     */
    @GET("tools/getImageInpaintResult")
    Observable<BaseResponse<CutImageResultModel>> getImageInpaintResult(@Query("taskId") String taskId);

    /**
     * 涂抹去水印
     *
     * @return
     */
    @POST("tools/doImageInpaint")
    Observable<BaseResponse<CutImageResponse>> doImageInpaint(@Body RequestBody requestBody);

    /**
     * 人像处理
     *
     * @return
     */
    @POST("tools/doImagePortrait")
    Observable<BaseResponse<HandleImageResult>> doImagePortrait(@Body RequestBody requestBody);

    /**
     * 提交图像高清修复任务v2
     */
    @POST("tools/doImageSuperResolution/v2")
    Observable<BaseResponse<HandleTaskID>> doImageSuperResolution(@Query("imgUrl") String imgRemoteUrl, @Query("scaleType") String scaleType);

    /**
     * AI分割第一步，上传原图
     *
     * @return
     */
    @POST("tools/instanceAndTextSegment/upload")
    Observable<BaseResponse<AIUploadResult>> uploadSegmentImage(@Body RequestBody body);

    /**
     * AI分割第二步，创建分割任务
     *
     * @return
     */
    @POST("tools/instanceAndTextSegment")
    Observable<BaseResponse<HandleTaskID>> segmentInstanceAndText(@Query("imgUrl") String oriImgUrl, @Query("type") int type);

    /**
     * AI分割第三步 查询请求
     *
     * @param taskId 步骤2返回的任务ID
     * @param type   分割类型
     * @param oriImgUrlMd5
     * @return
     */
    @GET("tools/instanceAndTextSegment/result")
    Observable<BaseResponse<AISegmentResult>> getSegmentResult(@Query("taskId") String taskId, @Query("type") int type, @Query("oriImgUrlMd5") String oriImgUrlMd5);


    /**
     * AI绘画第一步，上传原图
     *
     * @return
     */
    @POST("tools/uploadAiPaintingImage")
    Observable<BaseResponse<AIPaintingReferenceImage>> uploadAiPaintingImage(@Body RequestBody body);

    /**
     * AI绘画第二步，生成图像
     *
     * @return
     */
    @POST("tools/generateAiPainting")
    Observable<BaseResponse<CutImageResponse>> generateAiPainting(@Query("prompt") String prompt,
                                                           @Query("num_samples") int sampleCount,
                                                           @Query("style") int style,
                                                           @Query("referenceImageUrl") String referenceImageUrl,
                                                           @Query("reference_mode") int referenceMode,
                                                           @Query("reference_similarity") float referenceSimilarity,
                                                           @Query("aspect") float aspactRate,
                                                           @Query("decreaseQuota") int value);

    /**
     * AI绘画第三步，查询请求
     *
     * @param taskId 步骤2返回的任务ID
     * @return
     */
    @POST("tools/getAiPaintingResult")
    Observable<BaseResponse<AIPaintingResult>> getAiPaintingResult(@Query("taskId") String taskId);

    /**
     * 扣减AI绘画次数
     *
     * @return
     */
    @POST("tools/decreaseAiPaintQuota")
    Observable<BaseResponse> decreaseAiPaintQuota();

    /**
     * 扣减照片转漫画的次数
     *
     * @return
     */
    @POST("tools/decreasePhoto2cartoonQuota")
    Observable<BaseResponse> decreasePhoto2cartoonQuota();

    /**
     * 获取ai头像详情
     *
     * @param aiPortraitId
     * @return
     */
    @GET("aiPortrait/detail")
    Observable<BaseListResponse<AIAvatarDetail>> getAiPortraitDetail(@Query("aiPortraitId") String aiPortraitId);

    /**
     * Sends the AI portrait images in one batch request. Retrofit passes the body through exactly
     * as the caller builds it, so its content type and part names must match what this endpoint
     * expects. The result is a raw BaseResponse with no type parameter, so callers get no typed
     * payload back.
     */
    @POST("aiPortrait/batchUploadImageAndCheck")
    Observable<BaseResponse> uploadAiPortraitImages(@Body RequestBody body);

    /**
     * 获取背景风格分组列表
     *
     * @param pageNumber 分页页码
     * @param pageSize   分页尺寸
     * @return
     */
    @POST("aiBackgroundType/list")
    Observable<BaseListResponse<AIBackgroundTemplateCategory>> getAiBackgroundCategories(@Query("page") int pageNumber, @Query("size") int pageSize);


    /**
     * 根据分类id，获取AI背景列表
     *
     * @return
     */
    @POST("aiBackgroundList/list")
    Observable<BaseListResponse<AIBackgroundTemplateContent>> getAiBackgroundTemplates(@Query("typeId") long aiBackgroundTypeId);

    /**
     * AI背景 第一步，上传原图
     *
     * @return
     */
    @POST("aiBackground/upload")
    Observable<BaseResponse<UploadResult>> uploadAiBackgroundImage(@Body RequestBody body);

    /**
     * AI背景 第二步，生成图像
     *
     * @return
     */
    @POST("aiBackground/generate")
    Observable<BaseResponse<HandleTaskID>> generateAiBackground(@Query("imageUrl") String imageUrl,
                                                         @Query("maskUrl") String maskUrl,
                                                         @Query("prompt") String prompt,
                                                         @Query("negativePrompt") String negativePrompt,
                                                         @Query("numSamples") int numSamples,
                                                         @Query("style") long styleId,
                                                         @Query("addWatermark") int watermarkStatus);

    /**
     * AI背景 第三步，查询请求
     *
     * @param taskId 步骤2返回的任务ID
     * @return
     */
    @POST("aiBackground/result")
    Observable<BaseResponse<AIPaintingResult>> getAiBackgroundResult(@Query("taskId") String taskId);

    /**
     * 取消AI背景生成任务
     *
     * @param body
     * @return
     */
    @POST("aiBackground/task/cancel")
    Observable<BaseResponse> cancelAiBackgroundTask(@Body RequestBody body);

    /**
     * 获取对话ID
     *
     * @return
     */
    @POST("tools/createChat")
    Observable<BaseResponse<HandleChatID>> createChatSession();


    /**
     * AI聊天 第二步，提交文本
     *
     * @param chatId     对话ID
     * @param gptContent 文本内容
     * @return
     */
    @POST("tools/creation")
    Observable<BaseResponse<HandleTaskID>> sendChatContent(@Query("chatId") String chatId, @Query("content") String gptContent);


    /**
     * AI聊天 第三步，获取聊天结果
     *
     * @param taskId 步骤2返回的任务ID
     * @return
     */
    @POST("tools/getChatResult")
    Observable<BaseListResponse<HandleChatResult>> getChatResult(@Query("taskId") String taskId);

    /**
     * 图像超分-上传原图
     *
     * @param body
     * @return
     */
    @POST("tools/superResolution/upload")
    Observable<BaseResponse<AIUploadResult>> uploadSuperResolutionImage(@Body RequestBody body);

    /**
     * 图像超分-查询请求
     *
     * @param taskId
     * @param imgUrlMd5
     * @return
     */
    @GET("tools/superResolution/result")
    Observable<BaseResponse<AISuperResolutionResult>> getSuperResolutionResult(@Query("taskId") String taskId, @Query("oriImgUrlMd5") String imgUrlMd5);

    /**
     * 获取AI绘画模板列表
     *
     * @return
     */
    @GET("aiPaintingTemplate/list")
    Observable<BaseListResponse<AIPaintingTemplateContent>> getAiPaintingTemplates(@Query("page") int pageNumber, @Query("size") int pageSize);


    /**
     * 资源共享
     * 上传多张图片
     *
     * @param body
     * @return
     */
    @POST("teamAlbum/uploadPhotos")
    Observable<BaseResponse> uploadTeamAlbumPhotos(@Body RequestBody body);

    /**
     * yqx上传图片
     *
     * @return
     */
    @POST("yqx/uploadImage")
    Observable<BaseResponse<H5UrlInfo>> uploadH5Image(@Body RequestBody requestBody);

    /**
     * 获取H5分享链接
     *
     * @return
     */
    @GET("yqx/getShareUrl")
    Observable<BaseResponse<H5ShareUrl>> getShareUrl(@Query("templateId") long templateId, @Query("code") String orderNumber);

    /**
     * 获取H5设计链接
     *
     * @return
     */
    @GET("yqx/getDesignUrl")
    Observable<BaseResponse<H5DesignUrl>> getDesignUrl(@Query("templateId") long templateId, @Query("code") String orderNumber);

    /**
     * 获取H5消息列表
     * @return
     */
    @GET("yqx/messageList")
    Observable<BaseResponse<H5MessageInfo>> getH5Messages(@Query("code") String orderNumber);

    /**
     * 获取绑定提示消息
     *
     * @return
     */
    @GET("user/getBindMessage")
    Observable<BaseResponse<BindMessageModel>> getBindMessage();

    /**
     * 根据内容提取素材
     *
     * @param taskImgUrl    内容
     * @param taskImgWidth  图片宽度
     * @param taskImgHeight 图片高度
     * @return
     */
    @POST("common/grab")
    Observable<BaseResponse<ExtractMaterialContent>> extractMaterialFromContent(@Query("content") String taskImgUrl, @Query("imgWidth") int taskImgWidth, @Query("imgHeight") int taskImgHeight);

}
