package com.elrebex.base.model;

import java.util.List;

/**
 * Ids handed out for a design about to be edited: the design id first, then one id per page.
 */
public class DesignIDDetail {
    /** Url prefix of the design's image resources. */
    public String imgDomain;
    public List<Long> idList;
}
