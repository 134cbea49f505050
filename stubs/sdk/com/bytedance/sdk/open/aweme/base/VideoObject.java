// Stand-in for com.bytedance.sdk.open.aweme.base.VideoObject of the DouYin open SDK, which is not served.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
