/*
 * Shows one company name per list row, reusing the cached TextView through the holder pattern.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Company;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

public class CompanyAdapter extends MyBaseAdapter<Company.CompanyListEntity> {

	public CompanyAdapter(Context context, List<Company.CompanyListEntity> data) {
		super(context,data);
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent, List<Company.CompanyListEntity> datas, LayoutInflater inflater) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.company_lv_item,null);
			holder=new ViewHolder();
			holder.tv_name= (TextView) convertView.findViewById(R.id.tv_company_lv_item);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		//设置数据
		CommonUtils.setTextForTV(holder.tv_name,datas.get(position).getName());

		return convertView;
	}

	class ViewHolder{
		TextView tv_name;
	}
}
