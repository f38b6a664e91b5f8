/*
 * Holds an order-detail response: a status code and message, one OrderDetailEntity with the
 * order's own data and its list of GoodsListEntity rows, and one AddressInfoEntity with receiver
 * and shipping data. Every class is a plain field holder. No method validates, converts or copies,
 * so each getter returns whatever was stored, including null for any reference never set. The one
 * conversion is in the GoodsListEntity constructor, which parses sendSelf from text to int.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*订单详情model*/
public class StoOrderDetail {

    /**
     * Stored as given; this class gives no meaning to any code value, and an instance never filled
     * leaves it 0.
     */
    private int res_code;
    private String res_msg;
    /**
     * The two parts are set independently, and either may be null, so readers check before
     * dereferencing.
     */
    private OrderDetailEntity orderDetail;
    private AddressInfoEntity addressInfo;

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

    public OrderDetailEntity getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetailEntity orderDetail) {
        this.orderDetail = orderDetail;
    }

    public AddressInfoEntity getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfoEntity addressInfo) {
        this.addressInfo = addressInfo;
    }

    /**
     * Order-level data. Almost every value, money amounts and period counts included, is kept as
     * String, so callers that compute with them parse them themselves and must handle null or
     * non-numeric text.
     */
    public static class OrderDetailEntity {

        private String id;
        private String orderStatus;
        private String orderTime;
        private String orderType;
        private String orderPeriods;
        /**
         * paidPeriod and periodMoney have getters but no setters in this class, so nothing here
         * assigns them; unless filled by reflective field access they read as null.
         */
        private String paidPeriod;
        private String periodMoney;
        private String serialNo;
        private String payMethod;
        private String payType;
        private String copeMoney;
        /**
         * freight and copeMoney are text like the other amounts; no sum or check relates them
         * here.
         */
        private String freight;
        private String deliveryDate;
        private String timecycleId;
        private String shopId;
        private String shopName;
        private String shopPhone;
        private String shopAddress;
        private String storageName;
        private String storageContacts;
        private String storageMobile;
        private String storageAddress;
        private String contactName;
        private String contactPhone;
        private String contactIdCard;
        private String invoiceName;
        private String guanlianName;
        private String somethingElse;
        /**
         * These are the only numeric fields of the order. A long defaults to 0, so an unset value
         * cannot be told apart from a real 0.
         */
        private long timeEndDate;
        private long orderOverTime;
        /**
         * Null until set; no empty list is created by default.
         */
        private List<GoodsListEntity> goodsList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getOrderPeriods() {
            return orderPeriods;
        }

        public void setOrderPeriods(String orderPeriods) {
            this.orderPeriods = orderPeriods;
        }

        public String getPaidPeriod() {
            return paidPeriod;
        }

        public String getPeriodMoney() {
            return periodMoney;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getCopeMoney() {
            return copeMoney;
        }

        public void setCopeMoney(String copeMoney) {
            this.copeMoney = copeMoney;
        }

        public String getFreight() {
            return freight;
        }

        public void setFreight(String freight) {
            this.freight = freight;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public String getTimecycleId() {
            return timecycleId;
        }

        public void setTimecycleId(String timecycleId) {
            this.timecycleId = timecycleId;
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

        public String getShopPhone() {
            return shopPhone;
        }

        public void setShopPhone(String shopPhone) {
            this.shopPhone = shopPhone;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public void setShopAddress(String shopAddress) {
            this.shopAddress = shopAddress;
        }

        public String getStorageName() {
            return storageName;
        }

        public void setStorageName(String storageName) {
            this.storageName = storageName;
        }

        public String getStorageContacts() {
            return storageContacts;
        }

        public void setStorageContacts(String storageContacts) {
            this.storageContacts = storageContacts;
        }

        public String getStorageMobile() {
            return storageMobile;
        }

        public void setStorageMobile(String storageMobile) {
            this.storageMobile = storageMobile;
        }

        public String getStorageAddress() {
            return storageAddress;
        }

        public void setStorageAddress(String storageAddress) {
            this.storageAddress = storageAddress;
        }

        public String getContactName() {
            return contactName;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        public String getContactIdCard() {
            return contactIdCard;
        }

        public void setContactIdCard(String contactIdCard) {
            this.contactIdCard = contactIdCard;
        }

        public String getInvoiceName() {
            return invoiceName;
        }

        public void setInvoiceName(String invoiceName) {
            this.invoiceName = invoiceName;
        }

        public String getGuanlianName() {
            return guanlianName;
        }

        public void setGuanlianName(String guanlianName) {
            this.guanlianName = guanlianName;
        }

        public String getSomethingElse() {
            return somethingElse;
        }

        public void setSomethingElse(String somethingElse) {
            this.somethingElse = somethingElse;
        }

        public long getTimeEndDate() {
            return timeEndDate;
        }

        public void setTimeEndDate(long timeEndDate) {
            this.timeEndDate = timeEndDate;
        }

        public long getOrderOverTime() {
            return orderOverTime;
        }

        public void setOrderOverTime(long orderOverTime) {
            this.orderOverTime = orderOverTime;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it show up in this
         * object.
         */
        public List<GoodsListEntity> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<GoodsListEntity> goodsList) {
            this.goodsList = goodsList;
        }

        /**
         * One goods line of the order. It declares no no-argument constructor, so an instance can
         * only be built through the fourteen-argument constructor below.
         */
        public static class GoodsListEntity {

            private String id;
            private String goodsName;
            private String goodsNameDesc;
            private String description;
            private String goodsUrl;
            private String goodsUnit;
            /**
             * money and num are kept as text like the order amounts; no total is derived from them
             * here.
             */
            private String money;
            private String num;
            private String sellMin;
            private String guige;
            private String providerId;
            private String providerName;
            /**
             * A per-line status, stored apart from the order-level orderStatus of
             * OrderDetailEntity; nothing here keeps the two in step.
             */
            private String orderStatus;
            /**
             * Held as an int although the constructor receives it as text.
             */
            private int sendSelf;
            /**
             * secNum, secUnit and receiveNum are not constructor arguments; after construction
             * they are 0.0, null and 0.0 until their setters run.
             */
            private double secNum;
            private String secUnit;
            private double receiveNum;
            /**
             * Not set by the constructor, so every new row starts false; setChecked and isChecked
             * are its only access.
             */
            private boolean isChecked;

            /**
             * Arguments come in an order unlike the field order (goodsName first, id fifth,
             * providerId last). Thirteen of them are Strings, so swapped arguments still compile;
             * callers must follow this signature exactly.
             */
            public GoodsListEntity(String goodsName, String description, String goodsUnit, String goodsUrl, String id,
                    String money, String num, String guige, String sellMin, String orderStatus,
                    String providerName, String goodsNameDesc, String sendSelf, String providerId) {
                this.goodsName = goodsName;
                this.description = description;
                this.goodsUnit = goodsUnit;
                this.goodsUrl = goodsUrl;
                this.id = id;
                this.money = money;
                this.num = num;
                this.guige = guige;
                this.sellMin = sellMin;
                this.orderStatus = orderStatus;
                this.providerName = providerName;
                this.goodsNameDesc = goodsNameDesc;
                // Integer.parseInt throws NumberFormatException for null, empty or non-integer
                // text, so one bad value aborts building the row. For example "1" becomes 1, while
                // "1.0" throws.
                this.sendSelf = Integer.parseInt(sendSelf);
                this.providerId = providerId;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getGoodsNameDesc() {
                return goodsNameDesc;
            }

            public void setGoodsNameDesc(String goodsNameDesc) {
                this.goodsNameDesc = goodsNameDesc;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getGoodsUrl() {
                return goodsUrl;
            }

            public void setGoodsUrl(String goodsUrl) {
                this.goodsUrl = goodsUrl;
            }

            public String getGoodsUnit() {
                return goodsUnit;
            }

            public void setGoodsUnit(String goodsUnit) {
                this.goodsUnit = goodsUnit;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getSellMin() {
                return sellMin;
            }

            public void setSellMin(String sellMin) {
                this.sellMin = sellMin;
            }

            public String getGuige() {
                return guige;
            }

            public void setGuige(String guige) {
                this.guige = guige;
            }

            public String getProviderId() {
                return providerId;
            }

            public void setProviderId(String providerId) {
                this.providerId = providerId;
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

            /**
             * Returns the parsed int, not the text originally passed to the constructor.
             */
            public int getSendSelf() {
                return sendSelf;
            }

            public void setSendSelf(int sendSelf) {
                this.sendSelf = sendSelf;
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

            /**
             * Boolean accessor named isChecked, paired with setChecked, instead of a get prefix.
             */
            public boolean isChecked() {
                return isChecked;
            }

            public void setChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }
        }
    }

    /**
     * Receiver and shipping data of the order. The six receiver fields carry the same names that
     * AddReceiverActivity sends as body parameters, receiverName through receiverAddress.
     */
    public static class AddressInfoEntity {

        private String receiverName;
        private String receiverPhone;
        private String receiverProvince;
        private String receiverCity;
        private String receiverCounty;
        private String receiverAddress;
        /**
         * sendStatus, expressName and expressNum are kept as plain text; this class does not
         * interpret sendStatus or relate it to the express fields.
         */
        private String sendStatus;
        private String expressName;
        private String expressNum;

        public String getReceiverName() {
            return receiverName;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public String getReceiverPhone() {
            return receiverPhone;
        }

        public void setReceiverPhone(String receiverPhone) {
            this.receiverPhone = receiverPhone;
        }

        public String getReceiverProvince() {
            return receiverProvince;
        }

        public void setReceiverProvince(String receiverProvince) {
            this.receiverProvince = receiverProvince;
        }

        public String getReceiverCity() {
            return receiverCity;
        }

        public void setReceiverCity(String receiverCity) {
            this.receiverCity = receiverCity;
        }

        public String getReceiverCounty() {
            return receiverCounty;
        }

        public void setReceiverCounty(String receiverCounty) {
            this.receiverCounty = receiverCounty;
        }

        public String getReceiverAddress() {
            return receiverAddress;
        }

        public void setReceiverAddress(String receiverAddress) {
            this.receiverAddress = receiverAddress;
        }

        public String getSendStatus() {
            return sendStatus;
        }

        public void setSendStatus(String sendStatus) {
            this.sendStatus = sendStatus;
        }

        public String getExpressName() {
            return expressName;
        }

        public void setExpressName(String expressName) {
            this.expressName = expressName;
        }

        /**
         * Returned as stored; null when the response carried no value.
         */
        public String getExpressNum() {
            return expressNum;
        }

        public void setExpressNum(String expressNum) {
            this.expressNum = expressNum;
        }
    }
}
