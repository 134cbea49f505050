/*
 * Receives the Douyin SDK's callback intent. onCreate binds an SDK API to this activity and passes
 * the launch intent to handleIntent, with the activity as the event handler. Responses then arrive
 * in onResp and unusable intents in onErrorIntent, and both of those finish the activity after any
 * toast.
 */
package com.elrebex.design.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.base.activity.BaseFragmentActivity;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

public class DouYinEntryActivity extends BaseFragmentActivity implements com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler {
    /**
     * Kept only for the handleIntent call in onCreate.
     */
    private com.bytedance.sdk.open.douyin.api.DouYinOpenApi douYinApi;

    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onResp(com.bytedance.sdk.open.aweme.common.model.BaseResp baseResp) {
        // A response of type 4 is cast to a share response; any other type skips the toasts and
        // goes straight to finish.
        if(baseResp.getType() == 4){
            com.bytedance.sdk.open.aweme.share.Share.Response shareResp = ((com.bytedance.sdk.open.aweme.share.Share.Response)baseResp);
            // Branches on the subcode, not errorCode. Unmatched subcodes with a non-zero errorCode
            // show both codes and the message.
            switch (shareResp.subErrorCode){
                case 20007:
                    Toast.makeText(this, "视频时长不支持", Toast.LENGTH_LONG).show();
                    break;
                case 20013:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // A zero errorCode with an unmatched subcode shows nothing.
                    if (shareResp.errorCode != 0) {
                        Toast.makeText(this, "分享失败,errorCode: " + shareResp.errorCode + "subcode" + shareResp.subErrorCode + " Error Msg : " + shareResp.errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        finish();
    }

    @Override
    public void onReq(com.bytedance.sdk.open.aweme.common.model.BaseReq baseReq) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinApi = DouYinOpenApiFactory.create(this);
        douYinApi.handleIntent(getIntent(), this);
    }
}
