package com.elrebex.design.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.base.activity.BaseFragmentActivity;
import com.bytedance.sdk.open.douyin.d_2;

/**
 * Acts as its own SDK handler: onCreate passes this activity in, and the overrides below receive
 * the outcome.
 */
public class DouYinEntryActivity extends BaseFragmentActivity implements com.bytedance.sdk.open.aweme.b.a.a {
    private com.bytedance.sdk.open.douyin.e.a douYinApi;

    @Override
    public void d1(Intent intent) {
        // Every path through this handler ends the activity, so it never stays on screen.
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void W0(com.bytedance.sdk.open.aweme.b.b.b baseResp) {
        // Only type 4 responses get a toast. Any other type falls through to finish() silently.
        if(baseResp.getType() == 4){
            com.bytedance.sdk.open.aweme.c.c shareResp = ((com.bytedance.sdk.open.aweme.c.c)baseResp);
            // Branches on the subcode b, not errorCode. Unmatched subcodes show both codes and the
            // message.
            switch (shareResp.b){
                case 20007:
                    Toast.makeText(this, "视频时长不支持", Toast.LENGTH_LONG).show();
                    break;
                case 20013:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, "分享失败,errorCode: " + shareResp.errorCode + "subcode" + shareResp.b + " Error Msg : " + shareResp.errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        finish();
    }

    @Override
    public void i1(com.bytedance.sdk.open.aweme.b.b.a baseReq) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinApi = d_2.a(this);
        // The handler must exist before the launch intent is handed over, so douYinApi is created
        // first.
        douYinApi.a(getIntent(), this);
    }
}
