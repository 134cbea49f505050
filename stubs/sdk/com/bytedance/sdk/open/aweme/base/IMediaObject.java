// Stand-in for com.bytedance.sdk.open.aweme.base.IMediaObject of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
