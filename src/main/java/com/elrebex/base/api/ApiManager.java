package com.elrebex.base.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elrebex.base.BaseApplication;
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
import com.elrebex.base.model.EditStyleContent;
import com.elrebex.base.model.EditStyleTag;
import com.elrebex.base.model.EditWatermarkContent;
import com.elrebex.base.model.EditWatermarkTag;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.model.H5DesignUrl;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.H5ShareUrl;
import com.elrebex.base.model.H5UrlInfo;
import com.elrebex.base.model.HandleChatID;
import com.elrebex.base.model.HandleChatResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.SampleImageContent;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceUrlInfo;
import com.elrebex.base.model.UploadResult;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.DeviceUtils2;
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.response.InviteCodeResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.user.UserCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import g.a0;
import g.b0;
import g.c0;
import g.e0;
import g.f0;
import g.g0;
import g.h0;
import g.z;

import j.b0.t;
import j.u;
import j.z.a.i_2;

import k.e_2;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class ApiManager
{
    private static ApiManager instance;

    private c0 okHttpClient;
    private u retrofit;
    private ApiService apiService;

    private c0 upgradeOkHttpClient;
    private u upgradeRetrofit;
    private ApiService upgradeService;

    private String ua;

    private String userAgent;

    /**
     * Order matters: initApiService and initUpgradeService read the retrofit instances that
     * initRetrofit fills, and each leaves its service null if its retrofit is missing.
     */
    private ApiManager()
    {
        initRetrofit();

        initApiService();

        initUpgradeService();
    }

    private void initRetrofit()
    {
        // Skips only when both are already set. From the constructor both are null, so the clients
        // are always built here.
        if (retrofit != null && upgradeRetrofit != null)
        {
            return;
        }

        g.m0.a.b loggerListener = message ->
        {
            // 非空时处理
            if (!TextUtils.isEmpty(message))
            {
                if (message.contains("http/1.1"))
                {
                    //自定义前缀
                    message.replace("-->", "接口").replace("http/1.1", "");
                }

                if (!message.contains("{"))
                {
                    message.contains("}");
                }
            }
        };
        //网络拦截器
        g.m0.a loggingInterceptor = new g.m0.a(loggerListener);
        //设置日志输出级别
        loggingInterceptor.c(g.m0.a.a_2.BODY);

        //缓存文件夹
        File cacheFile = new File(BaseApplication.getInstance().getCacheDir(), "netCache");
        //缓存 200M
        int maxSize = 200 * 1024 * 1024;
        g.d_2 cache = new g.d_2(cacheFile, maxSize);

        //设置超时
        int connectTimeout = 120;
        int readTimeout = 120;
        int writeTimeout = 120;

        c0.a builder = new c0.a();
        builder.a(loggingInterceptor);
        //关闭代理
        builder.O(Proxy.NO_PROXY);
        builder.Q(true);
        //设置超时
        builder.e(connectTimeout, TimeUnit.SECONDS);
        builder.P(readTimeout, TimeUnit.SECONDS);
        builder.T(writeTimeout, TimeUnit.SECONDS);

        //设置header拦截器
        builder.b(new HeaderInterceptor());
        //设置缓存数据
        builder.d(cache);

        okHttpClient = builder.c();

        // The upgrade client repeats the proxy, timeout and header setup, but it is given neither
        // loggingInterceptor nor cache.
        c0.a upgradeBuilder = new c0.a();
        //关闭代理
        upgradeBuilder.O(Proxy.NO_PROXY);
        upgradeBuilder.Q(true);
        //设置超时
        upgradeBuilder.e(connectTimeout, TimeUnit.SECONDS);
        upgradeBuilder.P(readTimeout, TimeUnit.SECONDS);
        upgradeBuilder.T(writeTimeout, TimeUnit.SECONDS);

        //设置header拦截器
        upgradeBuilder.b(new HeaderInterceptor());

        upgradeOkHttpClient = upgradeBuilder.c();

        //判断产品服务器
        String baseUrl = DeviceUtils2.isTestServer() ? "https://api.studio.example/api/" : "https://api.appservice.example/api/";
        Log.i("Api", "baseUrl: " + baseUrl);
        u.b retrofitBuilder = new u.b();
        retrofitBuilder.c(baseUrl);
        retrofitBuilder.g(okHttpClient);
        retrofitBuilder.b(j.a0.a.a.f());
        retrofitBuilder.a(i_2.d());
        retrofit = retrofitBuilder.e();

        u.b retrofitBuilder1 = new u.b();
        // Upgrade calls use this fixed host, which does not follow isTestServer().
        retrofitBuilder1.c("https://upgrade.appservice.example");
        retrofitBuilder1.g(upgradeOkHttpClient);
        retrofitBuilder1.b(j.a0.a.a.f());
        retrofitBuilder1.a(i_2.d());
        upgradeRetrofit = retrofitBuilder1.e();
    }

    private void initApiService()
    {
        if (retrofit != null)
            apiService = retrofit.b(ApiService.class);
    }

    private void initUpgradeService()
    {
        if (upgradeRetrofit != null)
            upgradeService = upgradeRetrofit.b(ApiService.class);
    }

    /**
     * A non-empty ua set here is sent as it is, except for visitors, whose ua is always rebuilt
     * from the device id.
     */
    public void setUa(String ua)
    {
        this.ua = ua;
    }

    public ApiService getApiService()
    {
        return apiService;
    }

    /**
     * Creates the single shared manager on first use and returns that same one afterwards.
     */
    public static ApiManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ApiManager.class)
            {
                if (instance == null)
                {
                    instance = new ApiManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clears the shared instance so the next getInstance() builds new clients and picks the server
     * again. Callers that already hold the old manager keep its clients.
     */
    public void release()
    {
        instance = null;
    }

    /**
     * Every public call goes through this, so each request is given Schedulers.io(). The argument
     * is cast to e_2, so it must be one.
     */
    private e_2.c applySchedulers()
    {
        return new e_2.c()
        {
            @Override
            public Object a(Object observable)
            {
                return ((e_2) observable).y(Schedulers.io())
                        .r(k.m.b.a.b());
            }
        };
    }

    /**
     * 网络链接拦截器
     */
    public class HeaderInterceptor implements z
    {
        /**
         * Runs on every request of both clients, since both builders get a HeaderInterceptor.
         * Login, VIP, subscription and token values are read from UserCache when each request is
         * sent, so a change shows up on the next request.
         */
        @Override
        public g0 intercept(z.a chain) throws IOException
        {
            // userAgent is looked up once and then kept on the manager for later requests.
            if (TextUtils.isEmpty(userAgent))
            {
                userAgent = DeviceUtils.getUserAgent();
            }

            if (TextUtils.isEmpty(ua))
            {
                ua = DeviceUtils.getDeviceId();
            }

            //当是游客时，在ua后边拼接一个v字符
            if (UserCache.getInstance().isVisitor())
            {
                // Visitors get the device id with "v" appended, for example "abc" becomes "abcv".
                // This runs on every visitor request and overwrites ua, including a value passed
                // to setUa.
                ua = DeviceUtils.getDeviceId() + "v";
            }

            // 公共参数
            String packageName = BaseApplication.getInstance().getPackageName();
            String channel = BaseApplication.getInstance().getAppChannel();
            // The extra header carries this value: "1" for a logged-in VIP, "0" for a logged-in
            // non-VIP, "-1" when not logged in.
            String userType;
            if (UserCache.getInstance().isUserLogin())
            {
                userType = (UserCache.getInstance().isVip() ? "1" : "0");
            } else
            {
                userType = "-1";
            }

            e0.a request = chain.request().i();
            request.h("User-Agent");
            request.h("deviceId");
            // 设置userAgent
            request.d("ua", ua);
            request.a("User-Agent", userAgent);
            request.a("deviceId",
                    PreferenceUtils.getString2("PREF_PUSH_DEVICE_TOKEN", ""));
            request.a("fcmToken", PreferenceUtils.getString2("PREF_PUSH_FCM_TOKEN", ""));
            // 公共参数
            request.a("versionCode", DeviceUtils.getVersionCode() + "");
            request.a("platform", "android");
            request.a("packageName", packageName);
            request.a("channel", channel);
            request.a("isSubscribe", !UserCache.getInstance().getIsSubscribing() ? "0" : "1");
            request.a("extra", userType);
            String token = UserCache.getInstance().getToken();
            // With no token, the token header is left out rather than sent empty.
            if (!TextUtils.isEmpty(token))
            {
                // 将Token方法请求头
                request.d("token", token);
            }

            // Only the two Chinese tags are rewritten: "zh-CN" becomes "zh_hans" and "zh-TW"
            // becomes "zh_hant". Any other value is sent as DeviceUtils2 returns it.
            String languageString = DeviceUtils2.getLanguage();
            // primary language + country code
            if (TextUtils.equals(languageString, "zh-CN"))
            {
                languageString = "zh_hans";
            } else if (TextUtils.equals(languageString, "zh-TW"))
            {
                languageString = "zh_hant";
            }
            request.d("language", languageString);

            return chain.proceed(request.b());
        }
    }

    /*------------------------------------------首页模板列表------------------------------------------*/

    public e_2<BaseListResponse<DesignTemplateCategory>> listCategoriesByParent(long templateId, int pageNum, int pageSize)
    {
        return apiService.getTemplateCategoriesByGroup(templateId, pageNum, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateCategory>> listDesignTemplateCategories(int type, int pageNum, boolean isFilterEdit)
    {
        return apiService.getHomeCategoryList(type, pageNum, isFilterEdit ? 1 : 0).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByFilter(long categoryId, int type, int pageSize, int fitScreen, int filterEdit)
    {
        return apiService.getTemplatesByTag(categoryId, type, pageSize, fitScreen, filterEdit).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByType(long categoryId, int type, int pageSize, int fitScreen, int filterEdit)
    {
        return apiService.searchTemplatesByTag(categoryId, type, pageSize, fitScreen, filterEdit).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> searchDesignTemplates(String tagName, int type, int pageSize, int searchScope)
    {
        return apiService.searchTemplatesByKeyword(tagName, type, pageSize, searchScope).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByName(String tagName, int type, int pageSize, int searchScope)
    {
        return apiService.getTemplatesByName(tagName, type, pageSize, searchScope).a(applySchedulers());
    }

    /*------------------------------------------ 首页模板分类 ------------------------------------------*/

    /**
     * 模板分类列表
     */
    public e_2<BaseListResponse<DesignTemplateCategoryGroup>> listTemplateCategoryGroups(int type, int limit)
    {
        return apiService.getTemplateCategoryGroups(type, limit).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateCategoryGroup>> listCategoryGroups(int type, int limit)
    {
        return apiService.getCategoryGroups(type, limit).a(applySchedulers());
    }

    /**
     * 模板筛选分类列表
     */
    public e_2<BaseListResponse<DesignTemplateCategory>> listTemplateCategories(long groupId, int type, int limit)
    {
        return apiService.getTemplateCategories(groupId, type, limit).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignCollectContent>> listCollects(int type, int limit)
    {
        return apiService.getCollectList(type, limit).a(applySchedulers());
    }

    public e_2<BaseResponse> setCollectState(int relationId, long type)
    {
        return apiService.deleteCollect(relationId, type).a(applySchedulers());
    }

    public e_2<BaseResponse> updateStatusById(int relationId, long type)
    {
        return apiService.addCollect(relationId, type).a(applySchedulers());
    }

    public e_2<BaseResponse> cancelTaskByIds(String cdKey)
    {
        return apiService.processCdkey(cdKey).a(applySchedulers());
    }

    public e_2<BaseResponse> updateTaskStatus(String id, String content, int type)
    {
        // content goes before id in this call, the reverse of this method's parameter order.
        return apiService.updateTaskStatus(content, id, type).a(applySchedulers());
    }

    public e_2<BaseResponse<HandleTaskID>> submitTaskByType(String srcImage, int type)
    {
        return apiService.segmentInstanceAndText(srcImage, type).a(applySchedulers());
    }

    public e_2<BaseResponse<HandleTaskID>> submitTaskByImage(String srcImage)
    {
        // The second argument is always "1".
        return apiService.doImageSuperResolution(srcImage, "1").a(applySchedulers());
    }

    public e_2<BaseResponse<HandleTaskID>> submitTaskWithParams(String priImg, String spImg, String prompt, String negPrompt, int gennum, long size, boolean forceGen)
    {
        // forceGen is sent as 1 or 0.
        return apiService.generateAiBackground(priImg, spImg, prompt, negPrompt, gennum, size, forceGen ? 1 : 0).a(applySchedulers());
    }

    public e_2<BaseResponse<HandleTaskID>> submitHandleTask(String imageUrl, String mode)
    {
        return apiService.sendChatContent(imageUrl, mode).a(applySchedulers());
    }

    public e_2<BaseResponse<AISegmentResult>> segmentImage(String taskId, int type, String model)
    {
        return apiService.getSegmentResult(taskId, type, model).a(applySchedulers());
    }

    /**
     * Builds a client and retrofit only for this download, so the extra interceptor wraps only
     * this call's response. okHttpClient, retrofit and apiService stay unchanged.
     */
    public j.d_2<h0> requestStream(String url, final DownloadResponseBody listener)
    {
        z interceptor = new z()
        {
            @Override
            public g0 intercept(z.a chain) throws IOException
            {
                g0 originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                listener.setResponseBody(originalResponse.a());
                //创建新的Response，并将原response的body复制到新的response中
                g0.a newBuilder = originalResponse.Y();
                newBuilder.b(listener);

                return newBuilder.c();
            }
        };

        c0.a clientBuilder = okHttpClient.y();
        //设置拦截器
        clientBuilder.a(interceptor);
        c0 client = clientBuilder.c();

        u.b retrofitBuilder = retrofit.d();
        retrofitBuilder.g(client);
        u downloadRetrofit = retrofitBuilder.e();

        j.d_2<h0> call = downloadRetrofit.b(ApiService.class).downloadFileByUrl(url);

        call.a(listener);

        return call;
    }

    public e_2<BaseListResponse<SampleImageContent>> listSampleImages(@t("type") String type)
    {
        return apiService.getExampleImages(type).a(applySchedulers());
    }

    /**
     * ai超清重绘的结果
     */
    public e_2<BaseResponse<AISuperResolutionResult>> superResolve(String imageUrl, String mode)
    {
        return apiService.getSuperResolutionResult(imageUrl, mode).a(applySchedulers());
    }

    /*------------------------------------------启动页------------------------------------------*/

    /**
     * 获取轮播图列表
     *
     * @return 轮播图列表
     */
    public e_2<BaseListResponse<BannerContent>> listBanners()
    {
        return apiService.getBanners().a(applySchedulers());
    }

    /**
     * 获取运营发布的appConfig
     *
     * @param channel  渠道
     * @param platform 平台
     * @param version  版本
     * @return 配置信息
     */
    public e_2<BaseResponse<AppConfig>> getAppConfig(String channel, String version, String platform)
    {
        // The fourth argument is fixed to "zh-cn-v1" for every caller.
        return apiService.getAppConfig(channel, version, platform, "zh-cn-v1").a(applySchedulers());
    }

    /*------------------------------------------模板详情------------------------------------------*/

    /**
     * 根据模板id获取模板详情
     *
     * @param templateId 模板id
     * @return 模板详情
     */
    public e_2<BaseResponse<DesignTemplateContent>> getDesignTemplate(long templateId)
    {
        return apiService.getTemplateDetail(templateId).a(applySchedulers());
    }

    public e_2<BaseResponse<TemplateModel>> getTemplateModel(long id, int pageNum, int pageSize)
    {
        // The first argument is always 2.
        return apiService.getTemplateModel(2, id, pageNum, pageSize).a(applySchedulers());
    }

    /**
     * 获取设计id
     *
     * @param designType 设计类型
     * @return 自定义id
     */
    public e_2<BaseResponse<DesignIDDetail>> getDesignDetail(int designType)
    {
        return apiService.generateDesignId(designType).a(applySchedulers());
    }

    /**
     * 新增上报设备id
     *
     * @param imei
     * @param oaid
     * @return 上报结果
     */
    public e_2<BaseResponse> reportDeviceIds(String imei, String oaid)
    {
        JsonObject jsonObject = new JsonObject();
        // imei is left out when null or empty, while oaid is always added.
        if (!TextUtils.isEmpty(imei))
            jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("oaid", oaid);
        f0 requestBody = f0.d(a0.g("application/json"), jsonObject.toString());
        return apiService.reportInstall(requestBody).a(applySchedulers());
    }

    /**
     * 获取模板详情
     *
     * @param templateId 模板id
     * @return 模板详情
     */
    public e_2<BaseResponse<DesignTemplateContent>> getDesignTemplateDetail(long templateId)
    {
        return apiService.getYqxTemplateDetail(templateId).a(applySchedulers());
    }

    /*------------------------------------------模板尺寸------------------------------------------*/

    /**
     * 获取模板尺寸列表
     */
    public e_2<BaseListResponse<DesignTemplateDimension>> listTemplateDimensions(int type, int limit, String sizeName)
    {
        return apiService.getCommonTemplateDimensions(type, limit, sizeName).a(applySchedulers());
    }

    /*------------------------------------------个人中心搜索------------------------------------------*/

    /**
     * 获取模板搜索关键词列表
     *
     * @return 搜索关键词列表
     */
    public e_2<BaseListResponse<DesignTemplateSearchInfo>> searchTemplateKeywords(String query)
    {
        return apiService.getSearchKeywords(query).a(applySchedulers());
    }

    public e_2<BaseResponse> uploadFiles(String uuid, List<String> imageList)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("uuid", uuid);
        // Null or empty paths and paths with no file behind them are skipped without error. If
        // none remain, the body carries only uuid.
        for (String item : imageList)
        {
            if (!TextUtils.isEmpty(item))
            {
                File file = new File(item);
                if (file.exists())
                    requestBodyBulider.b("files", file.getName(), f0.c(b0.h_4, file));
            }
        }
        return apiService.uploadAiPortraitImages(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse<LoginUserInfo>> loginByFlashToken(@t("flashToken") String flashToken)
    {
        return apiService.localPhoneLogin(flashToken).a(applySchedulers());
    }

    public e_2<BaseResponse<AIUploadResult>> uploadSrcImage(String src)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        // Without an existing file at src, no srcImageFile part is added.
        if (!TextUtils.isEmpty(src))
        {
            File file = new File(src);
            if (file.exists())
                requestBodyBulider.b("srcImageFile", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadSegmentImage(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse<UploadResult>> uploadFile(String path)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists())
                requestBodyBulider.b("file", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadAiBackgroundImage(requestBodyBulider.e()).a(applySchedulers());
    }

    /**
     * 新增上报支付结果
     *
     * @param imei
     * @param oaid
     * @param price
     * @return 上报结果
     */
    public e_2<BaseResponse> createOrder(String imei, String oaid, int price, String packageId)
    {
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(imei))
        {
            jsonObject.addProperty("imei", imei);
        }
        jsonObject.addProperty("oaid", oaid);
        jsonObject.addProperty("price", price);
        // Each report is for a single item at price, in CNY. imei is left out when empty.
        jsonObject.addProperty("quantity", 1);
        jsonObject.addProperty("packageId", packageId);
        jsonObject.addProperty("currencyCode", "CNY");

        f0 requestBody = f0.d(a0.g("application/json"), jsonObject.toString());
        return apiService.reportPayment(requestBody).a(applySchedulers());
    }

    /**
     * 上报注册
     *
     * @param imei
     * @param oaid
     * @return 上报结果
     */
    public e_2<BaseResponse> bindDeviceIds(String imei, String oaid)
    {
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(imei))
        {
            jsonObject.addProperty("imei", imei);
        }
        jsonObject.addProperty("oaid", oaid);

        f0 requestBody = f0.d(a0.g("application/json"), jsonObject.toString());
        return apiService.reportRegister(requestBody).a(applySchedulers());
    }

    /**
     * 获取作品列表
     */
    public e_2<BaseListResponse<DesignWorksContent>> listDesignWorks(int pageNum, int pageSize)
    {
        return apiService.getUserWorksList(pageNum, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<EditStyleTag>> listStyleTags(int level)
    {
        return apiService.getAllStyleTags(level).a(applySchedulers());
    }

    public e_2<BaseListResponse<EditStyleContent>> listStyleContents(long tagId, int page, int size)
    {
        return apiService.getStylesByTagId(tagId, page, size).a(applySchedulers());
    }

    public e_2<BaseListResponse<EditStyleContent>> listStyleTemplates(int page, int size)
    {
        return apiService.getCutImageStyles(page, size).a(applySchedulers());
    }

    /**
     * 获取我的作品详情
     *
     * @param id 作品id
     * @return 作品详情
     */
    public e_2<BaseResponse<DesignWorksContent>> getDesignWorks(long id)
    {
        return apiService.getUserWorksDetail(id).a(applySchedulers());
    }

    /**
     * 根据cutDownId查询图片下载地址
     *
     * @param cutDownId 抠图id
     * @return 图片下载地址
     */
    public e_2<BaseResponse<CutImageResultModel>> getCutImageResult(String cutDownId, String type)
    {
        return apiService.getCutImageResult(cutDownId, type).a(applySchedulers());
    }

    /**
     * 抠图
     *
     * @return 抠图id
     */
    public e_2<BaseResponse<CutImageResponse>> cutImage(String srcImage, int size,
                                                       int clip, String model,
                                                       int quality, int reverse,
                                                       float sensitivity, boolean forceGen)
    {
        // forceGen is sent as 1 or 0, and the other values are passed through unchanged.
        return apiService.generateAiPainting(srcImage, size, clip, model, quality, reverse, sensitivity, forceGen ? 1 : 0).a(applySchedulers());
    }

    public e_2<BaseResponse<CutImageResponse>> cutImageWithModel(String model, String imagePath)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("model", model);
        // mode and type are fixed at "2" and "1" for every caller.
        requestBodyBulider.a("mode", "2");
        requestBodyBulider.a("type", "1");
        // imagePath must not be null. If the file is missing, the model, mode and type fields are
        // still added but imageFile is not.
        File file = new File(imagePath);
        if (file.exists())
            requestBodyBulider.b("imageFile", file.getName(), f0.c(b0.h_4, file));
        return apiService.cutImage(requestBodyBulider.e()).a(applySchedulers());
    }

    /**
     * 删除我的作品（逻辑删除）
     *
     * @param userWorksId 作品id
     * @return 删除结果
     */
    public e_2<BaseResponse> removeById(long userWorksId)
    {
        return apiService.deleteUserWorks(String.valueOf(userWorksId)).a(applySchedulers());
    }

    /**
     * 拷贝我的作品并保存到草稿箱
     *
     * @param userWorksId 作品id
     * @return 拷贝结果
     */
    public e_2<BaseResponse> deleteWorkById(long userWorksId)
    {
        return apiService.copyUserWorks(String.valueOf(userWorksId)).a(applySchedulers());
    }

    public e_2<BaseResponse> removeByIds(List<Long> userWorksIds)
    {
        // 拼接成以逗号分隔的id串
        String userWorksIdString = "";
        for (int i = 0; i < userWorksIds.size() - 1; i++)
        {
            userWorksIdString += String.valueOf(userWorksIds.get(i));
            userWorksIdString += ",";
        }
        userWorksIdString += String.valueOf(userWorksIds.get(userWorksIds.size() - 1));

        return apiService.deleteUserWorks(userWorksIdString).a(applySchedulers());
    }

    public e_2<BaseResponse> deleteWorksByIds(List<Long> userWorksIds)
    {
        // Joins the ids the same way as removeByIds but sends them to copyUserWorks. An empty list
        // fails the same way.
        String userWorksIdString = "";
        for (int i = 0; i < userWorksIds.size() - 1; i++)
        {
            userWorksIdString += String.valueOf(userWorksIds.get(i));
            userWorksIdString += ",";
        }
        userWorksIdString += String.valueOf(userWorksIds.get(userWorksIds.size() - 1));

        return apiService.copyUserWorks(userWorksIdString).a(applySchedulers());
    }

    /**
     * 批量更新作品标题
     */
    public e_2<BaseResponse> batchUpdateWorks(List<Long> ids, String title)
    {
        // Uses the same comma joining, so ids must not be empty. The one title goes with every id
        // in the string.
        String userWorksIdString = "";
        for (int i = 0; i < ids.size() - 1; i++)
        {
            userWorksIdString += String.valueOf(ids.get(i));
            userWorksIdString += ",";
        }
        userWorksIdString += String.valueOf(ids.get(ids.size() - 1));

        return apiService.updateUserWorksTitle(userWorksIdString, title).a(applySchedulers());
    }


    /*------------------------------------------ 投稿上传 -------------------------------------------*/

    public e_2<BaseListResponse<String>> uploadMomentFiles(long momentId, long teamId, List<String> imageList)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("momentId", String.valueOf(momentId));
        // -1 means no team, and the teamId field is then left out.
        if (teamId != -1)
        {
            requestBodyBulider.a("teamId", String.valueOf(teamId));
        }
        // Paths whose file does not exist are skipped. There is no empty check, so neither
        // imageList nor its items may be null.
        for (String item : imageList)
        {
            File file = new File(item);
            if (file.exists())
                requestBodyBulider.b("files", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadMomentResource(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse> uploadTeamAlbumFiles(long teamId, long teamAlbumId, List<String> imageList)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("teamId", String.valueOf(teamId));
        requestBodyBulider.a("teamAlbumId", String.valueOf(teamAlbumId));
        for (String item : imageList)
        {
            File file = new File(item);
            if (file.exists())
                requestBodyBulider.b("files", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadTeamAlbumResource(requestBodyBulider.e()).a(applySchedulers());
    }

    /**
     * 保存用户作品
     *
     * @param userWorksId 作品id
     */
    public e_2<BaseResponse<DesignSaveResult>> saveDesign(long userWorksId, String filePath, String name)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("userWorksId", String.valueOf(userWorksId));
        requestBodyBulider.a("title", name);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
                requestBodyBulider.b("file", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.saveDesign(requestBodyBulider.e()).a(applySchedulers());
    }

    /**
     * 网站返回的h5 url
     *
     * @param id   自定义id
     * @param name 模板Id
     * @return h5 url
     */
    public e_2<BaseResponse<H5DesignUrl>> getH5DesignUrl(long id, String name)
    {
        return apiService.getDesignUrl(id, name).a(applySchedulers());
    }

    /**
     * 上传h5二维码
     *
     * @param filePath 文件路径
     * @return 上传路径
     */
    public e_2<BaseResponse<H5UrlInfo>> uploadH5Code(String key, String filePath)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("code", key);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
                requestBodyBulider.b("file", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadH5Image(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse> pingServer()
    {
        return apiService.decreasePhoto2cartoonQuota().a(applySchedulers());
    }

    /*------------------------------------------我的页------------------------------------------*/

    /**
     * 获取用户中心数据
     *
     * @return 用户中心数据
     */
    public e_2<BaseResponse<UserBusinessInfo>> getUserBusinessInfo()
    {
        return apiService.getUserProfile().a(applySchedulers());
    }

    public e_2<BaseResponse> submitBrandInfo(String brand, String company, String logo,
                                             String qrcode, String name, String address,
                                             String mobile, String areaCode, String Tel,
                                             String website, String email, String wechat,
                                             String qq)
    {
        b0.a requestBodyBuilder = new b0.a();
        requestBodyBuilder.f(b0.h_4);
        // Null fields are left out, but empty strings are still added as fields.
        if (brand != null)
        {
            requestBodyBuilder.a("brand", brand);
        }
        if (company != null)
        {
            requestBodyBuilder.a("company", company);
        }
        if (name != null)
        {
            requestBodyBuilder.a("personName", name);
        }
        if (address != null)
        {
            requestBodyBuilder.a("address", address);
        }
        if (areaCode != null)
        {
            requestBodyBuilder.a("areaCode", areaCode);
        }
        if (Tel != null)
        {
            requestBodyBuilder.a("telephone", Tel);
        }
        if (mobile != null)
        {
            requestBodyBuilder.a("mobile", mobile);
        }
        if (website != null)
        {
            requestBodyBuilder.a("website", website);
        }
        if (email != null)
        {
            requestBodyBuilder.a("email", email);
        }
        if (wechat != null)
        {
            requestBodyBuilder.a("wechat", wechat);
        }
        if (qq != null)
        {
            requestBodyBuilder.a("qq", qq);
        }
        // logo and qrcode are added as files only when the path is non-empty and the file exists.
        if (!TextUtils.isEmpty(logo))
        {
            File file = new File(logo);
            if (file.exists())
            {
                requestBodyBuilder.b("logo", file.getName(), f0.c(b0.h_4, file));
            }
        }
        if (!TextUtils.isEmpty(qrcode))
        {
            File file = new File(qrcode);
            if (file.exists())
            {
                requestBodyBuilder.b("qrcode", file.getName(), f0.c(b0.h_4, file));
            }
        }
        return apiService.saveProfile(requestBodyBuilder.e()).a(applySchedulers());
    }

    public e_2<BaseResponse> clearPOI()
    {
        return apiService.clearProfile().a(applySchedulers());
    }

    public e_2<BaseResponse> logout()
    {
        return apiService.logout().a(applySchedulers());
    }

    public e_2<BaseResponseAppUpdate<AppUpdateModel>> checkAppUpdate(String channel, String packageName, int versionCode, int platform)
    {
        // The upgrade check goes through upgradeService and sends DeviceUtils.getDeviceId()
        // directly, not the ua header value.
        String deviceId = DeviceUtils.getDeviceId();
        return upgradeService.checkAppUpgrade(channel, packageName,
                versionCode, platform, deviceId).a(applySchedulers());
    }

    public e_2<BaseResponseAppUpdate<Integer>> queryUpgradeState(String channel, String packageName, int versionCode)
    {
        String deviceId = DeviceUtils.getDeviceId();
        return upgradeService.confirmAppUpgrade(channel, packageName, versionCode,
                deviceId).a(applySchedulers());
    }

    /**
     * 提交反馈
     *
     * @param content    反馈内容
     * @param contact    联系方式
     * @param filePath   文件地址
     * @return 反馈结果
     */
    public e_2<h0> submitFeedback(String content, String contact, String filePath)
    {
        b0.a requestBodyBuilder = new b0.a();
        requestBodyBuilder.f(b0.h_4);
        requestBodyBuilder.a("feedBackContent", content);
        requestBodyBuilder.a("feedBackContact", contact);
        // The device model is sent with every piece of feedback.
        requestBodyBuilder.a("feedBackDetailInfo", Build.MODEL);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
            {
                requestBodyBuilder.b("file", file.getName(), f0.c(b0.h_4, file));
            }
        }
        return apiService.submitFeedback(requestBodyBuilder.e()).a(applySchedulers());
    }

    /*------------------------------------------登录------------------------------------------*/

    /**
     * 根据API名称使用第三方类型的接口进行登录
     *
     * @param uuid  唯一id
     * @param token 授权uuid
     * @return 用户数据
     */
    public e_2<BaseResponse<LoginUserInfo>> loginByAccount(String uuid, String token)
    {
        return apiService.thirdPartyLoginV2(uuid, token).a(applySchedulers());
    }

    public e_2<BaseResponse<CutImageResultModel>> getCutImageResultByTask(String taskId)
    {
        return apiService.getImageInpaintResult(taskId).a(applySchedulers());
    }

    public e_2<BaseResponse<CutImageResponse>> cutImageWithScribble(String srcImage, String scribbleImage)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        // Neither path may be null. Each file part is added only if its file exists, so either
        // part can be absent.
        File file = new File(srcImage);
        if (file.exists())
            requestBodyBulider.b("srcImageFile", file.getName(), f0.c(b0.h_4, file));
        File file2 = new File(scribbleImage);
        if (file2.exists())
            requestBodyBulider.b("scribbleImageFile", file2.getName(), f0.c(b0.h_4, file2));
        return apiService.doImageInpaint(requestBodyBulider.e()).a(applySchedulers());
    }

    /*------------------------------------------ 模板推荐 ---------------------------------------*/

    public e_2<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByCategory(int pageNum, int pageSize, int screenId)
    {
        return apiService.getSpliceTemplateList(pageNum, pageSize, screenId).a(applySchedulers());
    }

    /*------------------------------------------ 新增模板筛选 网站一致 -------------------------------------------*/

    /**
     * 新增筛选模板列表
     */
    public e_2<BaseListResponse<DesignTemplateContent>> listDesignTemplatesPage(long groupId, int pageNum, int pageSize)
    {
        return apiService.getRecommendTemplates(groupId, pageNum, pageSize).a(applySchedulers());
    }

    /**
     * 新增筛选根据尺寸获取模板列表
     */
    public e_2<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByTypeAll(int width, int height, int limit, int type)
    {
        return apiService.getRecommendTemplatesBySize(width, height, limit, type).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> listTemplatesByTypeOne(int type, int pageNum, int pageSize)
    {
        return apiService.getSpliceRecommendTemplates(1, type, pageNum, pageSize).a(applySchedulers());
    }

    /*------------------------------------------ 拼图模板 --------------------------------------------*/

    /**
     * 拼图模板列表
     */
    public e_2<BaseResponse<DesignTemplateContent>> getDesignTemplateByPage(int pageNum, int pageSize)
    {
        return apiService.getDefaultSpliceTemplate(pageNum, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<EditGridSpliceTag>> listGridSpliceTags()
    {
        return apiService.getSpliceTemplateTags().a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> listTemplatesByTag(long tagId, int page, int pageSize)
    {
        return apiService.searchTemplatesByTagPaged(tagId, page, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<DesignTemplateContent>> listTemplatesByGroup(long tagId, int page, int pageSize, int size)
    {
        return apiService.getSpliceTemplatesByTag(tagId, page, pageSize, size).a(applySchedulers());
    }

    public e_2<BaseListResponse<EditWatermarkTag>> listWatermarkTags()
    {
        return apiService.getWatermarkTags().a(applySchedulers());
    }

    public e_2<BaseListResponse<EditWatermarkContent>> listWatermarkContents(long tagId, int page, int pageSize)
    {
        return apiService.getWatermarkTemplatesByTagId(tagId, page, pageSize).a(applySchedulers());
    }

    /*------------------------------------------- 一起写 --------------------------------------------*/

    public e_2<BaseResponse<H5MessageInfo>> getH5Message(String id)
    {
        return apiService.getH5Messages(id).a(applySchedulers());
    }

    public e_2<BaseResponse<VideoTemplateContent>> getVideoTemplate(String thumbnail, long templateId, String content, String font, String color)
    {
        return apiService.generateVideo(thumbnail, templateId, content, font, color).a(applySchedulers());
    }

    public e_2<BaseListResponse<VideoTemplateContent>> listVideoTemplates(String ids)
    {
        return apiService.getVideoByIds(ids).a(applySchedulers());
    }

    public e_2<BaseResponse<AIAvatarDetail>> getAIAvatar(String faceimage, int styleId, int imgId, long modelId)
    {
        return apiService.generateAiPortrait(faceimage, styleId, imgId, modelId).a(applySchedulers());
    }

    public e_2<BaseListResponse<AIAvatarDetail>> listAIAvatars(int pageNumwq, int pageSize)
    {
        return apiService.getAiPortraitList(pageNumwq, pageSize).a(applySchedulers());
    }

    public e_2<BaseResponse<AIAvatarFinishTagCount>> getAIAvatarTagCount()
    {
        return apiService.getAiPortraitFinishTagCount().a(applySchedulers());
    }

    public e_2<BaseListResponse<AIAvatarDetail>> listAIAvatarsByIds(String ids)
    {
        return apiService.getAiPortraitDetail(ids).a(applySchedulers());
    }

    public e_2<BaseListResponse<AIBackgroundTemplateCategory>> listBackgroundCategories(int pageNum, int pageSize)
    {
        return apiService.getAiBackgroundCategories(pageNum, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<AIBackgroundTemplateContent>> listBackgroundTemplates(long category_id)
    {
        return apiService.getAiBackgroundTemplates(category_id).a(applySchedulers());
    }

    public e_2<BaseResponse<AIPaintingResult>> getPaintingResult(String taskId)
    {
        return apiService.getAiBackgroundResult(taskId).a(applySchedulers());
    }

    public e_2<BaseListResponse<VipComboContent>> listVipCombos(int pageNumwq, int pageSize)
    {
        return apiService.getVipPriceList(pageNumwq, pageSize).a(applySchedulers());
    }

    public e_2<BaseResponse<VipComboContent>> getVipCombo(long comboId, int type, int count, String extra, int mode)
    {
        return apiService.getVipCombo(comboId, type, count, extra, mode).a(applySchedulers());
    }

    public e_2<BaseListResponse<TypefaceDetail>> listTypefaces(int pageNumwq, int pageSize)
    {
        return apiService.getTypefaceList(pageNumwq, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<TypefaceUrlInfo>> getTypefaceUrls(String typefaceName, String content)
    {
        // The server gets a one-element JSON array as text, for example
        // [{"psdTypefaceName":"A","content":"hi"}].
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("psdTypefaceName", typefaceName);
        jsonObject.addProperty("content", content);
        jsonArray.add(jsonObject);
        return apiService.getTypefaceUrls(jsonArray.toString()).a(applySchedulers());
    }

    public e_2<BaseResponse<AIPaintingReferenceImage>> uploadReferenceImage(String faceimage)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        // faceimage must not be null. If the file is missing, no reference_image part is added.
        File file = new File(faceimage);
        if (file.exists())
            requestBodyBulider.b("reference_image", file.getName(), f0.c(b0.h_4, file));
        return apiService.uploadAiPaintingImage(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse<AIPaintingResult>> getAiPaintingResult(String taskId)
    {
        return apiService.getAiPaintingResult(taskId).a(applySchedulers());
    }

    public e_2<BaseListResponse<AIPaintingStyleDetail>> listPaintingStyles(int pageNumwq, int pageSize)
    {
        return apiService.getAiPaintingStyleList(pageNumwq, pageSize).a(applySchedulers());
    }

    public e_2<BaseListResponse<AIPaintingTemplateContent>> listPaintingTemplates(int pageNumwq, int pageSize)
    {
        return apiService.getAiPaintingTemplates(pageNumwq, pageSize).a(applySchedulers());
    }

    public e_2<BaseResponse<TypefaceDetail>> getTypeface(String params)
    {
        return apiService.getTypefaceDetail(params).a(applySchedulers());
    }

    public e_2<BaseListResponse<HandleChatResult>> listChatResults(String chatId)
    {
        return apiService.getChatResult(chatId).a(applySchedulers());
    }

    public e_2<BaseResponse<HandleChatID>> createChatId()
    {
        return apiService.createChatSession().a(applySchedulers());
    }

    public e_2<BaseResponse<AIUploadResult>> uploadSourceImage(String src)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        if (!TextUtils.isEmpty(src))
        {
            File file = new File(src);
            if (file.exists())
                requestBodyBulider.b("srcImageFile", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadSuperResolutionImage(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse<ExtractMaterialContent>> extractMaterial(String text, int type, int smallAppCodeSize)
    {
        return apiService.extractMaterialFromContent(text, type, smallAppCodeSize).a(applySchedulers());
    }

    public e_2<BaseResponse<InviteCodeResponse>> getInviteInfo()
    {
        return apiService.getInviteCode().a(applySchedulers());
    }

    public e_2<BaseResponse<InviteCodeResponse>> getInviteCode()
    {
        return apiService.createInviteCode().a(applySchedulers());
    }

    public e_2<BaseResponse> syncData()
    {
        return apiService.destroyUserData().a(applySchedulers());
    }

    public e_2<BaseResponse> resetState()
    {
        return apiService.decreaseAiBackgroundQuota().a(applySchedulers());
    }

    public e_2<BaseResponse> refreshSession()
    {
        return apiService.decreaseAiPaintQuota().a(applySchedulers());
    }

    public e_2<BaseResponse> cancelTaskById(String taskId)
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskId", taskId);
        // taskId goes in a JSON body, for example {"taskId":"abc"}.
        f0 requestBody = f0.d(a0.g("application/json"), jsonObject.toString());
        return apiService.cancelAiBackgroundTask(requestBody).a(applySchedulers());
    }

    public e_2<BaseResponse> uploadTemplateFile(String uuid, long templateId, String fileName, String filePath)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("uuid", uuid);
        requestBodyBulider.a("templateId", String.valueOf(templateId));
        requestBodyBulider.a("fileName", fileName);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
                requestBodyBulider.b("file", file.getName(), f0.c(b0.h_4, file));
        }
        return apiService.uploadVideoImage(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse<HandleImageResult>> handleImageTemplate(String imagePath, int templateType)
    {
        b0.a requestBodyBulider = new b0.a();
        requestBodyBulider.f(b0.h_4);
        requestBodyBulider.a("templateType", String.valueOf(templateType));
        File file = new File(imagePath);
        if (file.exists())
            requestBodyBulider.b("srcImageFile", file.getName(), f0.c(b0.h_4, file));
        return apiService.doImagePortrait(requestBodyBulider.e()).a(applySchedulers());
    }

    public e_2<BaseResponse<H5ShareUrl>> getH5ShareUrl(long id, String name)
    {
        return apiService.getShareUrl(id, name).a(applySchedulers());
    }
}
