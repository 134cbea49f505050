/*
 * Builds the app's HTTP stack once, as a lazily created singleton, and gives each server call its
 * own method, which returns an RxJava 1 Observable or, for downloads, a Retrofit Call. The
 * constructor makes two OkHttp clients and two Retrofit instances. The main one uses the
 * switchable API base URL, a 200 MB disk cache and a body-level logging interceptor; the upgrade
 * one uses a fixed upgrade base URL and has neither cache nor logger. Both clients run
 * HeaderInterceptor, which adds device, user, token and language headers to each request that
 * reaches the network, reading UserCache, DeviceUtils and PreferenceUtils at send time. Most
 * request methods turn their arguments into query values, a multipart form or a JSON body, call
 * the matching ApiService method and pass the result through applySchedulers. Callers go through
 * getInstance(); after release(), the next getInstance() builds fresh clients that share the same
 * static cache.
 */
package com.elrebex.base.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import com.elrebex.base.util.PreferenceUtils;
import com.elrebex.base.util.UrlConfig;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import retrofit2.http.Query;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class ApiManager
{
    /**
     * Written once under the class lock in getInstance and read without it; volatile makes the
     * fully built manager visible to threads that skip the synchronized block.
     */
    private static volatile ApiManager instance;

    /**
     * Static, so it outlives release(): a manager built after release() reuses this Cache object
     * for the "netCache" directory instead of opening a second one.
     */
    private static okhttp3.Cache netCache;

    /**
     * Main client with logging, HeaderInterceptor, the disk cache, no proxy and 120-second
     * timeouts; requestStream derives its per-download clients from it.
     */
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    /**
     * Created from retrofit in initApiService; nearly every public request method calls through
     * it.
     */
    private ApiService apiService;

    /**
     * Has the same proxy, retry, timeout and header settings as okHttpClient, but is built without
     * the logging interceptor and without the cache.
     */
    private OkHttpClient upgradeOkHttpClient;
    private Retrofit upgradeRetrofit;
    /**
     * Built from the same ApiService interface as apiService. Only checkAppUpdate and
     * confirmAppUpgrade use it, so only those two requests go to the upgrade base URL.
     */
    private ApiService upgradeService;

    /**
     * Value of the "ua" header. setUa can set it; otherwise HeaderInterceptor fills it from the
     * device id on the first request, and the visitor branch overwrites it on each request made
     * while UserCache reports a visitor. Once non-empty it is kept for later requests until setUa
     * changes it.
     */
    private String ua;

    /**
     * Filled from DeviceUtils.getUserAgent() by the first intercepted request and then kept for
     * the life of this manager.
     */
    private String userAgent;

    /**
     * Order matters: both init*Service methods check for a built Retrofit and leave their service
     * null if initRetrofit has not run first.
     */
    private ApiManager()
    {
        initRetrofit();

        initApiService();

        initUpgradeService();
    }

    private void initRetrofit()
    {
        // Skips the rebuild only when both Retrofit instances already exist. In the constructor
        // both are null, so the body always runs there.
        if (retrofit != null && upgradeRetrofit != null)
        {
            return;
        }

        okhttp3.logging.HttpLoggingInterceptor.Logger loggerListener = message ->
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
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor(loggerListener);
        //设置日志输出级别
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        //缓存文件夹
        File cacheFile = new File(BaseApplication.getInstance().getCacheDir(), "netCache");
        //缓存 200M
        int maxSize = 200 * 1024 * 1024;
        // Shared across managers: after release() and getInstance(), this branch is skipped and
        // the new client gets the same Cache. maxSize is 200 × 1024 × 1024 = 209,715,200 bytes.
        if (netCache == null)
        {
            netCache = new okhttp3.Cache(cacheFile, maxSize);
        }
        okhttp3.Cache cache = netCache;

        //设置超时
        int connectTimeout = 120;
        int readTimeout = 120;
        int writeTimeout = 120;

        // All three timeouts are 120 seconds on both clients. The read and write limits apply to
        // each stalled read or write, so a long transfer that keeps moving does not time out.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptor at BODY level, so loggerListener is handed request and response
        // headers and bodies line by line; only the main client has it.
        builder.addInterceptor(loggingInterceptor);
        //关闭代理
        builder.proxy(Proxy.NO_PROXY);
        // With Proxy.NO_PROXY above, connections go direct even when the device has a proxy set;
        // retryOnConnectionFailure lets OkHttp retry a failed connection attempt without reporting
        // it.
        builder.retryOnConnectionFailure(true);
        //设置超时
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);

        //设置header拦截器
        builder.addNetworkInterceptor(new HeaderInterceptor());
        //设置缓存数据
        builder.cache(cache);

        // HeaderInterceptor is a network interceptor, so it runs only for requests that reach the
        // network, not for responses served whole from the cache. It also sees the request after
        // OkHttp has added its own default headers such as User-Agent, which is why intercept
        // removes them first.
        okHttpClient = builder.build();

        OkHttpClient.Builder upgradeBuilder = new OkHttpClient.Builder();
        //关闭代理
        upgradeBuilder.proxy(Proxy.NO_PROXY);
        // Mirrors the main builder's proxy, retry and timeout settings so upgrade calls behave the
        // same on a bad network.
        upgradeBuilder.retryOnConnectionFailure(true);
        //设置超时
        upgradeBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        upgradeBuilder.readTimeout(readTimeout, TimeUnit.SECONDS);
        upgradeBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS);

        //设置header拦截器
        upgradeBuilder.addNetworkInterceptor(new HeaderInterceptor());

        // With no cache, update checks are never answered from disk and always reach the upgrade
        // server.
        upgradeOkHttpClient = upgradeBuilder.build();

        //判断产品服务器：设置里切换的服务器（PREF_BASE_URL）优先
        String baseUrl = UrlConfig.getApiBaseUrl();
        // Logs the chosen base URL under the tag "Api" each time the stack is built.
        Log.i("Api", "baseUrl: " + baseUrl);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL whose path does not end in "/" with
        // IllegalArgumentException, so UrlConfig must return one in that form.
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        // RxJavaCallAdapterFactory.create() gives synchronous Observables: the HTTP call runs on
        // whatever thread subscribes, which applySchedulers sets to io.
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // Call replies come back on the main thread, as Retrofit does by itself only when it finds the Dalvik VM.
        retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        retrofit = retrofitBuilder.build();

        Retrofit.Builder upgradeRetrofitBuilder = new Retrofit.Builder();
        // Upgrade calls use a fixed host, which does not follow isTestServer(); a server set in PREF_BASE_URL serves them too.
        upgradeRetrofitBuilder.baseUrl(UrlConfig.getUpgradeBaseUrl());
        // The upgrade client, so these calls carry the same headers but skip logging and the
        // cache.
        upgradeRetrofitBuilder.client(upgradeOkHttpClient);
        upgradeRetrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        upgradeRetrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        // No callbackExecutor is set here, unlike retrofit; the upgrade calls are used only as
        // Observables, whose threads come from applySchedulers.
        upgradeRetrofit = upgradeRetrofitBuilder.build();
    }

    private void initApiService()
    {
        if (retrofit != null)
            apiService = retrofit.create(ApiService.class);
    }

    private void initUpgradeService()
    {
        if (upgradeRetrofit != null)
            upgradeService = upgradeRetrofit.create(ApiService.class);
    }

    /**
     * Replaces the "ua" value for later requests. An empty value makes HeaderInterceptor refill it
     * from the device id, and a visitor session still overwrites it.
     */
    public void setUa(String ua)
    {
        this.ua = ua;
    }

    /**
     * Returns the raw service. Calls made through it skip applySchedulers, so the caller picks the
     * subscribe and observe threads.
     */
    public ApiService getApiService()
    {
        return apiService;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once built, and the inner one stops
     * two threads that both saw null from building two managers.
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
     * Drops only the singleton reference. Clients and calls already obtained keep working, and the
     * next getInstance() builds new clients and services over the same static cache.
     */
    public void release()
    {
        instance = null;
    }

    /**
     * Every public call goes through this, so each request is given Schedulers.io(). The argument
     * is cast to Observable, so it must be one.
     */
    private Observable.Transformer applySchedulers()
    {
        // Raw types let one transformer serve every response type; compose hands the result back
        // unchecked into each method's declared Observable type.
        return new Observable.Transformer()
        {
            @Override
            public Object call(Object observable)
            {
                // subscribeOn(io) starts the synchronous Retrofit call on an io thread at
                // subscription. observeOn(main) delivers onNext, onError and onCompleted on the
                // Android main thread, so subscribers can touch views directly.
                return ((Observable) observable).subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 网络链接拦截器
     */
    public class HeaderInterceptor implements Interceptor
    {
        /**
         * Runs on an OkHttp thread for each network request. It reads login, VIP and subscription
         * state from UserCache at send time, so a login or logout takes effect on the next request
         * without rebuilding the client.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException
        {
            // Computed once and then reused, because the field stays non-empty after the first
            // request.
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
                // For a visitor, the device id D is sent as D followed by "v". Because ua then
                // stays non-empty, later non-visitor requests keep that value until setUa replaces
                // it.
                ua = DeviceUtils.getDeviceId() + "v";
            }

            // 公共参数
            String packageName = BaseApplication.getInstance().getPackageName();
            String channel = BaseApplication.getInstance().getAppChannel();
            String userType;
            if (UserCache.getInstance().isUserLogin())
            {
                // The "extra" header is "1" for a logged-in VIP, "0" for a logged-in non-VIP and
                // "-1" when not logged in; login is checked before VIP.
                userType = (UserCache.getInstance().isVip() ? "1" : "0");
            } else
            {
                userType = "-1";
            }

            // newBuilder copies the original request, so method, URL and body are kept and only
            // headers change.
            Request.Builder request = chain.request().newBuilder();
            // OkHttp has already added a default User-Agent before network interceptors run;
            // without this removal the addHeader below would send two User-Agent values. The
            // deviceId removal does the same for a value set on the call.
            request.removeHeader("User-Agent");
            request.removeHeader("deviceId");
            // 设置userAgent
            request.header("ua", ua);
            request.addHeader("User-Agent", userAgent);
            // The deviceId header carries the stored push token, not DeviceUtils.getDeviceId(); an
            // empty string is sent when no token is stored.
            request.addHeader("deviceId",
                    PreferenceUtils.getString("PREF_PUSH_DEVICE_TOKEN", ""));
            request.addHeader("fcmToken", PreferenceUtils.getString("PREF_PUSH_FCM_TOKEN", ""));
            // 公共参数
            request.addHeader("versionCode", DeviceUtils.getVersionCode() + "");
            request.addHeader("platform", "android");
            request.addHeader("packageName", packageName);
            request.addHeader("channel", channel);
            // "1" while UserCache reports an active subscription, otherwise "0".
            request.addHeader("isSubscribe", !UserCache.getInstance().getIsSubscribing() ? "0" : "1");
            request.addHeader("extra", userType);
            String token = UserCache.getInstance().getToken();
            // Without a token, for example before login, the header is left out rather than sent
            // empty.
            if (!TextUtils.isEmpty(token))
            {
                // 将Token方法请求头
                request.header("token", token);
            }

            // Only the two Chinese tags are rewritten: "zh-CN" becomes "zh_hans" and "zh-TW"
            // becomes "zh_hant". Any other value is sent as DeviceUtils returns it.
            String languageString = DeviceUtils.getLanguage();
            // primary language + country code
            if (TextUtils.equals(languageString, "zh-CN"))
            {
                languageString = "zh_hans";
            } else if (TextUtils.equals(languageString, "zh-TW"))
            {
                languageString = "zh_hant";
            }
            // header() so a language value set on the call is replaced, not duplicated.
            request.header("language", languageString);

            // Passes the rebuilt request on toward the network; the response comes back unchanged.
            return chain.proceed(request.build());
        }
    }

    /*------------------------------------------首页模板列表------------------------------------------*/

    public Observable<BaseListResponse<DesignTemplateCategory>> listCategoriesByParent(long templateId, int pageNum, int pageSize)
    {
        // templateId is sent as the group id of getTemplateCategoriesByGroup.
        return apiService.getTemplateCategoriesByGroup(templateId, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateCategory>> listDesignTemplateCategories(int pageNum, int pageSize, boolean isFirst)
    {
        // isFirst goes to the server as 1 or 0.
        return apiService.getHomeCategoryList(pageNum, pageSize, isFirst ? 1 : 0).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByFilter(long tagId, int width, int height, int pageNum, int pageSize)
    {
        // Same parameters as listDesignTemplatesByType but a different ApiService endpoint; sizes
        // and paging pass through unchanged.
        return apiService.getTemplatesByTag(tagId, width, height, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByType(long tagId, int width, int height, int pageNum, int pageSize)
    {
        return apiService.searchTemplatesByTag(tagId, width, height, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> searchDesignTemplates(String keyword, int fuzzySearch, int pageNum, int pageSize)
    {
        // fuzzySearch is passed through as given; this method and listDesignTemplatesByName differ
        // only in the endpoint called.
        return apiService.searchTemplatesByKeyword(keyword, fuzzySearch, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> listDesignTemplatesByName(String keyword, int fuzzySearch, int pageNum, int pageSize)
    {
        return apiService.searchTemplates(keyword, fuzzySearch, pageNum, pageSize).compose(applySchedulers());
    }

    /*------------------------------------------ 首页模板分类 ------------------------------------------*/

    /**
     * 模板分类列表
     */
    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> listTemplateCategoryGroups(int pageNum, int pageSize)
    {
        // Same paging arguments as listCategoryGroups, sent to a different endpoint.
        return apiService.getCategoryGroupList(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateCategoryGroup>> listCategoryGroups(int pageNum, int pageSize)
    {
        return apiService.getYqxCategoryGroupList(pageNum, pageSize).compose(applySchedulers());
    }

    /**
     * 模板筛选分类列表
     */
    public Observable<BaseListResponse<DesignTemplateCategory>> listTemplateCategories(long groupId, int pageNum, int pageSize)
    {
        // groupId selects which group's filter categories are listed.
        return apiService.getTemplateCategories(groupId, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignCollectContent>> listCollects(int pageNum, int pageSize)
    {
        return apiService.getCollectList(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseResponse> deleteCollect(int type, long typeId)
    {
        // type and typeId together name the collected item, the same pair addCollect takes.
        return apiService.deleteCollect(type, typeId).compose(applySchedulers());
    }

    public Observable<BaseResponse> addCollect(int type, long typeId)
    {
        return apiService.addCollect(type, typeId).compose(applySchedulers());
    }

    public Observable<BaseResponse> processCdkey(String cdKey)
    {
        return apiService.processCdkey(cdKey).compose(applySchedulers());
    }

    public Observable<BaseResponse> bindThirdPlatform(String userInfo, String source, int isVisitor)
    {
        // source goes before userInfo in this call, the reverse of this method's parameter order.
        return apiService.bindThirdPlatform(source, userInfo, isVisitor).compose(applySchedulers());
    }

    public Observable<BaseResponse<HandleTaskID>> submitSegmentTask(String srcImage, int type)
    {
        return apiService.segmentInstanceAndText(srcImage, type).compose(applySchedulers());
    }

    public Observable<BaseResponse<HandleTaskID>> submitSuperResolutionTask(String srcImage)
    {
        // The second argument is always the literal "1".
        return apiService.doImageSuperResolution(srcImage, "1").compose(applySchedulers());
    }

    public Observable<BaseResponse<HandleTaskID>> generateAiBackground(String imageUrl, String maskUrl, String prompt, String negativePrompt, int numSamples, long styleId, boolean addWatermark)
    {
        // addWatermark is sent as 1 or 0.
        return apiService.generateAiBackground(imageUrl, maskUrl, prompt, negativePrompt, numSamples, styleId, addWatermark ? 1 : 0).compose(applySchedulers());
    }

    public Observable<BaseResponse<HandleTaskID>> sendChatContent(String chatId, String content)
    {
        return apiService.sendChatContent(chatId, content).compose(applySchedulers());
    }

    public Observable<BaseResponse<AISegmentResult>> getSegmentResult(String taskId, int type, String imageUrlMd5)
    {
        // imageUrlMd5 is sent alongside taskId and type without any check here.
        return apiService.getSegmentResult(taskId, type, imageUrlMd5).compose(applySchedulers());
    }

    /**
     * Unlike the other methods, returns a Retrofit Call that is already enqueued, so the caller
     * can cancel it. listener is both the Retrofit callback and the response body handed to
     * Retrofit, so the body is read through the listener.
     */
    public retrofit2.Call<ResponseBody> requestStream(String url, final FileDownloadCallback listener)
    {
        Interceptor interceptor = new Interceptor()
        {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException
            {
                // setResponseBody hands the listener the real body before the wrapper replaces it,
                // so the listener can read from it.
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                listener.setResponseBody(originalResponse.body());
                //创建新的Response，并将原response的body复制到新的response中
                Response.Builder newBuilder = originalResponse.newBuilder();
                // The listener replaces the body, so whatever Retrofit reads for this call is read
                // through FileDownloadCallback.
                newBuilder.body(listener);

                return newBuilder.build();
            }
        };

        // newBuilder shares the main client's connection pool, dispatcher and cache and copies its
        // interceptors. Only this copy gets the download interceptor, so other requests are not
        // wrapped.
        OkHttpClient.Builder clientBuilder = okHttpClient.newBuilder();
        //设置拦截器
        clientBuilder.addInterceptor(interceptor);
        // Added after the logging interceptor, so it sits nearer the network and wraps the body
        // before the logging layer gets the response.
        OkHttpClient client = clientBuilder.build();

        // retrofit.newBuilder keeps the base URL, converters, call adapters and main-thread
        // callback executor, so listener callbacks arrive on the main thread; only the client
        // changes.
        Retrofit.Builder retrofitBuilder = retrofit.newBuilder();
        retrofitBuilder.client(client);
        Retrofit downloadRetrofit = retrofitBuilder.build();

        retrofit2.Call<ResponseBody> call = downloadRetrofit.create(ApiService.class).downloadFile(url);

        // Enqueued here, so the download starts before the caller receives the Call; success and
        // failure go to listener.
        call.enqueue(listener);

        return call;
    }

    public Observable<BaseListResponse<SampleImageContent>> listSampleImages(@Query("type") String type)
    {
        return apiService.getExampleImages(type).compose(applySchedulers());
    }

    /**
     * ai超清重绘的结果
     */
    public Observable<BaseResponse<AISuperResolutionResult>> getSuperResolutionResult(String taskId, String imageUrlMd5)
    {
        return apiService.getSuperResolutionResult(taskId, imageUrlMd5).compose(applySchedulers());
    }

    /*------------------------------------------启动页------------------------------------------*/

    /**
     * 获取轮播图列表
     *
     * @return 轮播图列表
     */
    public Observable<BaseListResponse<BannerContent>> listBanners()
    {
        return apiService.getBannerList().compose(applySchedulers());
    }

    /**
     * 获取运营发布的appConfig
     *
     * @param packageName 包名
     * @param channel     渠道
     * @param version     版本
     * @return 配置信息
     */
    public Observable<BaseResponse<AppConfig>> getAppConfig(String packageName, String channel, String version)
    {
        // The fourth argument is a fixed literal and does not follow the device language sent in
        // the header.
        return apiService.getAppConfig(packageName, channel, version, "zh-cn-v1").compose(applySchedulers());
    }

    /*------------------------------------------模板详情------------------------------------------*/

    /**
     * 根据模板id获取模板详情
     *
     * @param templateId 模板id
     * @return 模板详情
     */
    public Observable<BaseResponse<DesignTemplateContent>> getDesignTemplate(long templateId)
    {
        // Takes the same id as getDesignTemplateDetail but calls a different endpoint.
        return apiService.getTemplateDetail(templateId).compose(applySchedulers());
    }

    public Observable<BaseResponse<TemplateModel>> getTemplateModel(long id, int pageNum, int pageSize)
    {
        // The first argument is fixed at 2; id, pageNum and pageSize pass through.
        return apiService.getRecommendTemplateModels(2, id, pageNum, pageSize).compose(applySchedulers());
    }

    /**
     * 获取设计id
     *
     * @param idCount 要生成的id数量
     * @return 自定义id
     */
    public Observable<BaseResponse<DesignIDDetail>> generateDesignId(int idCount)
    {
        return apiService.generateDesignId(idCount).compose(applySchedulers());
    }

    /**
     * 上报安装
     *
     * @param imei
     * @param oaid
     * @return 上报结果
     */
    public Observable<BaseResponse> reportInstall(String imei, String oaid)
    {
        // The body is JSON such as {"imei":"…","oaid":"…"}. imei is left out when null or empty;
        // oaid is always added, and Gson writes a null oaid as JSON null.
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(imei))
            jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("oaid", oaid);
        // The media type names no charset, so OkHttp encodes the string as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return apiService.reportInstall(requestBody).compose(applySchedulers());
    }

    /**
     * 获取模板详情
     *
     * @param templateId 模板id
     * @return 模板详情
     */
    public Observable<BaseResponse<DesignTemplateContent>> getDesignTemplateDetail(long templateId)
    {
        return apiService.getYqxTemplateDetail(templateId).compose(applySchedulers());
    }

    /*------------------------------------------模板尺寸------------------------------------------*/

    /**
     * 获取模板尺寸列表
     */
    public Observable<BaseListResponse<DesignTemplateDimension>> listTemplateDimensions(int pageNum, int pageSize, String category)
    {
        return apiService.getCommonTemplateDimensions(pageNum, pageSize, category).compose(applySchedulers());
    }

    /*------------------------------------------个人中心搜索------------------------------------------*/

    /**
     * 获取模板搜索关键词列表
     *
     * @return 搜索关键词列表
     */
    public Observable<BaseListResponse<DesignTemplateSearchInfo>> searchTemplateKeywords(String query)
    {
        return apiService.getSearchKeywords(query).compose(applySchedulers());
    }

    public Observable<BaseResponse> uploadFiles(String uuid, List<String> imageList)
    {
        // The form holds "uuid" plus one "files" part per existing path. Empty or missing paths
        // are skipped without error, so the server may get only the uuid. Each file part is typed
        // multipart/form-data, not the image's own type.
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        requestBodyBulider.addFormDataPart("uuid", uuid);
        for (String item : imageList)
        {
            if (!TextUtils.isEmpty(item))
            {
                File file = new File(item);
                if (file.exists())
                    requestBodyBulider.addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return apiService.uploadAiPortraitImages(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse<LoginUserInfo>> loginByFlashToken(@Query("flashToken") String flashToken)
    {
        // As with listSampleImages, the @Query on this method is not read; flashToken is passed
        // straight to localPhoneLogin.
        return apiService.localPhoneLogin(flashToken).compose(applySchedulers());
    }

    public Observable<BaseResponse<AIUploadResult>> uploadSrcImage(String src)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // If src is empty or the file is missing, no part is added and
        // MultipartBody.Builder.build() throws IllegalStateException, so this method throws
        // instead of returning an Observable. uploadFile, uploadSourceImage and
        // uploadReferenceImage follow the same rule.
        if (!TextUtils.isEmpty(src))
        {
            File file = new File(src);
            if (file.exists())
                requestBodyBulider.addFormDataPart("srcImageFile", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadSegmentImage(requestBodyBulider.build()).compose(applySchedulers());
    }

    /**
     * Same form shape as uploadSrcImage, but the part is named "file" and goes to
     * uploadAiBackgroundImage.
     */
    public Observable<BaseResponse<UploadResult>> uploadFile(String path)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file.exists())
                requestBodyBulider.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadAiBackgroundImage(requestBodyBulider.build()).compose(applySchedulers());
    }

    /**
     * 新增上报支付结果
     *
     * @param imei
     * @param oaid
     * @param price
     * @return 上报结果
     */
    public Observable<BaseResponse> reportPayment(String imei, String oaid, int price, String packageId)
    {
        // quantity is always 1 and currencyCode always "CNY". For example, price 600 gives
        // {"oaid":…,"price":600,"quantity":1,"packageId":…,"currencyCode":"CNY"}, with imei first
        // when present; a null packageId is written as JSON null.
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(imei))
        {
            jsonObject.addProperty("imei", imei);
        }
        jsonObject.addProperty("oaid", oaid);
        jsonObject.addProperty("price", price);
        jsonObject.addProperty("quantity", 1);
        jsonObject.addProperty("packageId", packageId);
        jsonObject.addProperty("currencyCode", "CNY");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return apiService.reportPayment(requestBody).compose(applySchedulers());
    }

    /**
     * 上报注册
     *
     * @param imei
     * @param oaid
     * @return 上报结果
     */
    public Observable<BaseResponse> reportRegister(String imei, String oaid)
    {
        // Same imei and oaid rules as reportInstall, sent to the register endpoint.
        JsonObject jsonObject = new JsonObject();
        if (!TextUtils.isEmpty(imei))
        {
            jsonObject.addProperty("imei", imei);
        }
        jsonObject.addProperty("oaid", oaid);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return apiService.reportRegister(requestBody).compose(applySchedulers());
    }

    /**
     * 获取作品列表
     */
    public Observable<BaseListResponse<DesignWorksContent>> listDesignWorks(int pageNum, int pageSize)
    {
        return apiService.getUserWorksList(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditStyleTag>> listStyleTags(int isUseInBackground)
    {
        // isUseInBackground is passed as given; no 0/1 conversion is done here.
        return apiService.getAllStyleTags(isUseInBackground).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditStyleContent>> listStyleContents(long tagId, int page, int size)
    {
        return apiService.getStylesByTagId(tagId, page, size).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditStyleContent>> listStyleTemplates(int page, int size)
    {
        // Paged like listStyleContents but with no tag, from the cut-image style endpoint.
        return apiService.getCutImageStyles(page, size).compose(applySchedulers());
    }

    /**
     * 获取我的作品详情
     *
     * @param id 作品id
     * @return 作品详情
     */
    public Observable<BaseResponse<DesignWorksContent>> getDesignWorks(long id)
    {
        return apiService.getUserWorksDetail(id).compose(applySchedulers());
    }

    /**
     * 根据cutDownId查询图片下载地址
     *
     * @param cutDownId 抠图id
     * @return 图片下载地址
     */
    public Observable<BaseResponse<CutImageResultModel>> getCutImageResult(String cutDownId, String imageUrlMd5)
    {
        return apiService.getCutImageResult(cutDownId, imageUrlMd5).compose(applySchedulers());
    }

    /**
     * AI绘画：生成图像
     *
     * @return 任务id
     */
    public Observable<BaseResponse<CutImageResponse>> generateAiPainting(String prompt, int sampleCount,
                                                       int style, String referenceImageUrl,
                                                       int referenceMode, int referenceSimilarity,
                                                       float aspect, boolean decreaseQuota)
    {
        // decreaseQuota is sent as 1 or 0, and the other values are passed through unchanged.
        return apiService.generateAiPainting(prompt, sampleCount, style, referenceImageUrl, referenceMode, referenceSimilarity, aspect, decreaseQuota ? 1 : 0).compose(applySchedulers());
    }

    public Observable<BaseResponse<CutImageResponse>> cutImageWithModel(String model, String imagePath)
    {
        // "mode" and "type" are always "2" and "1". Because these text parts exist, a missing
        // image only drops "imageFile" and the request still goes out. imagePath must not be null,
        // since new File(null) throws NullPointerException.
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        requestBodyBulider.addFormDataPart("model", model);
        requestBodyBulider.addFormDataPart("mode", "2");
        requestBodyBulider.addFormDataPart("type", "1");
        File file = new File(imagePath);
        if (file.exists())
            requestBodyBulider.addFormDataPart("imageFile", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        return apiService.cutImage(requestBodyBulider.build()).compose(applySchedulers());
    }

    /**
     * 删除我的作品（逻辑删除）
     *
     * @param userWorksId 作品id
     * @return 删除结果
     */
    public Observable<BaseResponse> removeById(long userWorksId)
    {
        // One id is sent as its decimal string to the endpoint that also takes the comma list
        // built by removeByIds.
        return apiService.deleteUserWorks(String.valueOf(userWorksId)).compose(applySchedulers());
    }

    /**
     * 拷贝我的作品并保存到草稿箱
     *
     * @param userWorksId 作品id
     * @return 拷贝结果
     */
    public Observable<BaseResponse> copyUserWorks(long userWorksId)
    {
        return apiService.copyUserWorks(String.valueOf(userWorksId)).compose(applySchedulers());
    }

    public Observable<BaseResponse> removeByIds(List<Long> userWorksIds)
    {
        // 拼接成以逗号分隔的id串
        String userWorksIdString = "";
        // Joins ids with commas and no spaces: [12, 7, 30] gives "12,7,30", and [12] skips the
        // loop and gives "12". The list must hold at least one id; when empty, size() - 1 is -1
        // and get(-1) throws IndexOutOfBoundsException.
        for (int i = 0; i < userWorksIds.size() - 1; i++)
        {
            userWorksIdString += String.valueOf(userWorksIds.get(i));
            userWorksIdString += ",";
        }
        userWorksIdString += String.valueOf(userWorksIds.get(userWorksIds.size() - 1));

        return apiService.deleteUserWorks(userWorksIdString).compose(applySchedulers());
    }

    public Observable<BaseResponse> copyUserWorks(List<Long> userWorksIds)
    {
        // Builds the same comma-joined string as removeByIds under the same non-empty rule, then
        // calls the endpoint used by copyUserWorks(long).
        String userWorksIdString = "";
        for (int i = 0; i < userWorksIds.size() - 1; i++)
        {
            userWorksIdString += String.valueOf(userWorksIds.get(i));
            userWorksIdString += ",";
        }
        userWorksIdString += String.valueOf(userWorksIds.get(userWorksIds.size() - 1));

        return apiService.copyUserWorks(userWorksIdString).compose(applySchedulers());
    }

    /**
     * 批量更新作品标题
     */
    public Observable<BaseResponse> updateUserWorksTitle(List<Long> ids, String title)
    {
        // Same comma join and non-empty rule as removeByIds; the one title is applied to every
        // listed id.
        String userWorksIdString = "";
        for (int i = 0; i < ids.size() - 1; i++)
        {
            userWorksIdString += String.valueOf(ids.get(i));
            userWorksIdString += ",";
        }
        userWorksIdString += String.valueOf(ids.get(ids.size() - 1));

        return apiService.updateUserWorksTitle(userWorksIdString, title).compose(applySchedulers());
    }


    /*------------------------------------------ 投稿上传 -------------------------------------------*/

    public Observable<BaseListResponse<String>> uploadMomentFiles(long momentId, long teamId, List<String> imageList)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        requestBodyBulider.addFormDataPart("momentId", String.valueOf(momentId));
        // momentId is always sent; a teamId of -1 means no team and leaves the "teamId" part out.
        if (teamId != -1)
        {
            requestBodyBulider.addFormDataPart("teamId", String.valueOf(teamId));
        }
        for (String item : imageList)
        {
            // Paths are not checked for emptiness here. An empty path never exists and is skipped,
            // but a null entry makes new File throw NullPointerException. With momentId always
            // present, the form is never empty.
            File file = new File(item);
            if (file.exists())
                requestBodyBulider.addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadMomentResource(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse> uploadTeamAlbumFiles(long teamId, long teamAlbumId, List<String> imageList)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // Both ids are always sent, so the form is never empty; missing files are dropped without
        // error, so a success reply does not mean every image was uploaded.
        requestBodyBulider.addFormDataPart("teamId", String.valueOf(teamId));
        requestBodyBulider.addFormDataPart("teamAlbumId", String.valueOf(teamAlbumId));
        for (String item : imageList)
        {
            File file = new File(item);
            if (file.exists())
                requestBodyBulider.addFormDataPart("files", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadTeamAlbumPhotos(requestBodyBulider.build()).compose(applySchedulers());
    }

    /**
     * 保存用户作品
     *
     * @param userWorksId 作品id
     */
    public Observable<BaseResponse<DesignSaveResult>> saveDesign(long userWorksId, String filePath, String name)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // userWorksId and title are always sent; the file is attached only when the path is
        // non-empty and exists, so a save can carry just the id and the title.
        requestBodyBulider.addFormDataPart("userWorksId", String.valueOf(userWorksId));
        requestBodyBulider.addFormDataPart("title", name);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
                requestBodyBulider.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.saveDesign(requestBodyBulider.build()).compose(applySchedulers());
    }

    /**
     * 网站返回的h5 url
     *
     * @param templateId 模板id
     * @param code       作品code
     * @return h5 url
     */
    public Observable<BaseResponse<H5DesignUrl>> getH5DesignUrl(long templateId, String code)
    {
        return apiService.getDesignUrl(templateId, code).compose(applySchedulers());
    }

    /**
     * 上传h5图片
     *
     * @param filePath 文件路径
     * @return 上传路径
     */
    public Observable<BaseResponse<H5UrlInfo>> uploadH5Image(String key, String filePath)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // key goes under the form name "code"; a missing file leaves only this part.
        requestBodyBulider.addFormDataPart("code", key);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
                requestBodyBulider.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadH5Image(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse> decreasePhoto2cartoonQuota()
    {
        return apiService.decreasePhoto2cartoonQuota().compose(applySchedulers());
    }

    /*------------------------------------------我的页------------------------------------------*/

    /**
     * 获取用户中心数据
     *
     * @return 用户中心数据
     */
    public Observable<BaseResponse<UserBusinessInfo>> getUserBusinessInfo()
    {
        // Calls getUserProfile; the response is wrapped as UserBusinessInfo.
        return apiService.getUserProfile().compose(applySchedulers());
    }

    public Observable<BaseResponse> submitBrandInfo(String brand, String company, String logo,
                                             String qrcode, String name, String address,
                                             String mobile, String areaCode, String telephone,
                                             String website, String email, String wechat,
                                             String qq)
    {
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        // Text fields are skipped only when null, so "" is sent as an empty part. logo and qrcode
        // are local file paths, skipped when empty or missing. name goes under "personName". If
        // every field is null and neither file exists, build() throws IllegalStateException.
        if (brand != null)
        {
            requestBodyBuilder.addFormDataPart("brand", brand);
        }
        if (company != null)
        {
            requestBodyBuilder.addFormDataPart("company", company);
        }
        if (name != null)
        {
            requestBodyBuilder.addFormDataPart("personName", name);
        }
        if (address != null)
        {
            requestBodyBuilder.addFormDataPart("address", address);
        }
        if (areaCode != null)
        {
            requestBodyBuilder.addFormDataPart("areaCode", areaCode);
        }
        if (telephone != null)
        {
            requestBodyBuilder.addFormDataPart("telephone", telephone);
        }
        if (mobile != null)
        {
            requestBodyBuilder.addFormDataPart("mobile", mobile);
        }
        if (website != null)
        {
            requestBodyBuilder.addFormDataPart("website", website);
        }
        if (email != null)
        {
            requestBodyBuilder.addFormDataPart("email", email);
        }
        if (wechat != null)
        {
            requestBodyBuilder.addFormDataPart("wechat", wechat);
        }
        if (qq != null)
        {
            requestBodyBuilder.addFormDataPart("qq", qq);
        }
        if (!TextUtils.isEmpty(logo))
        {
            File file = new File(logo);
            if (file.exists())
            {
                requestBodyBuilder.addFormDataPart("logo", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        if (!TextUtils.isEmpty(qrcode))
        {
            File file = new File(qrcode);
            if (file.exists())
            {
                requestBodyBuilder.addFormDataPart("qrcode", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        return apiService.saveProfile(requestBodyBuilder.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse> clearProfile()
    {
        return apiService.clearProfile().compose(applySchedulers());
    }

    public Observable<BaseResponse> logout()
    {
        // Only sends the request; UserCache is not touched here, so the token header keeps being
        // sent until the caller clears it.
        return apiService.logout().compose(applySchedulers());
    }

    public Observable<BaseResponseAppUpdate<AppUpdateModel>> checkAppUpdate(String packageName, String channel, int versionCode, int forceUpgrade)
    {
        // Routed through upgradeService, so it goes to the upgrade base URL with no cache. The
        // deviceId argument is DeviceUtils.getDeviceId(), separate from the "ua" header and its
        // visitor suffix.
        String deviceId = DeviceUtils.getDeviceId();
        return upgradeService.checkAppUpgrade(packageName, channel,
                versionCode, forceUpgrade, deviceId).compose(applySchedulers());
    }

    public Observable<BaseResponseAppUpdate<Integer>> confirmAppUpgrade(String packageName, String channel, int versionCode)
    {
        String deviceId = DeviceUtils.getDeviceId();
        // Same routing and device id as checkAppUpdate; only forceUpgrade is not sent.
        return upgradeService.confirmAppUpgrade(packageName, channel, versionCode,
                deviceId).compose(applySchedulers());
    }

    /**
     * 提交反馈
     *
     * @param content    反馈内容
     * @param contact    联系方式
     * @param filePath   文件地址
     * @return 反馈结果
     */
    public Observable<ResponseBody> submitFeedback(String content, String contact, String filePath)
    {
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        requestBodyBuilder.addFormDataPart("feedBackContent", content);
        requestBodyBuilder.addFormDataPart("feedBackContact", contact);
        // Build.MODEL, the device model, is always sent as the detail info.
        requestBodyBuilder.addFormDataPart("feedBackDetailInfo", Build.MODEL);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
            {
                requestBodyBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
            }
        }
        // Returns the raw ResponseBody, not a BaseResponse, so the caller reads and closes the
        // body itself.
        return apiService.submitFeedback(requestBodyBuilder.build()).compose(applySchedulers());
    }

    /*------------------------------------------登录------------------------------------------*/

    /**
     * 根据API名称使用第三方类型的接口进行登录
     *
     * @param uuid  唯一id
     * @param token 授权uuid
     * @return 用户数据
     */
    public Observable<BaseResponse<LoginUserInfo>> loginByAccount(String userInfo, String source)
    {
        // userInfo and source are passed in this method's own order, unlike bindThirdPlatform,
        // which swaps them.
        return apiService.thirdPartyLoginV2(userInfo, source).compose(applySchedulers());
    }

    public Observable<BaseResponse<CutImageResultModel>> getImageInpaintResult(String taskId)
    {
        return apiService.getImageInpaintResult(taskId).compose(applySchedulers());
    }

    public Observable<BaseResponse<CutImageResponse>> doImageInpaint(String srcImage, String scribbleImage)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // Both paths must be non-null. A missing file drops only its own part; if both are
        // missing, build() throws IllegalStateException.
        File srcFile = new File(srcImage);
        if (srcFile.exists())
            requestBodyBulider.addFormDataPart("srcImageFile", srcFile.getName(), RequestBody.create(MultipartBody.FORM, srcFile));
        File scribbleFile = new File(scribbleImage);
        if (scribbleFile.exists())
            requestBodyBulider.addFormDataPart("scribbleImageFile", scribbleFile.getName(), RequestBody.create(MultipartBody.FORM, scribbleFile));
        return apiService.doImageInpaint(requestBodyBulider.build()).compose(applySchedulers());
    }

    /*------------------------------------------ 模板推荐 ---------------------------------------*/

    public Observable<BaseListResponse<DesignTemplateContent>> listSpliceTemplates(int imageCount, int pageNum, int pageSize)
    {
        // imageCount selects splice templates for that number of images.
        return apiService.getSpliceTemplateList(imageCount, pageNum, pageSize).compose(applySchedulers());
    }

    /*------------------------------------------ 新增模板筛选 网站一致 -------------------------------------------*/

    /**
     * 新增筛选模板列表
     */
    public Observable<BaseListResponse<DesignTemplateContent>> listRecommendTemplates(long templateId, int pageNum, int pageSize)
    {
        // templateId is the template the recommendations are based on; paging passes through.
        return apiService.getRecommendTemplates(templateId, pageNum, pageSize).compose(applySchedulers());
    }

    /**
     * 新增筛选根据尺寸获取模板列表
     */
    public Observable<BaseListResponse<DesignTemplateContent>> listRecommendTemplatesBySize(int width, int height, int pageNum, int pageSize)
    {
        // width and height are passed unchanged; no ratio is computed here.
        return apiService.getRecommendTemplatesBySize(width, height, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> listSpliceRecommendTemplates(int imageCount, int pageNum, int pageSize)
    {
        // The first argument is always 1; imageCount and paging pass through.
        return apiService.getSpliceRecommendTemplates(1, imageCount, pageNum, pageSize).compose(applySchedulers());
    }

    /*------------------------------------------ 拼图模板 --------------------------------------------*/

    /**
     * 获取默认拼图模板
     */
    public Observable<BaseResponse<DesignTemplateContent>> getDefaultSpliceTemplate(int type, int imageCount)
    {
        // type and imageCount go straight to the server, which picks the default template.
        return apiService.getDefaultSpliceTemplate(type, imageCount).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditGridSpliceTag>> listGridSpliceTags()
    {
        return apiService.getSpliceTemplateTags().compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> listTemplatesByTag(long tagId, int page, int pageSize)
    {
        // page is passed as given, with no conversion between 0-based and 1-based.
        return apiService.searchTemplatesByTagPaged(tagId, page, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<DesignTemplateContent>> listTemplatesByGroup(long tagId, int imageCount, int pageNum, int pageSize)
    {
        // tagId and imageCount both narrow the list.
        return apiService.getSpliceTemplatesByTag(tagId, imageCount, pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditWatermarkTag>> listWatermarkTags()
    {
        return apiService.getWatermarkTags().compose(applySchedulers());
    }

    public Observable<BaseListResponse<EditWatermarkContent>> listWatermarkContents(long tagId, int page, int pageSize)
    {
        // tagId comes from listWatermarkTags results; paging passes through.
        return apiService.getWatermarkTemplatesByTagId(tagId, page, pageSize).compose(applySchedulers());
    }

    /*------------------------------------------- 一起写 --------------------------------------------*/

    public Observable<BaseResponse<H5MessageInfo>> getH5Message(String code)
    {
        return apiService.getH5Messages(code).compose(applySchedulers());
    }

    public Observable<BaseResponse<VideoTemplateContent>> generateVideo(String uuid, long templateId, String nickName, String imageParams, String textParams)
    {
        // imageParams and textParams are strings passed through as built by the caller; nothing is
        // parsed or checked here.
        return apiService.generateVideo(uuid, templateId, nickName, imageParams, textParams).compose(applySchedulers());
    }

    public Observable<BaseListResponse<VideoTemplateContent>> getVideosByIds(String ids)
    {
        // ids is one string passed as given, so the caller forms any list format.
        return apiService.getVideoByIds(ids).compose(applySchedulers());
    }

    public Observable<BaseResponse<AIAvatarDetail>> generateAIAvatar(String uuid, int genderType, int numType, long aiPortraitId)
    {
        // genderType, numType and aiPortraitId pass through unchanged with uuid.
        return apiService.generateAiPortrait(uuid, genderType, numType, aiPortraitId).compose(applySchedulers());
    }

    public Observable<BaseListResponse<AIAvatarDetail>> listAIAvatars(int pageNum, int pageSize)
    {
        return apiService.getAiPortraitList(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseResponse<AIAvatarFinishTagCount>> getAIAvatarTagCount()
    {
        return apiService.getAiPortraitFinishTagCount().compose(applySchedulers());
    }

    public Observable<BaseListResponse<AIAvatarDetail>> listAIAvatarsByIds(String ids)
    {
        // ids is one string passed to getAiPortraitDetail as given.
        return apiService.getAiPortraitDetail(ids).compose(applySchedulers());
    }

    public Observable<BaseListResponse<AIBackgroundTemplateCategory>> listBackgroundCategories(int pageNum, int pageSize)
    {
        return apiService.getAiBackgroundCategories(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<AIBackgroundTemplateContent>> listBackgroundTemplates(long typeId)
    {
        // typeId is a category id; this call has no paging.
        return apiService.getAiBackgroundTemplates(typeId).compose(applySchedulers());
    }

    public Observable<BaseResponse<AIPaintingResult>> getAiBackgroundResult(String taskId)
    {
        return apiService.getAiBackgroundResult(taskId).compose(applySchedulers());
    }

    public Observable<BaseListResponse<VipComboContent>> listVipCombos(int comboType, int isDiscount)
    {
        // comboType and isDiscount are passed as given.
        return apiService.getVipPriceList(comboType, isDiscount).compose(applySchedulers());
    }

    public Observable<BaseResponse<VipComboContent>> getOrderPrice(long comboId, int productType, int count, String couponCode, int isDiscount)
    {
        // couponCode is passed unchanged, null included; the returned price is computed by the
        // server.
        return apiService.getOrderPrice(comboId, productType, count, couponCode, isDiscount).compose(applySchedulers());
    }

    public Observable<BaseListResponse<TypefaceDetail>> listTypefaces(int pageNum, int pageSize)
    {
        return apiService.getTypefaceList(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<TypefaceUrlInfo>> getTypefaceUrls(String typefaceName, String content)
    {
        // Sends a one-element JSON array as a string parameter: typeface F and text T give
        // [{"psdTypefaceName":"F","content":"T"}].
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("psdTypefaceName", typefaceName);
        jsonObject.addProperty("content", content);
        jsonArray.add(jsonObject);
        return apiService.cutTypefaces(jsonArray.toString()).compose(applySchedulers());
    }

    public Observable<BaseResponse<AIPaintingReferenceImage>> uploadReferenceImage(String imagePath)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // imagePath must not be null. If the file is missing, no reference_image part is added.
        File file = new File(imagePath);
        if (file.exists())
            requestBodyBulider.addFormDataPart("reference_image", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        return apiService.uploadAiPaintingImage(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse<AIPaintingResult>> getAiPaintingResult(String taskId)
    {
        return apiService.getAiPaintingResult(taskId).compose(applySchedulers());
    }

    public Observable<BaseListResponse<AIPaintingStyleDetail>> listPaintingStyles(int pageNum, int pageSize)
    {
        // Paged style list used by generateAiPainting's style value.
        return apiService.getAiPaintingStyleList(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseListResponse<AIPaintingTemplateContent>> listPaintingTemplates(int pageNum, int pageSize)
    {
        return apiService.getAiPaintingTemplates(pageNum, pageSize).compose(applySchedulers());
    }

    public Observable<BaseResponse<TypefaceDetail>> getTypeface(String typefaceName)
    {
        return apiService.getTypefaceDetail(typefaceName).compose(applySchedulers());
    }

    public Observable<BaseListResponse<HandleChatResult>> listChatResults(String taskId)
    {
        return apiService.getChatResult(taskId).compose(applySchedulers());
    }

    public Observable<BaseResponse<HandleChatID>> createChatId()
    {
        // No arguments; the server creates the chat session.
        return apiService.createChatSession().compose(applySchedulers());
    }

    public Observable<BaseResponse<AIUploadResult>> uploadSourceImage(String src)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // Same "srcImageFile" form and empty-form rule as uploadSrcImage, but sent to
        // uploadSuperResolutionImage.
        if (!TextUtils.isEmpty(src))
        {
            File file = new File(src);
            if (file.exists())
                requestBodyBulider.addFormDataPart("srcImageFile", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadSuperResolutionImage(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse<ExtractMaterialContent>> extractMaterial(String content, int imageWidth, int imageHeight)
    {
        // content and image size pass through unchanged.
        return apiService.extractMaterialFromContent(content, imageWidth, imageHeight).compose(applySchedulers());
    }

    public Observable<BaseResponse<InviteCodeResponse>> getInviteCode()
    {
        return apiService.getInviteCode().compose(applySchedulers());
    }

    public Observable<BaseResponse<InviteCodeResponse>> createInviteCode()
    {
        return apiService.createInviteCode().compose(applySchedulers());
    }

    public Observable<BaseResponse> destroyUserData()
    {
        return apiService.destroyUserData().compose(applySchedulers());
    }

    public Observable<BaseResponse> decreaseAiBackgroundQuota()
    {
        return apiService.decreaseAiBackgroundQuota().compose(applySchedulers());
    }

    public Observable<BaseResponse> decreaseAiPaintQuota()
    {
        return apiService.decreaseAiPaintQuota().compose(applySchedulers());
    }

    public Observable<BaseResponse> cancelTaskById(String taskId)
    {
        // The body is JSON {"taskId":…} sent to the AI background cancel endpoint; a null taskId
        // is written as JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("taskId", taskId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        return apiService.cancelAiBackgroundTask(requestBody).compose(applySchedulers());
    }

    public Observable<BaseResponse> uploadTemplateFile(String uuid, long templateId, String fileName, String filePath)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // uuid, templateId and fileName are always sent, so the form is never empty. fileName is
        // its own form value, while the file part uses the file's name on disk. The request goes
        // to uploadVideoImage.
        requestBodyBulider.addFormDataPart("uuid", uuid);
        requestBodyBulider.addFormDataPart("templateId", String.valueOf(templateId));
        requestBodyBulider.addFormDataPart("fileName", fileName);
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
                requestBodyBulider.addFormDataPart("file", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        }
        return apiService.uploadVideoImage(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse<HandleImageResult>> handleImageTemplate(String imagePath, int templateType)
    {
        MultipartBody.Builder requestBodyBulider = new MultipartBody.Builder();
        requestBodyBulider.setType(MultipartBody.FORM);
        // templateType is always present, so a missing image still sends a request. imagePath must
        // be non-null, or new File throws NullPointerException.
        requestBodyBulider.addFormDataPart("templateType", String.valueOf(templateType));
        File file = new File(imagePath);
        if (file.exists())
            requestBodyBulider.addFormDataPart("srcImageFile", file.getName(), RequestBody.create(MultipartBody.FORM, file));
        return apiService.doImagePortrait(requestBodyBulider.build()).compose(applySchedulers());
    }

    public Observable<BaseResponse<H5ShareUrl>> getH5ShareUrl(long templateId, String code)
    {
        return apiService.getShareUrl(templateId, code).compose(applySchedulers());
    }
}
