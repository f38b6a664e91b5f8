/*
 * Goods grouped by provider: a result code and a list of ProviderEntity records, each with name,
 * logo, province, city and a nested list of GoodsList items. Despite its plural name, GoodsList
 * describes one goods item with id, name, price and image. Data runs from Provider to each entity
 * to its goods, and every level is filled and read only through setters and getters.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*供应商model*/
public class Provider {

    private int res_code;
    /**
     * Null until set; the getters at every level return the stored list reference.
     */
    private List<ProviderEntity> providerGoodsList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<ProviderEntity> getProviderGoodsList() {
        return providerGoodsList;
    }

    public void setProviderGoodsList(List<ProviderEntity> providerGoodsList) {
        this.providerGoodsList = providerGoodsList;
    }

    public static class ProviderEntity {

        private String providerName;
        private String providerLogo;
        private String province;
        private String city;
        /**
         * This provider's items. The list can be null or empty regardless of the state of the
         * outer list.
         */
        private List<GoodsList> goodsList;

        public String getProviderName() {
            return providerName;
        }

        public void setProviderName(String providerName) {
            this.providerName = providerName;
        }

        public String getProviderLogo() {
            return providerLogo;
        }

        public void setProviderLogo(String providerLogo) {
            this.providerLogo = providerLogo;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public List<GoodsList> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<GoodsList> goodsList) {
            this.goodsList = goodsList;
        }
    }

    /**
     * A top-level static nested class, not inside ProviderEntity, so it is referenced as
     * Provider.GoodsList.
     */
    public static class GoodsList {

        private String goodsId;
        private String goodsName;
        /**
         * The price is kept as a string, so numeric sorting or sums need a conversion first.
         */
        private String goodsPrice;
        private String adImage;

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

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public String getAdImage() {
            return adImage;
        }

        public void setAdImage(String adImage) {
            this.adImage = adImage;
        }
    }
}
