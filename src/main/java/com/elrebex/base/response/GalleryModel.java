/*
 * Holds one page of photos: the list of items and the paging numbers that came with it. The outer
 * class and the page info have only getters, so nothing in this code sets their values. The item
 * class also has setters, so callers can build or change items themselves.
 */
package com.elrebex.base.response;

import java.util.List;

/**
 * A page of library photos (photo/searchList), and the photo item of the photo and wallpaper
 * lists.
 */
public class GalleryModel {
    private List<ListBean> list;
    private PageInfoBean pageInfo;

    public List<ListBean> getList() {
        return list;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public static class ListBean {
        private long photoId;
        private String imgUrl;
        private String previewImgUrl;
        private int width;
        private int height;
        /**
         * transient fields are skipped by Java serialization. This selection mark is therefore
         * local state only, and it starts false on each new item.
         */
        public transient boolean isSelected;

        public long getPhotoId() {
            return photoId;
        }

        public void setPhotoId(long photoId) {
            this.photoId = photoId;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Read-only paging numbers. No setter exists, so each keeps whatever value was filled in, or 0
     * when nothing was.
     */
    public static class PageInfoBean {
        private int pageNum;
        private int pageSize;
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
