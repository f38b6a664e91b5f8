/*
 * Data holder for an account list response with res_code, res_msg and a list of entries. Only the
 * entries implement Parcelable, so single accounts can be passed between screens through an Intent
 * or Bundle while the outer wrapper cannot. writeToParcel and the Parcel constructor must handle
 * the seven strings in the same order, or fields will arrive shifted into the wrong slots.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*账号管理列表model*/
public class AccountInfo {

    private int res_code;
    private String res_msg;
    /**
     * May be null when the response had no list.
     */
    private List<AccountListEntity> accountList;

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

    public List<AccountListEntity> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<AccountListEntity> accountList) {
        this.accountList = accountList;
    }

    public static class AccountListEntity implements Parcelable {

        /**
         * Android finds this static CREATOR field to rebuild entries from a Parcel; newArray only
         * allocates an empty array.
         */
        public static final Creator<AccountListEntity> CREATOR = new Creator<AccountListEntity>() {
            @Override
            public AccountListEntity createFromParcel(Parcel in) {
                return new AccountListEntity(in);
            }

            @Override
            public AccountListEntity[] newArray(int size) {
                return new AccountListEntity[size];
            }
        };

        private String id;
        private String userName;
        private String gender;
        private String userPhone;
        private String shopName;
        private String parentId;
        private String userRole;

        /**
         * The only constructor takes a Parcel, so new entries come from CREATOR rather than from
         * calls to new in other packages. Reads follow writeToParcel's order: id, userName,
         * gender, userPhone, shopName, parentId, userRole.
         */
        protected AccountListEntity(Parcel in) {
            id = in.readString();
            userName = in.readString();
            gender = in.readString();
            userPhone = in.readString();
            shopName = in.readString();
            parentId = in.readString();
            userRole = in.readString();
        }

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

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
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

        @Override
        public int describeContents() {
            // Returns 0 because the entry holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any field added later must be written here and read in the Parcel constructor at the
            // same position.
            dest.writeString(id);
            dest.writeString(userName);
            dest.writeString(gender);
            dest.writeString(userPhone);
            dest.writeString(shopName);
            dest.writeString(parentId);
            dest.writeString(userRole);
        }
    }
}
