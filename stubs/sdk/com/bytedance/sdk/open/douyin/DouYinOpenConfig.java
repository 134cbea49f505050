// Stand-in for com.bytedance.sdk.open.douyin.DouYinOpenConfig of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
