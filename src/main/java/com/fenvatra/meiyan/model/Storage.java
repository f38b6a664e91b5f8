/*
 * Holds a stock list response: a result code, a message and a list of goods entries. Each goods
 * entry is an Android Parcelable, so it can be flattened into a Parcel and rebuilt, for example
 * when passed between components. Rebuilding depends on the constructor reading values in exactly
 * the order writeToParcel writes them.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*仓储model*/
public class Storage {

    /**
     * Reads 0 until set, the same as any int field.
     */
    private int res_code;
    private String res_msg;
    /**
     * Null until set; the entries in it are the only part of this response that can travel through
     * a Parcel.
     */
    private List<GoodsListEntity> goodsList;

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

    public List<GoodsListEntity> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsListEntity> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Only its protected Parcel constructor is declared, so outside the class hierarchy new
     * entries come from CREATOR.
     */
    public static class GoodsListEntity implements Parcelable {

        /**
         * Android requires this public static CREATOR field to rebuild instances from a Parcel;
         * renaming it or making it non-static stops unparcelling.
         */
        public static final Creator<GoodsListEntity> CREATOR = new Creator<GoodsListEntity>() {
            @Override
            public GoodsListEntity createFromParcel(Parcel in) {
                return new GoodsListEntity(in);
            }

            @Override
            public GoodsListEntity[] newArray(int size) {
                // Returns an array of the requested size filled with nulls; the platform fills the
                // slots.
                return new GoodsListEntity[size];
            }
        };

        private String goodsId;
        private String goodsName;
        private String goodsMainPhotoUrl;
        private String description;
        private String priceSingle;
        private String unit;
        private String goodsInStock;
        private String goodsOutStock;
        private String maxTake;
        private String shopMaxTake;
        /**
         * The only non-String field. It is written with writeInt and read with readInt, so it can
         * never be null and defaults to 0.
         */
        private int sendSelf;

        /**
         * Reads fields in the same sequence writeToParcel writes them: ten strings, then one int.
         * Any field added, removed or moved must change in both places at the same position.
         */
        protected GoodsListEntity(Parcel in) {
            goodsId = in.readString();
            goodsName = in.readString();
            goodsMainPhotoUrl = in.readString();
            description = in.readString();
            priceSingle = in.readString();
            unit = in.readString();
            goodsInStock = in.readString();
            goodsOutStock = in.readString();
            maxTake = in.readString();
            shopMaxTake = in.readString();
            // Read last because it is written last; reading it earlier would take a string's bytes
            // as the int.
            sendSelf = in.readInt();
        }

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

        public String getGoodsMainPhotoUrl() {
            return goodsMainPhotoUrl;
        }

        public void setGoodsMainPhotoUrl(String goodsMainPhotoUrl) {
            this.goodsMainPhotoUrl = goodsMainPhotoUrl;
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

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getGoodsInStock() {
            return goodsInStock;
        }

        public void setGoodsInStock(String goodsInStock) {
            this.goodsInStock = goodsInStock;
        }

        public String getGoodsOutStock() {
            return goodsOutStock;
        }

        public void setGoodsOutStock(String goodsOutStock) {
            this.goodsOutStock = goodsOutStock;
        }

        public String getMaxTake() {
            return maxTake;
        }

        public void setMaxTake(String maxTake) {
            this.maxTake = maxTake;
        }

        public String getShopMaxTake() {
            return shopMaxTake;
        }

        public void setShopMaxTake(String shopMaxTake) {
            this.shopMaxTake = shopMaxTake;
        }

        public int getSendSelf() {
            return sendSelf;
        }

        public void setSendSelf(int sendSelf) {
            this.sendSelf = sendSelf;
        }

        @Override
        public int describeContents() {
            // Zero marks the parcel as holding no file descriptors.
            return 0;
        }

        /**
         * Null strings pass through writeString and come back null from readString. If goodsId and
         * goodsName were swapped here but not in the constructor, the values would arrive swapped,
         * with no error, since both are strings.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(goodsId);
            dest.writeString(goodsName);
            dest.writeString(goodsMainPhotoUrl);
            dest.writeString(description);
            dest.writeString(priceSingle);
            dest.writeString(unit);
            dest.writeString(goodsInStock);
            dest.writeString(goodsOutStock);
            dest.writeString(maxTake);
            dest.writeString(shopMaxTake);
            dest.writeInt(sendSelf);
        }
    }
}
