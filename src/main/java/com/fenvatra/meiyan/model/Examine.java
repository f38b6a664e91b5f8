/*
 * A result code plus a list of ExamineEntity records, each a flat group of five strings: title,
 * info, image, url and add time. Nothing here parses or checks them, and both the holder and its
 * entries are filled and read only through setters and getters.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*品鉴会model*/
public class Examine {

    /**
     * Primitive int, so it reads as 0 when never set, which cannot be told apart from an explicit
     * 0.
     */
    private int res_code;
    private List<ExamineEntity> pjhList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<ExamineEntity> getPjhList() {
        return pjhList;
    }

    public void setPjhList(List<ExamineEntity> pjhList) {
        this.pjhList = pjhList;
    }

    public static class ExamineEntity {

        private String adTitle;
        private String adInfo;
        private String adImage;
        private String adUrl;
        /**
         * Kept as raw text; no date parsing or format rule is applied here.
         */
        private String addTime;

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdInfo() {
            return adInfo;
        }

        public void setAdInfo(String adInfo) {
            this.adInfo = adInfo;
        }

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }
    }
}
