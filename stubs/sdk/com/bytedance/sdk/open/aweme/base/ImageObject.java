// Stand-in for com.bytedance.sdk.open.aweme.base.ImageObject of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
