/*
 * One ordered goods line, passed around as a Parcelable: display data, quantity and money fields
 * as text, and optional groups for provider, self-send, status and secondary quantity. The five
 * public constructors all chain to the ten-argument one, and each adds one optional group, so
 * fields outside the chosen group keep their defaults of null, 0 or 0.0. No constructor sets
 * guige; only setGuige or the Parcel does. All eighteen fields cross a Parcel in one fixed order
 * that the Parcel constructor and writeToParcel share.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

/*下单商品model*/
public class Goods implements Parcelable {

    /**
     * Used by the platform to rebuild a Goods from a Parcel and to allocate typed arrays.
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

    private String img;
    private String name;
    private String description;
    /**
     * Price, quantity and money amounts are stored as strings. This class never parses or adds
     * them, so callers must convert them before any arithmetic.
     */
    private String price;
    private String num;
    private String unit;
    private String paidMoney;
    private String copeMoney;
    private String goodsId;
    private String rebackRate;
    private String providerId;
    /**
     * Primitive int, so it is 0 both when unset and when set to 0.
     */
    private int sendSelf;
    private String guige;
    private String providerName;
    private String orderStatus;
    /**
     * secNum and receiveNum are doubles and stay 0.0 when the chosen constructor does not set
     * them.
     */
    private double secNum;
    private String secUnit;
    private double receiveNum;

    /**
     * The base constructor that every other public one delegates to. It leaves providerId,
     * sendSelf, guige, providerName, orderStatus, secNum, secUnit and receiveNum at their
     * defaults.
     */
    public Goods(String img, String name, String description, String price, String num, String unit,
            String paidMoney, String copeMoney, String goodsId, String rebackRate) {
        this.img = img;
        this.name = name;
        this.description = description;
        this.price = price;
        this.num = num;
        this.unit = unit;
        this.paidMoney = paidMoney;
        this.copeMoney = copeMoney;
        this.goodsId = goodsId;
        this.rebackRate = rebackRate;
    }

    /**
     * Differs from the sendSelf overload only in the type of the eleventh parameter: a String or
     * null argument selects this one, while an int such as 1 selects the other.
     */
    public Goods(String img, String name, String description, String price, String num, String unit,
            String paidMoney, String copeMoney, String goodsId, String rebackRate, String providerId) {
        this(img, name, description, price, num, unit, paidMoney, copeMoney, goodsId, rebackRate);
        this.providerId = providerId;
    }

    /**
     * With this overload providerId stays null, so construction alone cannot give a Goods both
     * providerId and sendSelf.
     */
    public Goods(String img, String name, String description, String price, String num, String unit,
            String paidMoney, String copeMoney, String goodsId, String rebackRate, int sendSelf) {
        this(img, name, description, price, num, unit, paidMoney, copeMoney, goodsId, rebackRate);
        this.sendSelf = sendSelf;
    }

    /**
     * Twelve-argument form that adds providerName and orderStatus; providerId and sendSelf stay
     * unset.
     */
    public Goods(String img, String name, String description, String price, String num, String unit,
            String paidMoney, String copeMoney, String goodsId, String rebackRate, String providerName,
            String orderStatus) {
        this(img, name, description, price, num, unit, paidMoney, copeMoney, goodsId, rebackRate);
        this.providerName = providerName;
        this.orderStatus = orderStatus;
    }

    /**
     * Adds the secondary quantity group. secNum and receiveNum are doubles, so passing 2 and 1.5
     * stores 2.0 and 1.5.
     */
    public Goods(String img, String name, String description, String price, String num, String unit,
            String paidMoney, String copeMoney, String goodsId, String rebackRate, double secNum,
            String secUnit, double receiveNum) {
        this(img, name, description, price, num, unit, paidMoney, copeMoney, goodsId, rebackRate);
        this.secNum = secNum;
        this.secUnit = secUnit;
        this.receiveNum = receiveNum;
    }

    /**
     * Reads the eighteen values in exactly the order writeToParcel writes them, including the int
     * in twelfth position and the doubles in sixteenth and eighteenth. Any mismatch in order or
     * type shifts every later field.
     */
    protected Goods(Parcel in) {
        img = in.readString();
        name = in.readString();
        description = in.readString();
        price = in.readString();
        num = in.readString();
        unit = in.readString();
        paidMoney = in.readString();
        copeMoney = in.readString();
        goodsId = in.readString();
        rebackRate = in.readString();
        providerId = in.readString();
        sendSelf = in.readInt();
        guige = in.readString();
        providerName = in.readString();
        orderStatus = in.readString();
        secNum = in.readDouble();
        secUnit = in.readString();
        receiveNum = in.readDouble();
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPaidMoney() {
        return paidMoney;
    }

    public void setPaidMoney(String paidMoney) {
        this.paidMoney = paidMoney;
    }

    public String getCopeMoney() {
        return copeMoney;
    }

    public void setCopeMoney(String copeMoney) {
        this.copeMoney = copeMoney;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getRebackRate() {
        return rebackRate;
    }

    public void setRebackRate(String rebackRate) {
        this.rebackRate = rebackRate;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public int getSendSelf() {
        return sendSelf;
    }

    public void setSendSelf(int sendSelf) {
        this.sendSelf = sendSelf;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getSecNum() {
        return secNum;
    }

    public void setSecNum(double secNum) {
        this.secNum = secNum;
    }

    public String getSecUnit() {
        return secUnit;
    }

    public void setSecUnit(String secUnit) {
        this.secUnit = secUnit;
    }

    public double getReceiveNum() {
        return receiveNum;
    }

    public void setReceiveNum(double receiveNum) {
        this.receiveNum = receiveNum;
    }

    @Override
    public int describeContents() {
        // Zero says no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. A new field must be appended here and read at the same
        // point in the Parcel constructor.
        dest.writeString(img);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(num);
        dest.writeString(unit);
        dest.writeString(paidMoney);
        dest.writeString(copeMoney);
        dest.writeString(goodsId);
        dest.writeString(rebackRate);
        dest.writeString(providerId);
        dest.writeInt(sendSelf);
        dest.writeString(guige);
        dest.writeString(providerName);
        dest.writeString(orderStatus);
        dest.writeDouble(secNum);
        dest.writeString(secUnit);
        dest.writeDouble(receiveNum);
    }
}
