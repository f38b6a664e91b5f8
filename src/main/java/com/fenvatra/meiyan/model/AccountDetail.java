/*
 * Plain data holder for an account detail response: a res_code plus a list of users. Each nested
 * UserListEntity has only string fields with matching getters and setters and no other logic.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*账号详情model*/
public class AccountDetail {

    /**
     * Status code of the response; the code that reads it decides how each value is handled.
     */
    private int res_code;
    /**
     * May be null if the response carried no list; callers should check before iterating.
     */
    private List<UserListEntity> userList;

    public int getRes_code() {
        return res_code;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public List<UserListEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserListEntity> userList) {
        this.userList = userList;
    }

    /**
     * Unlike the AccountInfo entries, this one is not Parcelable, so it cannot be put into an
     * Intent or Bundle directly.
     */
    public static class UserListEntity {

        private String userName;
        private String userGender;
        private String userPhone;
        private String companyName;
        private String shopName;
        /**
         * Kept as a string, like every other field here, so no numeric conversion happens on read.
         */
        private String parentId;
        private String userRole;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserGender() {
            return userGender;
        }

        public void setUserGender(String userGender) {
            this.userGender = userGender;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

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

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getUserRole() {
            return userRole;
        }

        public void setUserRole(String userRole) {
            this.userRole = userRole;
        }
    }
}
