/*
 * Unwraps a paged list reply in three layers: the envelope with ret and msg, resultList with the
 * items, and pageInfo with the paging numbers. No setters exist, so callers only read.
 */
package com.elrebex.base.response;

import java.util.List;

/**
 * Envelope of every paged list reply:
 * {"ret": 0, "msg": "...", "resultList": {"list": [...], "pageInfo": {"pageNum": 1, "pageSize": 20, "total": 57}}}.
 */
public class BaseListResponse<T> {
    private int ret;
    private String msg;
    private ResultListBean<T> resultList;

    /**
     * Only ret 0 counts as success; msg and resultList stay readable when it fails.
     */
    public boolean isSucceed() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public ResultListBean<T> getResultList() {
        return resultList;
    }

    public static class ResultListBean<T> {
        private List<T> list;
        private PageInfoBean pageInfo;

        public List<T> getList() {
            return list;
        }

        public PageInfoBean getPageInfo() {
            return pageInfo;
        }
    }

    public static class PageInfoBean {
        private int pageNum;
        private int pageSize;
        /**
         * total counts the items across all pages, so 57 items at pageSize 20 take three pages.
         */
        private int total;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }
    }
}
