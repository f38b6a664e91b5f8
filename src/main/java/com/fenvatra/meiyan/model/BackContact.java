/*
 * Data holder for the response that lists contacts to receive cash back: res_code, res_msg and a
 * list of users. Each UserListEntity implements Parcelable with three strings (userId, userName,
 * shopName), written and read in that same order so one contact can be passed between screens.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*返现联系人model*/
public class BackContact {

    private int res_code;
    private String res_msg;
    /**
     * May be null when the response had no contacts.
     */
    private List<UserListEntity> userList;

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

    public List<UserListEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserListEntity> userList) {
        this.userList = userList;
    }

    public static class UserListEntity implements Parcelable {

        /**
         * Android looks up this static CREATOR to rebuild a contact from a Parcel.
         */
        public static final Creator<UserListEntity> CREATOR = new Creator<UserListEntity>() {
            @Override
            public UserListEntity createFromParcel(Parcel in) {
                return new UserListEntity(in);
            }

            @Override
            public UserListEntity[] newArray(int size) {
                return new UserListEntity[size];
            }
        };

        private String userId;
        private String userName;
        private String shopName;

        /**
         * The only constructor takes a Parcel; its read order must match writeToParcel.
         */
        protected UserListEntity(Parcel in) {
            userId = in.readString();
            userName = in.readString();
            shopName = in.readString();
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any field added later has to be written here and read in the Parcel constructor at
            // the same position.
            dest.writeString(userId);
            dest.writeString(userName);
            dest.writeString(shopName);
        }
    }
}
