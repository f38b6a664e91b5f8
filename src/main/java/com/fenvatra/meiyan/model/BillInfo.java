/*
 * Holds an integer code, a message and a list of invoice entries. Each entry is seven nullable
 * strings that can be passed through an Android Parcel. BillInfo itself has no Parcelable support,
 * so only single entries, or collections of them, can be parceled. No field is validated or given
 * a default beyond Java's null and zero.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BillInfo {

    /**
     * Stays null until setInvoiceList is called; getInvoiceList hands back this same reference, so
     * changes made through it affect this object.
     */
    private List<InvoiceListEntity> invoiceList;

    /**
     * Stays 0 until set; nothing here gives a particular code any meaning.
     */
    private int res_code;
    private String res_msg;

    public void setRes_code(int res_code) {
        this.res_code = res_code;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }

    public void setInvoiceList(List<InvoiceListEntity> invoiceList) {
        this.invoiceList = invoiceList;
    }

    public int getRes_code() {
        return res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public List<InvoiceListEntity> getInvoiceList() {
        return invoiceList;
    }

    public static class InvoiceListEntity implements Parcelable {
        private String invoiceAddress;
        private String invoiceId;
        private String invoiceMobile;
        private String invoiceName;
        private String invoicePerson;
        private String invoiceType;
        /**
         * Kept as a String, not a boolean; this class attaches no meaning to its values.
         */
        private String isDefault;

        /**
         * The only declared constructor, so entries have no no-argument constructor. It reads the
         * seven strings in exactly the order writeToParcel writes them; a Parcel carries no field
         * names, so reordering one side without the other shifts every value into the wrong field.
         */
        protected InvoiceListEntity(Parcel in) {
            invoiceAddress = in.readString();
            invoiceId = in.readString();
            invoiceMobile = in.readString();
            invoiceName = in.readString();
            invoicePerson = in.readString();
            invoiceType = in.readString();
            isDefault = in.readString();
        }

        /**
         * Android finds this public static final field by the name CREATOR to rebuild entries from
         * a Parcel; newArray returns an array whose slots are all null.
         */
        public static final Creator<InvoiceListEntity> CREATOR = new Creator<InvoiceListEntity>() {
            @Override
            public InvoiceListEntity createFromParcel(Parcel in) {
                return new InvoiceListEntity(in);
            }

            @Override
            public InvoiceListEntity[] newArray(int size) {
                return new InvoiceListEntity[size];
            }
        };

        public String getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public void setInvoiceAddress(String invoiceAddress) {
            this.invoiceAddress = invoiceAddress;
        }

        public void setInvoiceId(String invoiceId) {
            this.invoiceId = invoiceId;
        }

        public void setInvoiceMobile(String invoiceMobile) {
            this.invoiceMobile = invoiceMobile;
        }

        public void setInvoiceName(String invoiceName) {
            this.invoiceName = invoiceName;
        }

        public void setInvoicePerson(String invoicePerson) {
            this.invoicePerson = invoicePerson;
        }

        public void setInvoiceType(String invoiceType) {
            this.invoiceType = invoiceType;
        }

        public String getInvoiceAddress() {
            return invoiceAddress;
        }

        public String getInvoiceId() {
            return invoiceId;
        }

        public String getInvoiceMobile() {
            return invoiceMobile;
        }

        public String getInvoiceName() {
            return invoiceName;
        }

        public String getInvoicePerson() {
            return invoicePerson;
        }

        public String getInvoiceType() {
            return invoiceType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(invoiceAddress);
            parcel.writeString(invoiceId);
            parcel.writeString(invoiceMobile);
            parcel.writeString(invoiceName);
            parcel.writeString(invoicePerson);
            parcel.writeString(invoiceType);
            parcel.writeString(isDefault);
        }
    }
}
