package com.elrebex.base.model;

/**
 * A painting style offered by the server.
 */
public class AIPaintingStyleDetail {
    public int styleId;
    public String name;
    public String imgUrl;
}
