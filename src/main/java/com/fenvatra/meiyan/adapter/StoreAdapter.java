/*
 * Binds shop rows showing name, address and phone through a recycled view holder. A flag set
 * through fromRegister hides each row's arrow.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.ShopAdd;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

public class StoreAdapter extends MyBaseAdapter<ShopAdd.ShopListEntity> {
	
	/**
	 * False unless fromRegister(true) is called.
	 */
	private boolean register;
	
	public StoreAdapter(Context context, List<ShopAdd.ShopListEntity> datas) {
		super(context, datas);
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent,
						  List<ShopAdd.ShopListEntity> datas, LayoutInflater inflater) {
		StoreViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.store_lv_item, null);
			holder = new StoreViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_act_store_manage_name);
			holder.tv_add = (TextView) convertView
					.findViewById(R.id.tv_act_store_manage_add);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_act_store_manage_phone);
			holder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_store_arrow);
			convertView.setTag(holder);
		}else{
			holder = (StoreViewHolder) convertView.getTag();
		}
		
		// The arrow is only ever hidden here, never shown again, so once register is true every
		// row bound afterwards lacks it.
		if(register){
			holder.iv_arrow.setVisibility(View.GONE);
		}
		
		String name = datas.get(position).getShopName();
		String add=datas.get(position).getShopAddress();
		String phone=datas.get(position).getShopPhone();
		CommonUtils.setTextForTV(holder.tv_name, name);
		CommonUtils.setTextForTV(holder.tv_add, add);
		CommonUtils.setTextForTV(holder.tv_phone, phone);
		return convertView;
	}
	
	/**
	 * Affects only rows bound after this call, because the adapter is not notified here.
	 */
	public void fromRegister(boolean register){
		this.register = register;
	}
	class StoreViewHolder{
		TextView tv_name;
		TextView tv_add;
		TextView tv_phone;
		ImageView iv_arrow;
	}

}
