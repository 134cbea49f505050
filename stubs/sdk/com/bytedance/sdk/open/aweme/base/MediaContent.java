// Stand-in for com.bytedance.sdk.open.aweme.base.MediaContent of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
