package com.elrebex.base.response;

import com.elrebex.base.PairCallback;
import com.elrebex.base.api.ApiManager;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A text effect of the effect list (style/list). effectType 1 is a server effect whose style
 * json is at jsonUrl; the list also holds the local entries 0 (default style) and -1 (no effect).
 */
public class EffectModelResponse {
    private int effectType = 1;
    private long wordTemplateId;
    private String imgUrl;
    private String jsonUrl;
    private int isVip;

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public long getWordTemplateId() {
        return wordTemplateId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    /**
     * Downloads the style json and hands it to the callback on the main thread: (true, json) or
     * (false, null).
     */
    public void getJsonData(final PairCallback<Boolean, String> callback) {
        if (jsonUrl == null || jsonUrl.isEmpty()) {
            callback.accept(false, null);
            return;
        }
        ApiManager.getInstance().getApiService().downloadFile(jsonUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = null;
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    try {
                        json = body.string();
                    } catch (Exception e) {
                        json = null;
                    }
                }
                callback.accept(json != null, json);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.accept(false, null);
            }
        });
    }
}
