/*
 * Holds a login response: result code and message, a token and cid, the user's profile, and a
 * separate payee record. The profile groups personal, company, shop, storage and bank values, all
 * as text. Every field is filled only through setters and read back unchanged, with no parsing,
 * validation or defaults. The two nested entities are independent objects, so the payee record is
 * kept apart from the profile's own bank fields.
 */
package com.fenvatra.meiyan.model;

/*登录用户model*/
public class User {

    /**
     * Reads 0 when unset; callers cannot tell that apart from a real 0 code.
     */
    private int res_code;
    private String res_msg;
    /**
     * Held as given; nothing here checks expiry or format, and it is null until set.
     */
    private String token;
    private String cid;
    /**
     * Null until set, so profile fields must be reached through a null check on this reference.
     */
    private UserInfoEntity userInfo;
    /**
     * Kept apart from userInfo; its name and phone can differ from the profile's own userName and
     * userPhone.
     */
    private CollMoneyUserInfoEntity collMoneyUserInfo;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    public CollMoneyUserInfoEntity getCollMoneyUserInfo() {
        return collMoneyUserInfo;
    }

    public void setCollMoneyUserInfo(CollMoneyUserInfoEntity collMoneyUserInfo) {
        this.collMoneyUserInfo = collMoneyUserInfo;
    }

    public static class UserInfoEntity {

        private String userName;
        private String userPhone;
        private String gender;
        private String headUrl;
        /**
         * Role and serial number are text; any role check is a string comparison made elsewhere.
         */
        private String roleCode;
        private String serialNo;
        private String parentId;
        /**
         * Stored as text like vipMark, bigCompanyMark and orderShopSelf, so their values are
         * compared as strings; null is also possible.
         */
        private String isMain;
        private String vipMark;
        private String companyId;
        private String companyName;
        /**
         * Company province, city, address and phone form one group. The shop fields below form a
         * parallel group, set independently.
         */
        private String companyProvince;
        private String companyCity;
        private String companyAddress;
        private String companyPhone;
        private String shopId;
        private String shopName;
        /**
         * Shop location fields, separate from the company ones. Each has its own setter, so the
         * two groups can hold different places.
         */
        private String shopProvince;
        private String shopCity;
        private String shopPhone;
        private String shopAddress;
        /**
         * Held only as an id here; storage names and contacts are not part of this entity.
         */
        private String storageId;
        /**
         * A plain String field with ordinary getter and setter; this class applies no hashing or
         * masking to it.
         */
        private String walletPwd;
        /**
         * Bank name, branch, card and account name are four separate strings. None is checked
         * against the others here.
         */
        private String bankName;
        private String bankOpenName;
        private String bankAccountCard;
        private String bankAccountName;
        private String bigCompanyMark;
        private String orderShopSelf;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getRoleCode() {
            return roleCode;
        }

        public void setRoleCode(String roleCode) {
            this.roleCode = roleCode;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getIsMain() {
            return isMain;
        }

        public void setIsMain(String isMain) {
            this.isMain = isMain;
        }

        public String getVipMark() {
            return vipMark;
        }

        public void setVipMark(String vipMark) {
            this.vipMark = vipMark;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCompanyProvince() {
            return companyProvince;
        }

        public void setCompanyProvince(String companyProvince) {
            this.companyProvince = companyProvince;
        }

        public String getCompanyCity() {
            return companyCity;
        }

        public void setCompanyCity(String companyCity) {
            this.companyCity = companyCity;
        }

        public String getCompanyAddress() {
            return companyAddress;
        }

        public void setCompanyAddress(String companyAddress) {
            this.companyAddress = companyAddress;
        }

        public String getCompanyPhone() {
            return companyPhone;
        }

        public void setCompanyPhone(String companyPhone) {
            this.companyPhone = companyPhone;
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

        public String getShopProvince() {
            return shopProvince;
        }

        public void setShopProvince(String shopProvince) {
            this.shopProvince = shopProvince;
        }

        public String getShopCity() {
            return shopCity;
        }

        public void setShopCity(String shopCity) {
            this.shopCity = shopCity;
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

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        public String getWalletPwd() {
            return walletPwd;
        }

        public void setWalletPwd(String walletPwd) {
            this.walletPwd = walletPwd;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankOpenName() {
            return bankOpenName;
        }

        public void setBankOpenName(String bankOpenName) {
            this.bankOpenName = bankOpenName;
        }

        public String getBankAccountCard() {
            return bankAccountCard;
        }

        public void setBankAccountCard(String bankAccountCard) {
            this.bankAccountCard = bankAccountCard;
        }

        public String getBankAccountName() {
            return bankAccountName;
        }

        public void setBankAccountName(String bankAccountName) {
            this.bankAccountName = bankAccountName;
        }

        public String getBigCompanyMark() {
            return bigCompanyMark;
        }

        public void setBigCompanyMark(String bigCompanyMark) {
            this.bigCompanyMark = bigCompanyMark;
        }

        public String getOrderShopSelf() {
            return orderShopSelf;
        }

        public void setOrderShopSelf(String orderShopSelf) {
            this.orderShopSelf = orderShopSelf;
        }
    }

    /*收款人*/
    public static class CollMoneyUserInfoEntity {

        /**
         * The payee id is text and unrelated to any id in the profile; nothing here links the two
         * records.
         */
        private String id;
        private String userName;
        private String userPhone;
        /**
         * Kept as text with no format check in this class.
         */
        private String identityCard;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getIdentityCard() {
            return identityCard;
        }

        public void setIdentityCard(String identityCard) {
            this.identityCard = identityCard;
        }
    }
}
