/*
 * Binds category names into grid cells and marks each cell selected from the item's own isSelect
 * flag, so a state-based background can switch. Taps are forwarded by position to the GvClick
 * callback, which owns changing selection and refreshing.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Purchase;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.xutils.image.ImageOptions;

public class CategoryAdapter extends MyBaseAdapter<Purchase.CategoryList> {

	private GvClick mGvClick;
	private ImageOptions options;
	private static HashMap<Integer, Boolean> isSelected;
	private static HashMap<Integer, Integer> numMap;

	public CategoryAdapter(Context context, List<Purchase.CategoryList> data, GvClick mGvClick) {
		super(context,data);
		this.mGvClick = mGvClick;
	}

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent, List<Purchase.CategoryList> datas, LayoutInflater inflater) {
		CategoryHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.gv_category_item,null);
			holder=new CategoryHolder();
			holder.tv_category_item= (TextView) convertView.findViewById(R.id.tv_category_item);
			convertView.setTag(holder);
		}else {
			holder= (CategoryHolder) convertView.getTag();
		}
		String categoryName=  datas.get(position).getCategoryName();
		CommonUtils.setTextForTV(holder.tv_category_item,categoryName);
		//设置背景图片，选中  ，非选中
		if(datas.get(position).isSelect()){
			holder.tv_category_item.setSelected(true);
		}else{
			holder.tv_category_item.setSelected(false);
		}
		//设置item的监听事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGvClick.clickPoision(position);
			}
		});

		return convertView;
	}



	class CategoryHolder{
		TextView tv_category_item;
	}

	/**
	 * Implemented by the screen that owns the grid; it receives the tapped cell's position.
	 */
	public interface GvClick{
		public void clickPoision(int poision);
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		CategoryAdapter.isSelected = isSelected;
	}
}
