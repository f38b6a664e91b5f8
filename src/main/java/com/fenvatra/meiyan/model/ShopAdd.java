/*
 * A shop-list response: a result code, a message and a list of ShopListEntity records. Only the
 * entries implement Parcelable, so a single shop can cross a Parcel while the outer holder cannot.
 * Each entry is nine strings covering ids, names, contact data, city, address and storage id. They
 * move through a Parcel in one fixed order that the Parcel constructor and writeToParcel share.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*店铺列表model*/
public class ShopAdd {

    private int res_code;
    private String res_msg;
    /**
     * Null until setShopList runs; the getter returns this list itself.
     */
    private List<ShopListEntity> shopList;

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

    public List<ShopListEntity> getShopList() {
        return shopList;
    }

    public void setShopList(List<ShopListEntity> shopList) {
        this.shopList = shopList;
    }

    public static class ShopListEntity implements Parcelable {

        /**
         * Platform hook that rebuilds an entry from a Parcel; newArray returns an array of nulls
         * of the given size.
         */
        public static final Creator<ShopListEntity> CREATOR = new Creator<ShopListEntity>() {
            @Override
            public ShopListEntity createFromParcel(Parcel in) {
                return new ShopListEntity(in);
            }

            @Override
            public ShopListEntity[] newArray(int size) {
                return new ShopListEntity[size];
            }
        };

        private String shopId;
        private String shopName;
        /**
         * A string, not a boolean; this class gives its value no meaning.
         */
        private String isMain;
        private String username;
        private String mobile;
        private String city;
        private String shopAddress;
        private String shopPhone;
        /**
         * Last in the Parcel order, so a field added after it must be written after storageId and
         * read after it too.
         */
        private String storageId;

        /**
         * This is the only declared constructor, and it is protected, so code outside this package
         * or a subclass gets entries through CREATOR rather than new. Reads must match
         * writeToParcel; swapping mobile and city here would silently exchange their values.
         */
        protected ShopListEntity(Parcel in) {
            shopId = in.readString();
            shopName = in.readString();
            isMain = in.readString();
            username = in.readString();
            mobile = in.readString();
            city = in.readString();
            shopAddress = in.readString();
            shopPhone = in.readString();
            storageId = in.readString();
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getIsMain() {
            return isMain;
        }

        public void setIsMain(String isMain) {
            this.isMain = isMain;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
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

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        @Override
        public int describeContents() {
            // Zero signals no file descriptors among the written values.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the nine strings in the same order the constructor reads them; null strings
            // come back as null.
            dest.writeString(shopId);
            dest.writeString(shopName);
            dest.writeString(isMain);
            dest.writeString(username);
            dest.writeString(mobile);
            dest.writeString(city);
            dest.writeString(shopAddress);
            dest.writeString(shopPhone);
            dest.writeString(storageId);
        }
    }
}
