/*
 * Bundles a result code and message, three money amounts kept as strings, and three nested records
 * for shop, storage and contact data, all passable through an Android Parcel. writeToParcel writes
 * the scalar values and then each nested record with writeParcelable. writeParcelable records the
 * record's class name and then calls that record's own writeToParcel. The Parcel constructor reads
 * the scalar values back and resolves each nested record with readParcelable, using that record's
 * class loader. Each nested class repeats the same pattern: a CREATOR, a Parcel constructor and a
 * writeToParcel that must agree value for value.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoragePick implements Parcelable {


    /**
     * The money amounts are Strings, and this class does no arithmetic on them. Callers must parse
     * a value such as "12.50" before adding freight to a total.
     */
    private String freight;
    private String havePayMoney;
    private String totalMoney;

    public String getHavePayMoney() {
        return havePayMoney;
    }

    public void setHavePayMoney(String havePayMoney) {
        this.havePayMoney = havePayMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * These three nested objects are included in this class's parcel after the scalar fields.
     */
    private ShopInfoEntity shopInfo;
    private StorageInfoEntity storageInfo;
    private TakeInfoEntity takeInfo;


    /**
     * Declared after the nested records, but parceled between freight and havePayMoney. The parcel
     * order, not the declaration order, is what both methods must share.
     */
    private int res_code;
    private String res_msg;

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    public void setShopInfo(ShopInfoEntity shopInfo) {
        this.shopInfo = shopInfo;
    }

    public void setStorageInfo(StorageInfoEntity storageInfo) {
        this.storageInfo = storageInfo;
    }

    public void setTakeInfo(TakeInfoEntity takeInfo) {
        this.takeInfo = takeInfo;
    }


    public String getFreight() {
        return freight;
    }

    public int getRes_code() {
        return res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public ShopInfoEntity getShopInfo() {
        return shopInfo;
    }

    public StorageInfoEntity getStorageInfo() {
        return storageInfo;
    }

    public TakeInfoEntity getTakeInfo() {
        return takeInfo;
    }

    /**
     * Fields are restored in the same order writeToParcel emits them:
     * freight, res_code, res_msg, havePayMoney, totalMoney, shopInfo, storageInfo, takeInfo.
     */
    protected StoragePick(Parcel in) {
        freight = in.readString();
        res_code = in.readInt();
        res_msg = in.readString();
        havePayMoney = in.readString();
        totalMoney = in.readString();
        // readParcelable reads the class name that writeParcelable stored and resolves it with the
        // given class loader before calling that class's CREATOR. A nested record written as null
        // comes back as null.
        shopInfo = in.readParcelable(ShopInfoEntity.class.getClassLoader());
        storageInfo = in.readParcelable(StorageInfoEntity.class.getClassLoader());
        takeInfo = in.readParcelable(TakeInfoEntity.class.getClassLoader());
    }

    /**
     * Used to rebuild a StoragePick. The nested records are rebuilt by their own CREATOR fields,
     * reached through readParcelable.
     */
    public static final Creator<StoragePick> CREATOR = new Creator<StoragePick>() {
        @Override
        public StoragePick createFromParcel(Parcel in) {
            return new StoragePick(in);
        }

        @Override
        public StoragePick[] newArray(int size) {
            return new StoragePick[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the parcel contract for the constructor above. The nested entities are
     * written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(freight);
        dest.writeInt(res_code);
        dest.writeString(res_msg);
        dest.writeString(havePayMoney);
        dest.writeString(totalMoney);
        // Passes the caller's flags on to each nested writeToParcel. A null shopInfo, storageInfo
        // or takeInfo is written as a null marker instead of calling into the record.
        dest.writeParcelable(shopInfo, flags);
        dest.writeParcelable(storageInfo, flags);
        dest.writeParcelable(takeInfo, flags);
    }

    /**
     * Six String values, flattened in declaration order. Because every value has the same type, a
     * mismatch in order between the read and the write raises no error. It silently swaps values;
     * for example, mobile would be read into contacts.
     */
    public static class StorageInfoEntity implements Parcelable {
        private String address;
        private String contacts;
        private String mobile;
        private String name;
        private String shopId;
        private String storageId;

        /**
         * Reads address, contacts, mobile, name, shopId and storageId, mirroring writeToParcel.
         */
        protected StorageInfoEntity(Parcel in) {
            address = in.readString();
            contacts = in.readString();
            mobile = in.readString();
            name = in.readString();
            shopId = in.readString();
            storageId = in.readString();
        }

        /**
         * readParcelable in StoragePick reaches this CREATOR after resolving the class name from
         * the parcel.
         */
        public static final Creator<StorageInfoEntity> CREATOR = new Creator<StorageInfoEntity>() {
            @Override
            public StorageInfoEntity createFromParcel(Parcel in) {
                return new StorageInfoEntity(in);
            }

            @Override
            public StorageInfoEntity[] newArray(int size) {
                return new StorageInfoEntity[size];
            }
        };

        public void setAddress(String address) {
            this.address = address;
        }

        public void setContacts(String contacts) {
            this.contacts = contacts;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        public String getAddress() {
            return address;
        }

        public String getContacts() {
            return contacts;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getShopId() {
            return shopId;
        }

        public String getStorageId() {
            return storageId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added here must be read at the same position in the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeString(contacts);
            dest.writeString(mobile);
            dest.writeString(name);
            dest.writeString(shopId);
            dest.writeString(storageId);
        }
    }

    /**
     * Eight String values. province and city are declared apart from the rest of the fields but
     * are parceled first.
     */
    public static class ShopInfoEntity implements Parcelable {

        /**
         * Reads province, city, address, companyId, companyName, id, phone and shopName, the same
         * sequence writeToParcel emits.
         */
        protected ShopInfoEntity(Parcel in) {
            province = in.readString();
            city = in.readString();
            address = in.readString();
            companyId = in.readString();
            companyName = in.readString();
            id = in.readString();
            phone = in.readString();
            shopName = in.readString();
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        /**
         * readParcelable in StoragePick reaches this CREATOR after resolving the class name from
         * the parcel.
         */
        public static final Creator<ShopInfoEntity> CREATOR = new Creator<ShopInfoEntity>() {
            @Override
            public ShopInfoEntity createFromParcel(Parcel in) {
                return new ShopInfoEntity(in);
            }

            @Override
            public ShopInfoEntity[] newArray(int size) {
                return new ShopInfoEntity[size];
            }
        };

        private String province;
        private String city;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getAddress() {
            return address;
        }

        public String getCompanyId() {
            return companyId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getShopName() {
            return shopName;
        }

        private String address;
        private String companyId;
        private String companyName;
        private String id;
        private String phone;
        private String shopName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(address);
            dest.writeString(companyId);
            dest.writeString(companyName);
            dest.writeString(id);
            dest.writeString(phone);
            dest.writeString(shopName);
        }
    }

    /**
     * Seven String values parceled in declaration order. isDefault is kept as text rather than a
     * boolean, so callers must compare its string value.
     */
    public static class TakeInfoEntity implements Parcelable {


        /**
         * readParcelable in StoragePick reaches this CREATOR after resolving the class name from
         * the parcel.
         */
        public static final Creator<TakeInfoEntity> CREATOR = new Creator<TakeInfoEntity>() {
            @Override
            public TakeInfoEntity createFromParcel(Parcel in) {
                return new TakeInfoEntity(in);
            }

            @Override
            public TakeInfoEntity[] newArray(int size) {
                return new TakeInfoEntity[size];
            }
        };

        public void setContactAddress(String contactAddress) {
            this.contactAddress = contactAddress;
        }

        public void setContactIdCard(String contactIdCard) {
            this.contactIdCard = contactIdCard;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public void setContactPhone(String contactPhone) {
            this.contactPhone = contactPhone;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getContactAddress() {
            return contactAddress;
        }

        public String getContactIdCard() {
            return contactIdCard;
        }

        public String getContactName() {
            return contactName;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public String getId() {
            return id;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public String getShopId() {
            return shopId;
        }

        private String contactAddress;
        private String contactIdCard;
        private String contactName;
        private String contactPhone;
        private String id;
        private String isDefault;
        private String shopId;


        /**
         * Reads contactAddress, contactIdCard, contactName, contactPhone, id, isDefault and
         * shopId, mirroring writeToParcel.
         */
        protected TakeInfoEntity(Parcel in) {
            contactAddress = in.readString();
            contactIdCard = in.readString();
            contactName = in.readString();
            contactPhone = in.readString();
            id = in.readString();
            isDefault = in.readString();
            shopId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(contactAddress);
            dest.writeString(contactIdCard);
            dest.writeString(contactName);
            dest.writeString(contactPhone);
            dest.writeString(id);
            dest.writeString(isDefault);
            dest.writeString(shopId);
        }
    }
}
