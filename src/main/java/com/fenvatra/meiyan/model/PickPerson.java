/*
 * Holds res_code, res_msg and a list of TakeGoodsInfoEntity records, each made of eight strings
 * such as contact name, phone, address, ID card and shopId. Both the outer class and the entity
 * implement Parcelable, so they can be passed through an Android Parcel. Each CREATOR rebuilds an
 * object through its protected Parcel constructor, and that constructor reads values in the same
 * order that writeToParcel writes them. The getters and setters only store and return references,
 * with no checks.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*提货人信息model*/
public class PickPerson implements Parcelable {
	/**
	 * Android finds this static field by name when it rebuilds the object from a Parcel. newArray
	 * returns an array of the requested size with every slot null.
	 */
	public static final Creator<PickPerson> CREATOR = new Creator<PickPerson>() {
		@Override
		public PickPerson createFromParcel(Parcel in) {
			return new PickPerson(in);
		}

		@Override
		public PickPerson[] newArray(int size) {
			return new PickPerson[size];
		}
	};
	private int res_code;
	private String res_msg;
	private List<TakeGoodsInfoEntity> takeGoodsInfo;

	/**
	 * A Parcel holds no field names, so the reads must follow writeToParcel's order exactly: the
	 * int first, then the string. Reordering either side shifts every later value.
	 */
	protected PickPerson(Parcel in) {
		res_code = in.readInt();
		res_msg = in.readString();
	}

	public void setRes_code(int res_code) {
		this.res_code = res_code;
	}

	public void setRes_msg(String res_msg) {
		this.res_msg = res_msg;
	}

	public void setTakeGoodsInfo(List<TakeGoodsInfoEntity> takeGoodsInfo) {
		this.takeGoodsInfo = takeGoodsInfo;
	}

	public int getRes_code() {
		return res_code;
	}

	public String getRes_msg() {
		return res_msg;
	}

	public List<TakeGoodsInfoEntity> getTakeGoodsInfo() {
		return takeGoodsInfo;
	}

	/**
	 * Returns 0 because none of the written values is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Keep this order matched to the Parcel constructor above: res_code, then res_msg.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(res_code);
		dest.writeString(res_msg);
	}

	/**
	 * One record in takeGoodsInfo, with its own CREATOR. Every field is a String that may be null,
	 * because writeString and readString carry null through a Parcel.
	 */
	public static class TakeGoodsInfoEntity implements Parcelable {

		public static final Creator<TakeGoodsInfoEntity> CREATOR = new Creator<TakeGoodsInfoEntity>() {
			@Override
			public TakeGoodsInfoEntity createFromParcel(Parcel in) {
				return new TakeGoodsInfoEntity(in);
			}

			@Override
			public TakeGoodsInfoEntity[] newArray(int size) {
				return new TakeGoodsInfoEntity[size];
			}
		};
		private String contactAddress;
		private String contactIdCard;
		private String contactName;
		private String contactPhone;
		private String id;
		/**
		 * Held as a String; nothing here checks or converts its value.
		 */
		private String isDefault;
		private String remark;
		private String shopId;

		/**
		 * Reads the eight strings in the same sequence as writeToParcel, from contactAddress to
		 * shopId.
		 */
		protected TakeGoodsInfoEntity(Parcel in) {
			contactAddress = in.readString();
			contactIdCard = in.readString();
			contactName = in.readString();
			contactPhone = in.readString();
			id = in.readString();
			isDefault = in.readString();
			remark = in.readString();
			shopId = in.readString();
		}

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

		public void setRemark(String remark) {
			this.remark = remark;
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

		public String getRemark() {
			return remark;
		}

		public String getShopId() {
			return shopId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The sequence must stay identical to the Parcel constructor's, or fields come back
		 * swapped, for example contactName landing in contactIdCard.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(contactAddress);
			dest.writeString(contactIdCard);
			dest.writeString(contactName);
			dest.writeString(contactPhone);
			dest.writeString(id);
			dest.writeString(isDefault);
			dest.writeString(remark);
			dest.writeString(shopId);
		}
	}
}
