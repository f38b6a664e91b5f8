/*
 * Holds a code, a message and a list of order entries. Each entry is a flat set of attributes
 * stored mostly as strings, with thirdOrderCount the only int, and no method derives one value
 * from another. Getters return exactly what setters stored, and the list from getOrderList is the
 * live list held here, or null if none was set.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

public class Order {

    /**
     * 0 until set; res_msg likewise stays null, and neither is checked against the list.
     */
    private int res_code;
    private String res_msg;
    /**
     * Setting a new list replaces the reference; the old list is not copied or merged.
     */
    private List<OrderListEntity> orderList;

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    public void setOrderList(List<OrderListEntity> orderList) {
        this.orderList = orderList;
    }

    public int getRes_code() {
        return res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public List<OrderListEntity> getOrderList() {
        return orderList;
    }

    /**
     * Static nested, so entries can be created on their own; the implicit constructor leaves every
     * string null and thirdOrderCount at 0.
     */
    public static class OrderListEntity {

        /**
         * Money amounts such as copeMoney and periodMoney are strings, so totals or comparisons
         * need parsing by the caller, which fails on null or non-numeric text.
         */
        private String copeMoney;
        private String countGood;
        private String goodsId;
        /**
         * nextPaidTime and orderTime are strings too, with no date format enforced here.
         */
        private String nextPaidTime;
        /**
         * noPaidPeriod, paidPeriod and orderPeriods are stored independently; nothing keeps them
         * consistent with each other, so a caller that relies on a relation between them must
         * check it.
         */
        private String noPaidPeriod;
        private String orderId;
        private String orderNo;
        private String orderPeriods;
        /**
         * orderPhoto is kept as given; nothing checks what it points to.
         */
        private String orderPhoto;
        /**
         * orderStatus, orderType, periodStatus and payMethod are free text here; the class defines
         * no allowed values.
         */
        private String orderStatus;
        private String orderTime;
        private String orderType;
        private String paidPeriod;
        private String periodMoney;
        private String periodStatus;
        private String payMethod;
        /**
         * The only primitive field, so it reads 0 rather than null when never set.
         */
        private int thirdOrderCount;
        private String stalls;
        private String guige;

        public String getGuige() {
            return guige;
        }

        public void setGuige(String guige) {
            this.guige = guige;
        }

        public String getStalls() {
            return stalls;
        }

        public void setStalls(String stalls) {
            this.stalls = stalls;
        }

        public int getThirdOrderCount() {
            return thirdOrderCount;
        }

        public void setThirdOrderCount(int thirdOrderCount) {
            this.thirdOrderCount = thirdOrderCount;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public void setCopeMoney(String copeMoney) {
            this.copeMoney = copeMoney;
        }

        public void setCountGood(String countGood) {
            this.countGood = countGood;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setNextPaidTime(String nextPaidTime) {
            this.nextPaidTime = nextPaidTime;
        }

        public void setNoPaidPeriod(String noPaidPeriod) {
            this.noPaidPeriod = noPaidPeriod;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setOrderPeriods(String orderPeriods) {
            this.orderPeriods = orderPeriods;
        }

        public void setOrderPhoto(String orderPhoto) {
            this.orderPhoto = orderPhoto;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setPaidPeriod(String paidPeriod) {
            this.paidPeriod = paidPeriod;
        }

        public void setPeriodMoney(String periodMoney) {
            this.periodMoney = periodMoney;
        }

        public void setPeriodStatus(String periodStatus) {
            this.periodStatus = periodStatus;
        }

        public String getCopeMoney() {
            return copeMoney;
        }

        public String getCountGood() {
            return countGood;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getNextPaidTime() {
            return nextPaidTime;
        }

        public String getNoPaidPeriod() {
            return noPaidPeriod;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getOrderPeriods() {
            return orderPeriods;
        }

        public String getOrderPhoto() {
            return orderPhoto;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getPaidPeriod() {
            return paidPeriod;
        }

        public String getPeriodMoney() {
            return periodMoney;
        }

        public String getPeriodStatus() {
            return periodStatus;
        }
    }
}
