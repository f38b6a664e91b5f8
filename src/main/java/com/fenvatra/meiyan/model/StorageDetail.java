/*
 * Holds a result code, a message and a list of goods entries, each tied to a shop, using plain
 * setters and getters with no parceling or logic. Each entry keeps the goods id and name, a photo
 * URL, the shop id and name, a unit, and in-stock and out-stock amounts, all as Strings. Setters
 * store the given references as they are.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

public class StorageDetail {

    private int res_code;
    private String res_msg;
    /**
     * Returned by the getter as the same list object, so a caller that edits it also changes this
     * holder.
     */
    private List<GoodsShopListEntity> goodsShopList;

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    public void setGoodsShopList(List<GoodsShopListEntity> goodsShopList) {
        this.goodsShopList = goodsShopList;
    }

    public int getRes_code() {
        return res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public List<GoodsShopListEntity> getGoodsShopList() {
        return goodsShopList;
    }

    public static class GoodsShopListEntity {

        private String goodsId;
        /**
         * Stock amounts are Strings, so comparing them directly is lexical. For example, "10"
         * sorts before "9", so parse them to numbers before comparing or adding.
         */
        private String goodsInStock;
        private String goodsMainPhotoUrl;
        private String goodsName;
        private String goodsOutStock;
        private String shopId;
        private String shopName;
        private String unit;

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsInStock(String goodsInStock) {
            this.goodsInStock = goodsInStock;
        }

        public void setGoodsMainPhotoUrl(String goodsMainPhotoUrl) {
            this.goodsMainPhotoUrl = goodsMainPhotoUrl;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setGoodsOutStock(String goodsOutStock) {
            this.goodsOutStock = goodsOutStock;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getGoodsInStock() {
            return goodsInStock;
        }

        public String getGoodsMainPhotoUrl() {
            return goodsMainPhotoUrl;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsOutStock() {
            return goodsOutStock;
        }

        public String getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getUnit() {
            return unit;
        }
    }
}
