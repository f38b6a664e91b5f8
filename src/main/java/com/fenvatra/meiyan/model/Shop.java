/*
 * Holds res_code, res_msg and trolley_list, a list of TrolleyListEntity rows, each describing one
 * good: its ids, name, money, quantity, photo, unit, spec and provider. Neither class implements
 * Parcelable, and neither computes anything. Each row carries a goodsSelect flag that starts true,
 * so every row counts as selected until a caller clears it. Money and quantity are Strings, so a
 * caller working out a total must parse them.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*结算实体类*/
public class Shop {
	private int res_code;
	private String res_msg;
	/**
	 * Null until setTrolley_list is called. The getter returns this same list object.
	 */
	private List<TrolleyListEntity> trolley_list;

	public void setRes_code(int res_code) {
		this.res_code = res_code;
	}

	public void setRes_msg(String res_msg) {
		this.res_msg = res_msg;
	}

	public void setTrolley_list(List<TrolleyListEntity> trolley_list) {
		this.trolley_list = trolley_list;
	}

	public int getRes_code() {
		return res_code;
	}

	public String getRes_msg() {
		return res_msg;
	}

	public List<TrolleyListEntity> getTrolley_list() {
		return trolley_list;
	}

	/**
	 * One row of trolley_list. Every field except sendSelf and goodsSelect is a String that may be
	 * null.
	 */
	public static class TrolleyListEntity {
		//商品信息
		private String description;
		//商品id
		private String goodId;
		//商品金额
		private String goodMoney;
		//商品名称
		private String goodName;
		//商品数量
		private String goodNum;
		//商品图片
		private String goodPhoto;
		private String id;
		/**
		 * Stored as text; nothing here checks or converts it.
		 */
		private String rebackRate;
		//最低销售量
		private String sellMin;
		//商品所属商店id
		private String shopId;
		//商品单位
		private String unit;
		//商品所属用户id
		private String userId;
		/**
		 * Text id, stored and returned unchanged.
		 */
		private String providerId;
		//商品规格
		private String guige;
		//厂家直送
		private int sendSelf;
		//是否选中商品
		private boolean goodsSelect = true;

		public String getGuige() {
			return guige;
		}

		public void setGuige(String guige) {
			this.guige = guige;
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

		public String getProviderId() {
			return providerId;
		}

		public void setProviderId(String providerId) {
			this.providerId = providerId;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setGoodId(String goodId) {
			this.goodId = goodId;
		}

		public void setGoodMoney(String goodMoney) {
			this.goodMoney = goodMoney;
		}

		public void setGoodName(String goodName) {
			this.goodName = goodName;
		}

		public void setGoodNum(String goodNum) {
			this.goodNum = goodNum;
		}

		public void setGoodPhoto(String goodPhoto) {
			this.goodPhoto = goodPhoto;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setRebackRate(String rebackRate) {
			this.rebackRate = rebackRate;
		}

		public void setSellMin(String sellMin) {
			this.sellMin = sellMin;
		}

		public void setShopId(String shopId) {
			this.shopId = shopId;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		/**
		 * True for every new row because the field starts true; only setGoodsSelect(false) clears
		 * it.
		 */
		public boolean isGoodsSelect() {
			return goodsSelect;
		}

		public void setGoodsSelect(boolean goodsSelect) {
			this.goodsSelect = goodsSelect;
		}

		public String getDescription() {
			return description;
		}

		public String getGoodId() {
			return goodId;
		}

		/**
		 * The amount as text. A line total needs both this and getGoodNum parsed as numbers, for
		 * example "2.5" and "4" give 10.
		 */
		public String getGoodMoney() {
			return goodMoney;
		}

		public String getGoodName() {
			return goodName;
		}

		/**
		 * Quantity as text, or null if never set.
		 */
		public String getGoodNum() {
			return goodNum;
		}

		public String getGoodPhoto() {
			return goodPhoto;
		}

		public String getId() {
			return id;
		}

		public String getRebackRate() {
			return rebackRate;
		}

		public String getSellMin() {
			return sellMin;
		}

		public String getShopId() {
			return shopId;
		}

		public String getUnit() {
			return unit;
		}

		public String getUserId() {
			return userId;
		}
	}
}
