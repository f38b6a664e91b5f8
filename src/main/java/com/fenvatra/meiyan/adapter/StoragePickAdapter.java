/*
 * Shows stored goods as rows that can be checked and given a pick-up quantity. State is kept per
 * list position: isSelected holds the checkbox state, numMap holds the quantity, and set holds the
 * checked positions. Each tap updates that state and calls notifyDataSetChanged, and every rebind
 * refreshes the selected-count label and posts "stoAllPick" or "stoPartPick". isSelected and
 * numMap are static, so all instances share them, and each new adapter replaces them.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Storage;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.view.AmountView;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StoragePickAdapter extends MyBaseAdapter<Storage.GoodsListEntity> implements View.OnClickListener, AmountView.OnAmountChangeListener {
	private List<Storage.GoodsListEntity> data;
	private Context mContext;
	/**
	 * Static, so the maps are shared by all instances; keyed by list position, and the constructor
	 * fills them again.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	private static HashMap<Integer, Integer> numMap;
	private HashSet<Integer> set;
	private TextView tv_count;
	private ImageOptions options;

	public StoragePickAdapter(Context context, List<Storage.GoodsListEntity> datas,
			TextView tv_count) {
		super(context, datas);
		this.data = datas;
		this.mContext = context;
		isSelected = new HashMap<>();
		numMap = new HashMap<>();
		this.set = new HashSet<>();
		// Every row starts unchecked with its quantity set to shopMaxTake. Integer.parseInt needs
		// an integer string here, whereas maxTake is parsed through Double elsewhere.
		for (int i = 0; i < datas.size(); i++) {
			getIsSelected().put(i, false);
			getNumMap().put(
					i,
					Integer.parseInt(datas.get(i)
							.getShopMaxTake()));
		}
		this.tv_count = tv_count;
		options =  MyHttpParams.getOptions();
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent, List<Storage.GoodsListEntity> datas, LayoutInflater inflater) {
		PickViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.storage_pick_lv_item, null);
			holder = new PickViewHolder();
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.cb_storage_pick);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.iv_storage_pick);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_storage_pick_name);
			holder.tv_pick = (TextView) convertView
					.findViewById(R.id.tv_storage_pick_num);
			holder.tv_save = (TextView) convertView
					.findViewById(R.id.tv_storage_pick_save);
			holder.av = (AmountView) convertView
					.findViewById(R.id.av_storage_pick);
			holder.tv_unit = (TextView) convertView
					.findViewById(R.id.tv_storage_pick_unit);
			holder.tv_addnum = (TextView) convertView.findViewById(R.id.tv_storage_add_num);
			holder.tv_shownum = (TextView) convertView.findViewById(R.id.tv_storage_show_num);
			holder.tv_subtractnum = (TextView) convertView.findViewById(R.id.tv_storage_subtract_num);
			holder.tv_sendself = (TextView) convertView.findViewById(R.id.tv_storage_pick_send_self);
			convertView.setTag(holder);
		} else {
			holder = (PickViewHolder) convertView
					.getTag();
		}

		String image = datas.get(position).getGoodsMainPhotoUrl();
		String name = datas.get(position).getGoodsName();
		String save = datas.get(position).getGoodsOutStock();
		String pick = datas.get(position).getGoodsInStock();
		String unit = datas.get(position).getUnit();
		String gsMaxTake = datas.get(position).getShopMaxTake();
		String maxTake = datas.get(position).getMaxTake();
		int sendSelf = datas.get(position).getSendSelf();
		// sendSelf 1 hides the self-delivery label and 2 shows it; any other value leaves the
		// recycled view's visibility unchanged.
		if(sendSelf==1){
			holder.tv_sendself.setVisibility(View.GONE);
		}else if(sendSelf==2){
			holder.tv_sendself.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(image)) {
			// setImage loads only when the tag equals the path, so the tag must be set first.
			holder.iv.setTag(image);
			setImage(holder.iv, image,
					options);
		} else {
			holder.iv.setImageResource(R.mipmap.default_32);
		}
		
		
		CommonUtils.setTextForTV(holder.tv_name, name);
		CommonUtils.setTextForTV(holder.tv_save, "未入库"+save+unit);
		CommonUtils.setTextForTV(holder.tv_pick, pick);
		CommonUtils.setTextForTV(holder.tv_unit, unit);
		holder.av.setTag(position);
		holder.tv_addnum.setTag(position);
		holder.tv_subtractnum.setTag(position);
		holder.tv_shownum.setTag(position);
		// The AmountView upper bound is maxTake truncated to an int, e.g. "5.0" gives 5.
		holder.av.setGoods_storage((int)Double.parseDouble(maxTake));
		holder.av.setCurrentAmount(numMap.get(position));
		CommonUtils.setTextForTV(holder.tv_shownum, numMap.get(position).toString());

		// With 3 rows and positions {0, 2} checked, the label shows "(2)" and "stoPartPick" is
		// posted; with all 3 checked, "stoAllPick" is posted. This repeats on every row bind.
		if (set != null && set.size() != 0) {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText("(" + set.size() + ")");
			if (set.size() == datas.size()) {
				// 当选中商品数量等于该页数据数量时
				EventBus.getDefault().post(
						new EventMsg("stoAllPick"));
			} else {
				EventBus.getDefault().post(
						new EventMsg("stoPartPick"));
			}
		} else {
			tv_count.setVisibility(View.GONE);
			EventBus.getDefault().post(
					new EventMsg("stoPartPick"));
		}
		holder.cb.setChecked(getIsSelected().get(position));
		
		holder.cb.setTag(position);
		holder.cb.setOnClickListener(this);
		holder.av.setOnAmountChangeListener(this);
		holder.tv_addnum.setOnClickListener(this);
		holder.tv_subtractnum.setOnClickListener(this);
		holder.tv_shownum.setOnClickListener(this);

		return convertView;
	}

	class PickViewHolder {
		CheckBox cb;
		ImageView iv;
		TextView tv_name;
		TextView tv_pick;
		TextView tv_save;
		TextView tv_unit;
		AmountView av;
		TextView tv_addnum;
		TextView tv_subtractnum;
		TextView tv_shownum;
		TextView tv_sendself;
	}

	/**
	 * 向ImageView设置图片
	 */
	private void setImage(ImageView imgView, String imgUrl,
			ImageOptions options) {
		// The tag is always set just before the single call to this method, so getTag() is
		// non-null here.
		String tag = imgView.getTag().toString();
		if (imgUrl.equals(tag)) {
			String url = "http://admin.app.example:80" + imgUrl;
			x.image().bind(imgView, url, options);
		}

	}

	@Override
	public void onClick(View v) {
		// Every clickable view in a row carries its position as a tag, and the current quantity is
		// read before dispatching.
		int position = (Integer) v.getTag();
		int num = numMap.get(position);
		switch (v.getId()) {
		case R.id.cb_storage_pick:
			CheckBox cb = (CheckBox) v;
			// set and isSelected are updated together so the checked positions and the per-row
			// flags stay in step.
			if (cb.isChecked()) {
				// 被选中
				set.add(position);
			} else if (set.contains(position)) {
				// 被反选
				set.remove(position);
			}
			isSelected.put(position, cb.isChecked());
			break;
		case R.id.tv_storage_add_num:
			// Increments toward the maxTake cap. For example, with cap 5 and num 4 the quantity
			// becomes 5, and the next tap only shows the limit message.
			int maxNum = (int) Double.parseDouble(data.get(position).getMaxTake());
			if(num==maxNum){
				WindowUtils.showMsg(mContext, "最大可提货量为"+num);
			}else {
				num++;
			}
			numMap.put(position,num);
			break;

		case R.id.tv_storage_show_num:
			// Hands the current quantity and position to a popup handled outside this adapter; the
			// quantity is not changed here.
			EventMsg eventMsg = new EventMsg("showStoragePopu");
			int num2 = numMap.get(position);
			eventMsg.setNum(num2);
			eventMsg.setPoision(position);
			EventBus.getDefault().post(eventMsg);
			break;

		case R.id.tv_storage_subtract_num:
			// The quantity never drops below 0.
			if(num>0){
				num--;
				numMap.put(position,num);
			}
			break;

		default:
			break;
		}
		// Rebinds all rows after any tap, which also re-posts the selection events.
		notifyDataSetChanged();
	}

	@Override
	public void onAmountChange(View view, int amount) {
		int position = (Integer) view.getTag();
		numMap.put(position, amount);
		notifyDataSetChanged();
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map shared by all instances.
	 */
	public static void setIsSelected(
			HashMap<Integer, Boolean> isSelected) {
		StoragePickAdapter.isSelected = isSelected;
	}

	/**
	 * Returns the same live set as getSet().
	 */
	public Set<Integer> getPositionSet() {
		return set;
	}

	public void setNumMap(HashMap<Integer, Integer> map) {
		StoragePickAdapter.numMap = map;
	}

	public static HashMap<Integer, Integer> getNumMap() {
		return numMap;
	}

	public HashSet<Integer> getSet() {
		return set;
	}

	public void setSet(HashSet<Integer> set) {
		this.set = set;
	}

}
