/*
 * Holds a code and a list of item entries, each a set of strings plus one selection flag. Every
 * item value is stored as text exactly as given, with no parsing, defaults or checks. Only
 * goodsSelect is a real boolean, and it can change after the entry is filled. Getters return
 * stored references directly, so the list from getRcddList is the live list held here.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

public class Daily {

    /**
     * Defaults to 0 when never set; the class gives no code a special meaning.
     */
    private int res_code;
    private List<DailyListEntity> rcddList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<DailyListEntity> getRcddList() {
        return rcddList;
    }

    public void setRcddList(List<DailyListEntity> rcddList) {
        this.rcddList = rcddList;
    }

    /**
     * Plain holder with no constructor of its own, so the implicit no-argument constructor leaves
     * every String null and goodsSelect false until setters run.
     */
    public static class DailyListEntity {

        private String description;
        private String goodId;
        /**
         * Amounts, counts and rates such as goodMoney, goodNum, rebackRate and sellMin are
         * strings, so any arithmetic needs the caller to parse them first, and parsing fails on
         * null or non-numeric text.
         */
        private String goodMoney;
        private String goodName;
        private String goodNum;
        private String goodPhoto;
        private String id;
        private String rebackRate;
        private String sellMin;
        private String shopId;
        private String unit;
        private String userId;
        private String guige;

        /**
         * Starts false for every new entry; changing it through setGoodsSelect alters nothing else
         * in the entry, such as goodNum.
         */
        private boolean goodsSelect;

        public String getGuige() {
            return guige;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setGoodId(String goodId) {
            this.goodId = goodId;
        }

        public void setGoodMoney(String goodMoney) {
            this.goodMoney = goodMoney;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public void setGoodNum(String goodNum) {
            this.goodNum = goodNum;
        }

        public void setGoodPhoto(String goodPhoto) {
            this.goodPhoto = goodPhoto;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setRebackRate(String rebackRate) {
            this.rebackRate = rebackRate;
        }

        public void setSellMin(String sellMin) {
            this.sellMin = sellMin;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isGoodsSelect() {
            return goodsSelect;
        }

        public void setGoodsSelect(boolean goodsSelect) {
            this.goodsSelect = goodsSelect;
        }

        public String getDescription() {
            return description;
        }

        public String getGoodId() {
            return goodId;
        }

        public String getGoodMoney() {
            return goodMoney;
        }

        public String getGoodName() {
            return goodName;
        }

        public String getGoodNum() {
            return goodNum;
        }

        public String getGoodPhoto() {
            return goodPhoto;
        }

        public String getId() {
            return id;
        }

        public String getRebackRate() {
            return rebackRate;
        }

        public String getSellMin() {
            return sellMin;
        }

        public String getShopId() {
            return shopId;
        }

        public String getUnit() {
            return unit;
        }

        public String getUserId() {
            return userId;
        }
    }
}
