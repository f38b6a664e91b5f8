/*
 * Holds a shop lookup response: a result code and a list of shop entries. Each entry gives
 * company, shop name, address, phone and city as text. There is no logic, so a list can be null or
 * empty, and fields stay null until set.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*店铺详情model*/
public class StoreDetail {

    /**
     * Reads 0 when unset; there is no message field here, unlike the other responses.
     */
    private int res_code;
    /**
     * A list even where one shop is expected, so readers must check for null and for empty before
     * taking an entry.
     */
    private List<ShopEntity> shop;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<ShopEntity> getShop() {
        return shop;
    }

    public void setShop(List<ShopEntity> shop) {
        this.shop = shop;
    }

    public static class ShopEntity {

        private String companyName;
        private String shopName;
        private String shopAddress;
        private String shopPhone;
        private String city;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public void setShopAddress(String shopAddress) {
            this.shopAddress = shopAddress;
        }

        public String getShopPhone() {
            return shopPhone;
        }

        public void setShopPhone(String shopPhone) {
            this.shopPhone = shopPhone;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
