/*
 * Binds the goods on an order-confirmation screen. What a row shows depends on the order type
 * passed to the constructor. For a "purchase" order the unit price is shown; for any other type
 * the price view is hidden and cleared. The goods image is loaded from the server host when a path
 * exists, and the spec label is shown only when it is non-empty.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ConfirmOrderAdapter extends MyBaseAdapter<Goods> {

	private String rmb;
	private ImageOptions options;
	private String orderType;

	public ConfirmOrderAdapter(Context context, List<Goods> data, String orderType) {
		super(context,data);
		this.orderType=orderType;
		//加载图片的配置
		options= MyHttpParams.getOptions();
		// The currency prefix is read once from resources and reused for every price row.
		this.rmb=context.getResources().getString(R.string.rmb);


	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent, List<Goods> datas, LayoutInflater inflater) {
		ConfirmOrderHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.confirm_order_lv_item,null);
			holder=new ConfirmOrderHolder();
			holder.iv_goods= (ImageView) convertView.findViewById(R.id.iv_confirm_order_goods);
			holder.tv_name= (TextView) convertView.findViewById(R.id.tv_confirm_order_name);
			holder.tv_info= (TextView) convertView.findViewById(R.id.tv_confirm_order_info);
			holder.tv_price= (TextView) convertView.findViewById(R.id.tv_confirm_order_price);
			holder.tv_amount= (TextView) convertView.findViewById(R.id.tv_confirm_order_amount);
			holder.tv_guige= (TextView) convertView.findViewById(R.id.iv_guige);
			convertView.setTag(holder);
		}else {
			holder= (ConfirmOrderHolder) convertView.getTag();
		}
		// orderType never changes after construction, so every row shows or hides the price the
		// same way.
		if("purchase".equals(orderType)) {
			//采购订单
			holder.tv_price.setVisibility(View.VISIBLE);
		}else {
			//售卖订单
			holder.tv_price.setVisibility(View.GONE);
		}

		//设置数据
		//商品图片
		String img=datas.get(position).getImg();
		// Rows without an image path get the default picture, so a recycled view does not keep
		// another item's image.
		if(!StringUtils.isEmpty(img)){
			holder.iv_goods.setTag(img);
			setImage(holder.iv_goods,img,options);
		}else{
			holder.iv_goods.setImageResource(R.mipmap.default_32);
		}
		//其他数据
		String name= datas.get(position).getName();
		String description= datas.get(position).getDescription();
		String price= datas.get(position).getPrice();
		String unit= datas.get(position).getUnit();
		String num= datas.get(position).getNum();
		String guige= datas.get(position).getGuige();

		CommonUtils.setTextForTV(holder.tv_name,name);
		CommonUtils.setTextForTV(holder.tv_info,description);
		// For price "12" and unit "kg" the text becomes the currency prefix followed by "12/kg".
		if("purchase".equals(orderType)) {
			//采购订单
			CommonUtils.setTextForTV(holder.tv_price, rmb + price + "/" + unit);
		}else {
			//售卖订单
			//售卖订单不显示单价
			holder.tv_price.setText("");
		}
		if(!StringUtils.isEmpty(guige)){
			holder.tv_guige.setVisibility(View.VISIBLE) ;
			holder.tv_guige.setText(guige);
		}else{
			// INVISIBLE rather than GONE keeps the spec's space, so rows with and without a spec
			// stay aligned.
			holder.tv_guige.setVisibility(View.INVISIBLE);
		}
		// Quantity and unit are joined with no space; num "3" and unit "kg" show as "3kg".
		CommonUtils.setTextForTV(holder.tv_amount,num+unit);

		return convertView;
	}

	//商品图片加载
	private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
		// The host is prefixed only when the view's tag still equals the path set in getMyView,
		// then the image is bound through xUtils.
		String tag= imageView.getTag().toString();
		if(imgUrl.equals(tag)) {
			String url= "http://admin.example:80"+imgUrl;
			x.image().bind(imageView,url,options);
		}
	}

	class ConfirmOrderHolder{
		TextView tv_name,tv_info,tv_price,tv_amount,tv_guige;
		ImageView iv_goods;
	}
}
