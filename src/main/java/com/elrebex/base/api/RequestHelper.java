package com.elrebex.base.api;

import android.app.Activity;

import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.ProgressDialogUtils;

import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Runs a Retrofit call and hands the unwrapped result to a RequestCallback: data is the
 * BaseResponse result, or the BaseListResponse resultList; extra is the server's msg. A reply
 * with a non-zero ret fails: with an HttpException whose code() is that ret and whose message is
 * the msg when the ret is one of the ErrorCode values the screens handle themselves, else with a
 * plain Exception carrying the msg, which the screens show.
 */
public class RequestHelper {

    public interface RequestCallback {
        void onResponse(Call call, Response response, Object data, Object extra);

        void onFailure(Call call, Throwable t, Object extra);
    }

    public static void enqueue(Call call, RequestCallback callback) {
        enqueue(call, callback, false);
    }

    /**
     * @param showProgress show the loading dialog until the reply, when callback is an Activity
     */
    @SuppressWarnings("unchecked")
    public static void enqueue(Call call, final RequestCallback callback, boolean showProgress) {
        if (call == null) {
            return;
        }
        final boolean progressShown = showProgress && callback instanceof Activity;
        if (progressShown) {
            ProgressDialogUtils.show((Activity) callback, "", 0);
        }
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (progressShown) {
                    ProgressDialogUtils.dismiss();
                }
                if (callback == null) {
                    return;
                }
                Object body = response.body();
                if (!response.isSuccessful() || body == null) {
                    callback.onFailure(call, new HttpException(response), null);
                    return;
                }
                int ret = 0;
                String msg = null;
                Object data = body;
                if (body instanceof BaseResponse) {
                    BaseResponse<?> baseResponse = (BaseResponse<?>) body;
                    ret = baseResponse.getRet();
                    msg = baseResponse.getMsg();
                    data = baseResponse.getResult();
                } else if (body instanceof BaseListResponse) {
                    BaseListResponse<?> listResponse = (BaseListResponse<?>) body;
                    ret = listResponse.getRet();
                    msg = listResponse.getMsg();
                    data = listResponse.getResultList();
                }
                if (ret != 0) {
                    callback.onFailure(call, isHandledByCode(ret) ? new ApiException(call, ret, msg) : new Exception(msg), msg);
                    return;
                }
                callback.onResponse(call, response, data, msg);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (progressShown) {
                    ProgressDialogUtils.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(call, t, null);
                }
            }
        });
    }

    private static boolean isHandledByCode(int ret) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.getCode() == ret) {
                return true;
            }
        }
        return false;
    }

    /**
     * A failed reply: code() is the ret, getMessage() the server's msg.
     */
    static class ApiException extends HttpException {
        private final String msg;

        ApiException(Call<?> call, int ret, String msg) {
            super(Response.error(ResponseBody.create(null, msg == null ? "" : msg),
                    new okhttp3.Response.Builder()
                            .request(call.request())
                            .protocol(Protocol.HTTP_1_1)
                            .code(ret)
                            .message(msg == null ? "" : msg)
                            .build()));
            this.msg = msg;
        }

        @Override
        public String getMessage() {
            return msg;
        }
    }
}
