/*
 * Holds res_code and a list of ShopProviderEntity name and shortNameId pairs, with plain getters
 * and setters.
 */
package com.fenvatra.meiyan.model;

import java.util.List;

/*供应商简称实体类*/
public class ShopProvider {
	private int res_code;
	private List<ShopProviderEntity> shopProviderList;

	public int getRes_code() {
		return res_code;
	}

	public void setRes_code(int res_code) {
		this.res_code = res_code;
	}

	public List<ShopProviderEntity> getShopProviderList() {
		return shopProviderList;
	}

	public void setShopProviderList(List<ShopProviderEntity> shopProviderList) {
		this.shopProviderList = shopProviderList;
	}

	/**
	 * A non-static inner class, so each instance is bound to an enclosing ShopProvider and cannot
	 * be created without one.
	 */
	public class ShopProviderEntity {
		private String name;
		private String shortNameId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getShortNameId() {
			return shortNameId;
		}

		public void setShortNameId(String shortNameId) {
			this.shortNameId = shortNameId;
		}
	}
}
