/*
 * One home-screen response: a result code and message, seven typed lists and a single zytz string.
 * Each list has its own static nested record type, so each list's getter fixes which fields its
 * entries offer, from the one-field RMSS and RSBK to the nine-field JRCX. All types are mutable
 * holders with paired getters and setters and no logic. Lists and strings stay null until set, and
 * getters return the stored reference.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*首页model*/
public class Home {

    /**
     * Primitive int, so an unset code reads as 0.
     */
    private int res_code;
    private String res_msg;
    /**
     * Each list field pairs with one nested type below. A null list and an empty list are distinct
     * states, and nothing here turns one into the other.
     */
    private List<LbtList> lbtList;
    private List<MYTT> myttList;
    private List<JRCX> jrcxList;
    private List<RMFL> rmflList;
    private List<RMSS> rmssList;
    private List<SPGG> spggList;
    private List<RSBK> rsbkList;
    /**
     * A plain string rather than a list, unlike every other content field here.
     */
    private String zytz;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    /**
     * Returns the held list itself, so adding to it changes the list this Home holds.
     */
    public List<LbtList> getLbtList() {
        return lbtList;
    }

    public void setLbtList(List<LbtList> lbtList) {
        this.lbtList = lbtList;
    }

    public List<MYTT> getMyttList() {
        return myttList;
    }

    public void setMyttList(List<MYTT> myttList) {
        this.myttList = myttList;
    }

    public List<JRCX> getJrcxList() {
        return jrcxList;
    }

    public void setJrcxList(List<JRCX> jrcxList) {
        this.jrcxList = jrcxList;
    }

    public List<RMFL> getRmflList() {
        return rmflList;
    }

    public void setRmflList(List<RMFL> rmflList) {
        this.rmflList = rmflList;
    }

    public List<RMSS> getRmssList() {
        return rmssList;
    }

    public void setRmssList(List<RMSS> rmssList) {
        this.rmssList = rmssList;
    }

    public List<SPGG> getSpggList() {
        return spggList;
    }

    public void setSpggList(List<SPGG> spggList) {
        this.spggList = spggList;
    }

    public List<RSBK> getRsbkList() {
        return rsbkList;
    }

    public void setRsbkList(List<RSBK> rsbkList) {
        this.rsbkList = rsbkList;
    }

    public String getZytz() {
        return zytz;
    }

    public void setZytz(String zytz) {
        this.zytz = zytz;
    }

    /*轮播图*/
    public static class LbtList {

        /**
         * Carries both a goodsId and an adUrl, so an entry holds an id and a url at once; this
         * class does not choose between them.
         */
        private String goodsId;
        private String adTitle;
        private String adUrl;
        /**
         * The image field is named remarkImage here, while MYTT and JRCX use adImage.
         */
        private String remarkImage;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public String getRemarkImage() {
            return remarkImage;
        }

        public void setRemarkImage(String remarkImage) {
            this.remarkImage = remarkImage;
        }
    }

    /*美宴头条*/
    public static class MYTT {

        /**
         * Same three strings as the other ad-style records; title, url and image all default to
         * null.
         */
        private String adTitle;
        private String adUrl;
        private String adImage;

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }
    }

    /*今日促销*/
    public static class JRCX {

        private String goodsId;
        private String goodsName;
        private String description;
        private String guige;
        private String unit;
        /**
         * Price and storage are strings, so a value like 12.50 stays exactly as set and must be
         * parsed before comparison or math.
         */
        private String priceSingle;
        private String storage;
        private String adImage;
        /**
         * An int like Goods.sendSelf, 0 when unset; this class gives its values no meaning.
         */
        private int sendSelf;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getGuige() {
            return guige;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getPriceSingle() {
            return priceSingle;
        }

        public void setPriceSingle(String priceSingle) {
            this.priceSingle = priceSingle;
        }

        public String getStorage() {
            return storage;
        }

        public void setStorage(String storage) {
            this.storage = storage;
        }

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }

        public int getSendSelf() {
            return sendSelf;
        }

        public void setSendSelf(int sendSelf) {
            this.sendSelf = sendSelf;
        }
    }

    /*热门分类*/
    public static class RMFL {

        /**
         * Holds both adImage and remarkImage, along with adInfo and remark, so each entry has two
         * image slots and two text slots.
         */
        private String adTitle;
        private String adInfo;
        private String adImage;
        private String remark;
        private String remarkImage;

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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRemarkImage() {
            return remarkImage;
        }

        public void setRemarkImage(String remarkImage) {
            this.remarkImage = remarkImage;
        }
    }

    /*热门搜索*/
    public static class RMSS {

        /**
         * Single-field record, so each list entry is an object wrapping one title string rather
         * than the string itself.
         */
        private String adTitle;

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }
    }

    /*商品广告*/
    public static class SPGG {

        /**
         * Only an id and an image; this record has no title or url field.
         */
        private String goodsId;
        private String adImage;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }
    }

    /*热搜榜*/
    public static class RSBK {

        /**
         * Same single adTitle shape as RMSS but a separate type, so the compiler treats the two
         * lists as different types.
         */
        private String adTitle;

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }
    }
}
