/*
 * A collection listing: an integer result code, a message and a list of MyCollectEntity records,
 * one per collected goods item. Each record has text fields for id, name, description, price,
 * guige, photo url and a cancel mark, plus an integer status. Values are stored and returned
 * unchanged, with no checks or conversions.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*我的收藏model*/
public class MyCollect {

    private int res_code;
    private String res_msg;
    /**
     * Null until setCollectList runs; the getter hands out the stored list, not a copy.
     */
    private List<MyCollectEntity> collectList;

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

    public List<MyCollectEntity> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<MyCollectEntity> collectList) {
        this.collectList = collectList;
    }

    public static class MyCollectEntity {

        private String goodsId;
        private String goodsName;
        private String description;
        /**
         * Price is text, so 9.90 stays the string as set, with no rounding.
         */
        private String priceSingle;
        private String guige;
        private String mainPhotoUrl;
        /**
         * A text mark, while goodsStatus beside it is an int. The two fields are independent, and
         * nothing here keeps them consistent.
         */
        private String goodsCancelMark;
        /**
         * Defaults to 0 when unset, so 0 cannot be told apart from a missing status.
         */
        private int goodsStatus;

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

        public String getPriceSingle() {
            return priceSingle;
        }

        public void setPriceSingle(String priceSingle) {
            this.priceSingle = priceSingle;
        }

        public String getGuige() {
            return guige;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        public String getMainPhotoUrl() {
            return mainPhotoUrl;
        }

        public void setMainPhotoUrl(String mainPhotoUrl) {
            this.mainPhotoUrl = mainPhotoUrl;
        }

        public String getGoodsCancelMark() {
            return goodsCancelMark;
        }

        public void setGoodsCancelMark(String goodsCancelMark) {
            this.goodsCancelMark = goodsCancelMark;
        }

        public int getGoodsStatus() {
            return goodsStatus;
        }

        public void setGoodsStatus(int goodsStatus) {
            this.goodsStatus = goodsStatus;
        }
    }
}
