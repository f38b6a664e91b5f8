/*
 * Data holder for the shipping address list response: res_code, res_msg and a list of addresses.
 * Each AddressListEntity implements Parcelable, so one address can be handed to another screen
 * through an Intent, but the outer Address cannot. The eight string fields are written in
 * writeToParcel and read back in the Parcel constructor in the same fixed order; changing one side
 * without the other moves values into the wrong fields.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*收货地址model*/
public class Address {

    private int res_code;
    private String res_msg;
    /**
     * May be null when the response had no addresses; callers should check before use.
     */
    private List<AddressListEntity> addressList;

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

    public List<AddressListEntity> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressListEntity> addressList) {
        this.addressList = addressList;
    }

    public static class AddressListEntity implements Parcelable {

        /**
         * Android looks up this static CREATOR to rebuild an address from a Parcel; newArray only
         * allocates an empty array of the given size.
         */
        public static final Creator<AddressListEntity> CREATOR = new Creator<AddressListEntity>() {
            @Override
            public AddressListEntity createFromParcel(Parcel in) {
                return new AddressListEntity(in);
            }

            @Override
            public AddressListEntity[] newArray(int size) {
                return new AddressListEntity[size];
            }
        };

        private String id;
        /**
         * Stored as a string, not a boolean, so callers compare it as text.
         */
        private String isDefault;
        private String receiverName;
        private String receiverPhone;
        /**
         * Province, city and county are separate fields next to the street-level receiverAddress,
         * so a full address is assembled by the caller.
         */
        private String receiverProvince;
        private String receiverCity;
        private String receiverCounty;
        private String receiverAddress;

        /**
         * The only constructor takes a Parcel, so addresses are rebuilt through CREATOR rather
         * than made with new in other packages. Read order: id, isDefault, receiverName,
         * receiverPhone, receiverProvince, receiverCity, receiverCounty, receiverAddress.
         */
        protected AddressListEntity(Parcel in) {
            id = in.readString();
            isDefault = in.readString();
            receiverName = in.readString();
            receiverPhone = in.readString();
            receiverProvince = in.readString();
            receiverCity = in.readString();
            receiverCounty = in.readString();
            receiverAddress = in.readString();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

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

        @Override
        public int describeContents() {
            // Returns 0 because only strings are written, with no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the reads in the Parcel constructor.
            dest.writeString(id);
            dest.writeString(isDefault);
            dest.writeString(receiverName);
            dest.writeString(receiverPhone);
            dest.writeString(receiverProvince);
            dest.writeString(receiverCity);
            dest.writeString(receiverCounty);
            dest.writeString(receiverAddress);
        }
    }
}
