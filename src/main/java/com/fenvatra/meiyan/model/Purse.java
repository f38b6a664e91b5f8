/*
 * Holds res_code, res_msg, a walletTotal string and a list of RecordListEntity rows. Each row
 * carries operateDate, orderId, orderNo, totalMoney and userId as strings. The class has no logic;
 * getRecordList returns the stored list itself, so a caller that changes it changes this object's
 * list.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*钱包实体类*/
public class Purse {
	private int res_code;
	private String res_msg;
	/**
	 * The total is kept as text and is never parsed here.
	 */
	private String walletTotal;   //钱包总额
	private List<RecordListEntity> recordList;

	public void setRes_code(int res_code) {
		this.res_code = res_code;
	}

	public void setRes_msg(String res_msg) {
		this.res_msg = res_msg;
	}

	public void setWalletTotal(String walletTotal) {
		this.walletTotal = walletTotal;
	}

	public void setRecordList(List<RecordListEntity> recordList) {
		this.recordList = recordList;
	}

	public int getRes_code() {
		return res_code;
	}

	public String getRes_msg() {
		return res_msg;
	}

	public String getWalletTotal() {
		return walletTotal;
	}

	public List<RecordListEntity> getRecordList() {
		return recordList;
	}

	/**
	 * One wallet record. Every field is a String, including the amount and the date.
	 */
	public static class RecordListEntity {
		private String operateDate;
		private String orderId;
		private String orderNo;
		/**
		 * Amount as text; it must be parsed before any sum.
		 */
		private String totalMoney;
		private String userId;

		public void setOperateDate(String operateDate) {
			this.operateDate = operateDate;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}

		public void setTotalMoney(String totalMoney) {
			this.totalMoney = totalMoney;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getOperateDate() {
			return operateDate;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public String getTotalMoney() {
			return totalMoney;
		}

		public String getUserId() {
			return userId;
		}
	}
}
