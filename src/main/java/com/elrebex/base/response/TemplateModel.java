/*
 * Holds the template list of one reply, each entry reduced to its image URL; only getters exist,
 * so nothing here sets the values.
 */
package com.elrebex.base.response;

import java.util.List;

/**
 * A page of recommended video templates (template/recommendList).
 */
public class TemplateModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
