/*
 * Holds a result code and a list of child-order entries, and lets the whole tree pass through an
 * Android Parcel. Each entry carries its own fields plus two lists of goods lines. The outer
 * writeToParcel writes the code and then hands every entry to the entry's writeToParcel through
 * writeTypedList, which does the same for each Goods; the CREATOR fields rebuild the tree by
 * reading in the same sequence. The rule every class here keeps is that its Parcel constructor
 * reads exactly the values its writeToParcel writes, in the same order. Apart from parceling,
 * state changes only through setters, which store the given references directly.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StorageChildOrder implements Parcelable {

    /**
     * Parcelable requires this static CREATOR field to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of the given size
     * with null slots.
     */
    public static final Creator<StorageChildOrder> CREATOR = new Creator<StorageChildOrder>() {
        @Override
        public StorageChildOrder createFromParcel(Parcel in) {
            return new StorageChildOrder(in);
        }

        @Override
        public StorageChildOrder[] newArray(int size) {
            return new StorageChildOrder[size];
        }
    };

    /**
     * Result code carried alongside the list; nothing in this class reads or checks its value.
     */
    private int res_code;
    private List<StorageChildOrderEntity> list;

    /**
     * This is the only declared constructor, so instances normally come from a Parcel via CREATOR.
     * It reads the int first and the list second, mirroring writeToParcel.
     */
    protected StorageChildOrder(Parcel in) {
        res_code = in.readInt();
        // createTypedArrayList reads the element count, then calls StorageChildOrderEntity.CREATOR
        // once per element. A list written as null by writeTypedList comes back as null, not as an
        // empty list.
        list = in.createTypedArrayList(StorageChildOrderEntity.CREATOR);
    }

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    /**
     * Returns the stored list itself, so any change the caller makes is seen by this object and by
     * later parceling.
     */
    public List<StorageChildOrderEntity> getList() {
        return list;
    }

    public void setList(List<StorageChildOrderEntity> list) {
        this.list = list;
    }


    /**
     * Zero means no file descriptors are among the flattened contents. The nested types also
     * return zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(res_code);
        parcel.writeTypedList(list);
    }


    /**
     * One entry of the outer list, with identifiers, a float price, an int status, a long
     * timestamp, two Goods lists and a boolean. All sixteen values are flattened in one fixed
     * sequence.
     */
    public static class StorageChildOrderEntity implements Parcelable {


        /**
         * The outer class's constructor uses this CREATOR to read each element of the list, so it
         * must keep this name and type.
         */
        public static final Creator<StorageChildOrderEntity> CREATOR = new Creator<StorageChildOrderEntity>() {
            @Override
            public StorageChildOrderEntity createFromParcel(Parcel in) {
                return new StorageChildOrderEntity(in);
            }

            @Override
            public StorageChildOrderEntity[] newArray(int size) {
                return new StorageChildOrderEntity[size];
            }
        };

        /**
         * Returns the same instance held in the CREATOR field.
         */
        public static Creator<StorageChildOrderEntity> getCREATOR() {
            return CREATOR;
        }

        private String id;

        private String srcOrderId;
        private String providerId;

        private float goodsPrice;
        private int serialNo;

        private String srcOrderNo;
        private List<Goods> goodsList;
        private List<Goods> singleGoodsList;

        private int orderStatus;
        private String providerName;
        private String deliveryDate;

        private String mainPhotoUrl;
        private long orderTime;


        /**
         * totalPrice is a String here, while goodsPrice and Goods.totalPrice are floats. Totals
         * and prices therefore need converting before they can be compared or summed.
         */
        private String totalPrice;
        /**
         * Parceled as a single byte and always the last value of an entry.
         */
        private boolean arrowUp;

        /**
         * A parcel stores no field names, so each value is known only by its position. This
         * constructor reads the sixteen values in writeToParcel's order. For example, if
         * writeToParcel gained a string before totalPrice and this constructor did not, totalPrice
         * would receive that new string and every later read would be shifted by one.
         */
        protected StorageChildOrderEntity(Parcel in) {
            id = in.readString();
            providerId = in.readString();
            serialNo = in.readInt();
            srcOrderNo = in.readString();
            providerName = in.readString();
            deliveryDate = in.readString();
            totalPrice = in.readString();
            // thirdOrderId is declared further down the class. Where a field sits in the source
            // has no effect; only its position in this read sequence matters, here between
            // totalPrice and goodsPrice.
            thirdOrderId = in.readString();
            goodsPrice = in.readFloat();
            orderStatus = in.readInt();
            mainPhotoUrl = in.readString();
            srcOrderId = in.readString();
            orderTime = in.readLong();
            // Both lists are read with Goods.CREATOR in the order they were written: goodsList
            // first, then singleGoodsList.
            goodsList = in.createTypedArrayList(Goods.CREATOR);
            singleGoodsList = in.createTypedArrayList(Goods.CREATOR);
            // Turns the byte back into a boolean: 1 gives true and 0 gives false. Any other
            // non-zero byte would also give true.
            arrowUp = in.readByte() != 0;
        }

        public String getSrcOrderId() {
            return srcOrderId;
        }

        public void setSrcOrderId(String srcOrderId) {
            this.srcOrderId = srcOrderId;
        }

        public String getThirdOrderId() {
            return thirdOrderId;
        }

        public void setThirdOrderId(String thirdOrderId) {
            this.thirdOrderId = thirdOrderId;
        }

        private String thirdOrderId;


        public float getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(float goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public List<Goods> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<Goods> goodsList) {
            this.goodsList = goodsList;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isArrowUp() {
            return arrowUp;
        }

        public void setArrowUp(boolean arrowUp) {
            this.arrowUp = arrowUp;
        }

        public int getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(int serialNo) {
            this.serialNo = serialNo;
        }

        public String getMainPhotoUrl() {
            return mainPhotoUrl;
        }

        public void setMainPhotoUrl(String mainPhotoUrl) {
            this.mainPhotoUrl = mainPhotoUrl;
        }

        public long getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(long orderTime) {
            this.orderTime = orderTime;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        public List<Goods> getSingleGoodsList() {
            return singleGoodsList;
        }

        public void setSingleGoodsList(List<Goods> singleGoodsList) {
            this.singleGoodsList = singleGoodsList;
        }

        public String getProviderId() {
            return providerId;
        }

        public void setProviderId(String providerId) {
            this.providerId = providerId;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getSrcOrderNo() {
            return srcOrderNo;
        }

        public void setSrcOrderNo(String srcOrderNo) {
            this.srcOrderNo = srcOrderNo;
        }

        public String getProviderName() {
            return providerName;
        }

        public void setProviderName(String providerName) {
            this.providerName = providerName;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(providerId);
            parcel.writeInt(serialNo);
            parcel.writeString(srcOrderNo);
            parcel.writeString(providerName);
            parcel.writeString(deliveryDate);
            parcel.writeString(totalPrice);
            parcel.writeString(thirdOrderId);
            parcel.writeFloat(goodsPrice);
            parcel.writeInt(orderStatus);
            parcel.writeString(mainPhotoUrl);
            parcel.writeString(srcOrderId);
            parcel.writeLong(orderTime);
            parcel.writeTypedList(goodsList);
            parcel.writeTypedList(singleGoodsList);
            // The boolean is written as a byte: true becomes 1 and false becomes 0. The
            // constructor maps it back with != 0.
            parcel.writeByte((byte) (arrowUp ? 1 : 0));
        }


    }

    /**
     * One goods line inside an entry, flattened as fourteen values in a fixed order. The class is
     * used for both goodsList and singleGoodsList.
     */
    public static class Goods implements Parcelable {


        private int sendSelf;
        public static Creator<Goods> getCREATOR() {
            return CREATOR;
        }

        public String getSecUnit() {
            return secUnit;
        }

        public void setSecUnit(String secUnit) {
            this.secUnit = secUnit;
        }

        private String secUnit;

        /**
         * getDes and getDescription both return des, and setDes and setDescription both overwrite
         * it. Either pair changes the same value, and that value is parceled once.
         */
        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        private String des;
        /**
         * Used by createTypedArrayList when StorageChildOrderEntity reads its two Goods lists.
         */
        public static final Creator<Goods> CREATOR = new Creator<Goods>() {
            @Override
            public Goods createFromParcel(Parcel in) {
                return new Goods(in);
            }

            @Override
            public Goods[] newArray(int size) {
                return new Goods[size];
            }
        };

        public int getMaxNum() {
            return maxNum;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        private int maxNum;

        public double getWeightNum() {
            return weightNum;
        }

        public void setWeightNum(double weightNum) {
            this.weightNum = weightNum;
        }

        private double weightNum=0;

        public String getGuige() {
            return guige;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        private String guige;


        private String providerId;



        private float goodsPrice;
        private String goodsName;
        private String mainPhotoUrl;
        private String goodsUnit;
        private float totalPrice;
        private int goodsNum;
        private String  goodsId;

        /**
         * Reads the fourteen values in the order writeToParcel writes them, including values of
         * different widths: int, double and float. Reading weightNum as an int instead of a
         * double, for example, would leave the rest of the values misaligned.
         */
        protected Goods(Parcel in) {
            goodsName = in.readString();
            mainPhotoUrl = in.readString();
            goodsUnit = in.readString();
            goodsNum = in.readInt();
            sendSelf = in.readInt();
            weightNum = in.readDouble();
            maxNum = in.readInt();
            providerId = in.readString();
            des = in.readString();
            goodsId = in.readString();
            guige = in.readString();
            secUnit = in.readString();
            totalPrice = in.readFloat();
            goodsPrice = in.readFloat();
        }

        public int getSendSelf() {
            return sendSelf;
        }

        public void setSendSelf(int sendSelf) {
            this.sendSelf = sendSelf;
        }

        public String getProviderId() {
            return providerId;
        }

        public void setProviderId(String providerId) {
            this.providerId = providerId;
        }

        public String getDescription() {
            return des;
        }

        public void setDescription(String description) {
            this.des = description;
        }

        public float getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(float goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getMainPhotoUrl() {
            return mainPhotoUrl;
        }

        public void setMainPhotoUrl(String mainPhotoUrl) {
            this.mainPhotoUrl = mainPhotoUrl;
        }

        public String getGoodsUnit() {
            return goodsUnit;
        }

        public void setGoodsUnit(String goodsUnit) {
            this.goodsUnit = goodsUnit;
        }

        public float getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(float totalPrice) {
            this.totalPrice = totalPrice;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(goodsName);
            dest.writeString(mainPhotoUrl);
            dest.writeString(goodsUnit);
            dest.writeInt(goodsNum);
            dest.writeInt(sendSelf);
            dest.writeDouble(weightNum);
            dest.writeInt(maxNum);
            dest.writeString(providerId);
            dest.writeString(des);
            dest.writeString(goodsId);
            dest.writeString(guige);
            dest.writeString(secUnit);
            dest.writeFloat(totalPrice);
            dest.writeFloat(goodsPrice);
        }
    }


}
