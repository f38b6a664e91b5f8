/*
 * Holds a code and message plus lists of comments, purchase entries and Home.MYTT elements. The
 * outer class implements Parcelable, but writeToParcel and the Parcel constructor carry only
 * res_code and res_msg, so an instance rebuilt from a Parcel has all three lists null.
 * PurchaseEntity is a static nested holder of mostly string attributes, while CommentEntity is an
 * inner class tied to an enclosing GoodsDetail. No method computes anything; getters return stored
 * references as they are.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GoodsDetail implements Parcelable {
    /**
     * The only declared constructor, so GoodsDetail has no no-argument constructor. It reads the
     * int and then the string, matching writeToParcel; a mismatch in order or type would misread
     * the stream. Fields not read here keep their Java defaults.
     */
    protected GoodsDetail(Parcel in) {
        res_code = in.readInt();
        res_msg = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when unparceling; newArray fills nothing,
     * leaving each slot null.
     */
    public static final Creator<GoodsDetail> CREATOR = new Creator<GoodsDetail>() {
        @Override
        public GoodsDetail createFromParcel(Parcel in) {
            return new GoodsDetail(in);
        }

        @Override
        public GoodsDetail[] newArray(int size) {
            return new GoodsDetail[size];
        }
    };

    /**
     * Writes res_code before res_msg; any field added to the parcel must be read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(res_code);
        dest.writeString(res_msg);
    }

    /**
     * Returns 0 because nothing written here is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared after the constructor and CREATOR; Java allows this, and the constructor still
     * assigns these fields directly.
     */
    private int res_code;
    private String res_msg;
    /**
     * Setters store these lists by reference; calling them is the only way these lists become
     * non-null.
     */
    private List<CommentEntity> commentList;
    private List<PurchaseEntity> purchase;
    private List<Home.MYTT> myttList;

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    /**
     * Replaces the stored reference; passing null clears the list.
     */
    public void setPurchase(List<PurchaseEntity> purchase) {
        this.purchase = purchase;
    }

    public List<Home.MYTT> getMyttList() {
        return myttList;
    }

    public void setMyttList(List<Home.MYTT> myttList) {
        this.myttList = myttList;
    }

    public int getRes_code() {
        return res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    /**
     * Returns the stored list itself, or null if setCommentList was never called.
     */
    public List<CommentEntity> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentEntity> commentList) {
        this.commentList = commentList;
    }

    public List<PurchaseEntity> getPurchase() {
        return purchase;
    }

    /**
     * Static nested, so it can be created without a GoodsDetail instance. Every attribute is a
     * String except otherPhotosUrl, a list of strings, and sendSelf, an int.
     */
    public static class PurchaseEntity {
        private String brand;
        private String description;
        /**
         * description and detail are separate strings; neither is derived from the other.
         */
        private String detail;
        private String goodsId;
        private String guige;
        private String keepDay;
        private String collect;
        private String licenseNo;
        private String mainPhotoUrl;
        private String makeInfo;
        private String name;
        /**
         * Prices, counts and rates here are text, so callers that need numbers must parse them and
         * handle null or malformed values.
         */
        private String priceSingle;
        private String productAddr;
        private String providerName;
        private String rebackRate;
        private String sellMin;
        private String selledCount;
        private String shoppingNum;
        private String storeWay;
        private String timecycle;
        private String timecycleId;
        private String unit;
        /**
         * Null until set; getOtherPhotosUrl returns this same list, so edits made through it
         * change this entry.
         */
        private List<String> otherPhotosUrl;
        private String signStatus;
        private String dailyBuy;
        private String storage;
        /**
         * An int, so it reads 0 when never set and cannot be null, unlike the string fields beside
         * it.
         */
        private int sendSelf;
        private String goodsBind;
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getGoodsBind() {
            return goodsBind;
        }

        public void setGoodsBind(String goodsBind) {
            this.goodsBind = goodsBind;
        }

        public String getStorage() {
            return storage;
        }

        public void setStorage(String storage) {
            this.storage = storage;
        }

        public int getSendSelf() {
            return sendSelf;
        }

        public void setSendSelf(int sendSelf) {
            this.sendSelf = sendSelf;
        }

        public String getDailyBuy() {
            return dailyBuy;
        }

        public void setDailyBuy(String dailyBuy) {
            this.dailyBuy = dailyBuy;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        public void setKeepDay(String keepDay) {
            this.keepDay = keepDay;
        }

        public void setLicenseNo(String licenseNo) {
            this.licenseNo = licenseNo;
        }

        public void setCollect(String collect) {
            this.collect = collect;
        }

        public void setMainPhotoUrl(String mainPhotoUrl) {
            this.mainPhotoUrl = mainPhotoUrl;
        }

        public void setMakeInfo(String makeInfo) {
            this.makeInfo = makeInfo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPriceSingle(String priceSingle) {
            this.priceSingle = priceSingle;
        }

        public void setProductAddr(String productAddr) {
            this.productAddr = productAddr;
        }

        public void setProviderName(String providerName) {
            this.providerName = providerName;
        }

        public void setRebackRate(String rebackRate) {
            this.rebackRate = rebackRate;
        }

        public void setSellMin(String sellMin) {
            this.sellMin = sellMin;
        }

        public void setSelledCount(String selledCount) {
            this.selledCount = selledCount;
        }

        public void setShoppingNum(String shoppingNum) {
            this.shoppingNum = shoppingNum;
        }

        public void setStoreWay(String storeWay) {
            this.storeWay = storeWay;
        }

        public void setTimecycle(String timecycle) {
            this.timecycle = timecycle;
        }

        public void setTimecycleId(String timecycleId) {
            this.timecycleId = timecycleId;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setOtherPhotosUrl(List<String> otherPhotosUrl) {
            this.otherPhotosUrl = otherPhotosUrl;
        }

        public String getSignStatus() {
            return signStatus;
        }

        public void setSignStatus(String signStatus) {
            this.signStatus = signStatus;
        }

        public String getBrand() {
            return brand;
        }

        public String getDescription() {
            return description;
        }

        public String getDetail() {
            return detail;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getGuige() {
            return guige;
        }

        public String getKeepDay() {
            return keepDay;
        }

        public String getCollect() {
            return collect;
        }

        public String getLicenseNo() {
            return licenseNo;
        }

        public String getMainPhotoUrl() {
            return mainPhotoUrl;
        }

        public String getMakeInfo() {
            return makeInfo;
        }

        public String getName() {
            return name;
        }

        public String getPriceSingle() {
            return priceSingle;
        }

        public String getProductAddr() {
            return productAddr;
        }

        public String getProviderName() {
            return providerName;
        }

        public String getRebackRate() {
            return rebackRate;
        }

        public String getSellMin() {
            return sellMin;
        }

        public String getSelledCount() {
            return selledCount;
        }

        public String getShoppingNum() {
            return shoppingNum;
        }

        public String getStoreWay() {
            return storeWay;
        }

        public String getTimecycle() {
            return timecycle;
        }

        public String getTimecycleId() {
            return timecycleId;
        }

        public String getUnit() {
            return unit;
        }

        public List<String> getOtherPhotosUrl() {
            return otherPhotosUrl;
        }
    }

    /**
     * Not static, so each CommentEntity needs an enclosing GoodsDetail. Outside the class it is
     * created as outer.new CommentEntity(), and a bare new CommentEntity() without an outer
     * instance does not compile. Each instance also keeps a reference to that outer object.
     */
    public class CommentEntity {
        /**
         * A boxed Long, so it can be null; unboxing a null value into a long throws
         * NullPointerException.
         */
        private Long commentTime;
        private String companyName;
        /**
         * grade is stored as text; this class imposes no range or format on it.
         */
        private String grade;
        private String content;
        private String goodsId;
        private String goodsName;
        /**
         * headUrl is kept as given; nothing checks that it is a well-formed URL.
         */
        private String headUrl;

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public Long getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(Long commentTime) {
            this.commentTime = commentTime;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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
    }
}
