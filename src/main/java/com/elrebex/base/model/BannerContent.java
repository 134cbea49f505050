package com.elrebex.base.model;

import com.google.gson.JsonObject;

/**
 * A home banner. type says what a tap does (1 web page, 2 material search, 4 tool...) and content
 * holds that action's parameters ("url", "materialType", "templateType", "tagGroupId",
 * "functionType"...).
 */
public class BannerContent {
    public String name;
    public String imgUrl;
    public int type;
    public JsonObject content;
}
