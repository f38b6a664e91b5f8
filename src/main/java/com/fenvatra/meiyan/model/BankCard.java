/*
 * Parcelable holder for one bank card's four string fields: bank name, opening branch, account
 * holder and card number. Unlike the response models, the card itself is Parcelable and has a
 * public constructor, so it can be built in code and passed through an Intent or Bundle directly.
 * writeToParcel and the Parcel constructor handle the fields in the same order.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

/*银行卡model*/
public class BankCard implements Parcelable {

    /**
     * Android uses this static CREATOR to rebuild a card from a Parcel.
     */
    public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel in) {
            return new BankCard(in);
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };

    private String bankName;
    private String bankOpenName;
    private String bankAccountName;
    private String bankAccountCard;

    /**
     * Arguments take the same order as the Parcel order: bankName, bankOpenName, bankAccountName,
     * bankAccountCard.
     */
    public BankCard(String bankName, String bankOpenName, String bankAccountName, String bankAccountCard) {
        this.bankName = bankName;
        this.bankOpenName = bankOpenName;
        this.bankAccountName = bankAccountName;
        this.bankAccountCard = bankAccountCard;
    }

    /**
     * Reads must follow writeToParcel's order exactly, or the values end up in the wrong fields.
     */
    protected BankCard(Parcel in) {
        bankName = in.readString();
        bankOpenName = in.readString();
        bankAccountName = in.readString();
        bankAccountCard = in.readString();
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

    public String getBankAccountName() {
        return bankAccountName;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public String getBankAccountCard() {
        return bankAccountCard;
    }

    public void setBankAccountCard(String bankAccountCard) {
        this.bankAccountCard = bankAccountCard;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor when fields are added.
        dest.writeString(bankName);
        dest.writeString(bankOpenName);
        dest.writeString(bankAccountName);
        dest.writeString(bankAccountCard);
    }
}
