/*
 * Holds the data behind a purchase screen: endDate, isWhether, res_code, res_msg, roleName and
 * timecycle, plus a list of PurchaseListEntity product rows and a list of CategoryList entries.
 * The outer class is Parcelable, and its Parcel constructor and writeToParcel move the six scalar
 * fields in one fixed order. The two nested classes are plain holders with no Parcel support.
 * CategoryList adds a mutable isSelect flag on top of its code and name, so the same objects can
 * carry a selection state. In PurchaseListEntity, prices, quantities and stock are kept as
 * Strings.
 */
package com.fenvatra.meiyan.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*前置采购model*/
public class Purchase implements Parcelable {
	/**
	 * The static CREATOR field that Parcelable needs; createFromParcel hands the Parcel to the
	 * protected constructor.
	 */
	public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
		@Override
		public Purchase createFromParcel(Parcel in) {
			return new Purchase(in);
		}

		@Override
		public Purchase[] newArray(int size) {
			return new Purchase[size];
		}
	};
	//采购结束日期
	private String endDate;
	//是否需要备货期
	private String isWhether;
	private int res_code;
	private String res_msg;
	//角色名称
	private String roleName;
	//采购周期
	private String timecycle;
	/**
	 * Product rows. The field is null until setPurchaseList is called.
	 */
	private List<PurchaseListEntity> purchaseList;
	/**
	 * Category entries. The field is null until setCategoryList is called.
	 */
	private List<CategoryList> categoryList;

	/**
	 * Reads the values in the order endDate, isWhether, res_code (int), res_msg, roleName,
	 * timecycle. writeToParcel must write them in the same order, since a Parcel is read back by
	 * position only.
	 */
	protected Purchase(Parcel in) {
		endDate = in.readString();
		isWhether = in.readString();
		res_code = in.readInt();
		res_msg = in.readString();
		roleName = in.readString();
		timecycle = in.readString();
	}

	public List<CategoryList> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryList> categoryList) {
		this.categoryList = categoryList;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setIsWhether(String isWhether) {
		this.isWhether = isWhether;
	}

	public void setRes_code(int res_code) {
		this.res_code = res_code;
	}

	public void setRes_msg(String res_msg) {
		this.res_msg = res_msg;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setTimecycle(String timecycle) {
		this.timecycle = timecycle;
	}

	public void setPurchaseList(List<PurchaseListEntity> purchaseList) {
		this.purchaseList = purchaseList;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getIsWhether() {
		return isWhether;
	}

	public int getRes_code() {
		return res_code;
	}

	public String getRes_msg() {
		return res_msg;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getTimecycle() {
		return timecycle;
	}

	public List<PurchaseListEntity> getPurchaseList() {
		return purchaseList;
	}

	/**
	 * Returns 0 because none of the written values is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the constructor. Putting the int in another slot would make
	 * readInt and readString consume the wrong bytes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(endDate);
		dest.writeString(isWhether);
		dest.writeInt(res_code);
		dest.writeString(res_msg);
		dest.writeString(roleName);
		dest.writeString(timecycle);
	}

	/**
	 * A code and name pair plus a selection flag. It does not implement Parcelable.
	 */
	public static class CategoryList {
		private String categoryCode;
		private String categoryName;

		/**
		 * Each new entry starts unselected, and only setSelect changes the flag.
		 */
		private boolean isSelect = false;

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean select) {
			isSelect = select;
		}

		public String getCategoryCode() {
			return categoryCode;
		}

		public void setCategoryCode(String categoryCode) {
			this.categoryCode = categoryCode;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
	}


	/**
	 * One product row, not Parcelable. priceSingle, sellMin, selledCount and storage are Strings,
	 * so a caller that does arithmetic on them must parse them first and handle null or
	 * non-numeric text.
	 */
	public static class PurchaseListEntity {
		//是否是热销产品
		private String isHot;
		/**
		 * The only field without a comment. It is a free-text String that is stored and returned
		 * as is.
		 */
		private String description;
		//商品id
		private String goodsId;
		//主图
		private String mainPhotoUrl;
		//商品名称
		private String name;
		//商品价格
		private String priceSingle;
		//购买数量
		private String sellMin;
		//已售数量
		private String selledCount;
		//采购周期
		private String timecycle;
		//采购周期id
		private String timecycleId;
		//单位
		private String unit;
		//厂家直送
		private int sendSelf;
		//规格
		private String guige;
		//产品库存
		private String storage;

		/**
		 * Returns the stock value as a String, or null if it was never set.
		 */
		public String getStorage() {
			return storage;
		}

		public void setStorage(String storage) {
			this.storage = storage;
		}

		/**
		 * Returns 0 when setSendSelf was never called, because int fields default to 0.
		 */
		public int getSendSelf() {
			return sendSelf;
		}

		public void setSendSelf(int sendSelf) {
			this.sendSelf = sendSelf;
		}

		public String getGuige() {
			return guige;
		}

		public void setGuige(String guige) {
			this.guige = guige;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}

		public void setMainPhotoUrl(String mainPhotoUrl) {
			this.mainPhotoUrl = mainPhotoUrl;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPriceSingle(String priceSingle) {
			this.priceSingle = priceSingle;
		}

		public void setSellMin(String sellMin) {
			this.sellMin = sellMin;
		}

		public void setSelledCount(String selledCount) {
			this.selledCount = selledCount;
		}

		public void setTimecycle(String timecycle) {
			this.timecycle = timecycle;
		}

		public void setTimecycleId(String timecycleId) {
			this.timecycleId = timecycleId;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getDescription() {
			return description;
		}

		public String getGoodsId() {
			return goodsId;
		}

		public String getMainPhotoUrl() {
			return mainPhotoUrl;
		}

		public String getName() {
			return name;
		}

		public String getPriceSingle() {
			return priceSingle;
		}

		public String getSellMin() {
			return sellMin;
		}

		public String getSelledCount() {
			return selledCount;
		}

		public String getTimecycle() {
			return timecycle;
		}

		public String getTimecycleId() {
			return timecycleId;
		}

		public String getUnit() {
			return unit;
		}


		public String getIsHot() {
			return isHot;
		}

		public void setIsHot(String isHot) {
			this.isHot = isHot;
		}
	}
}
