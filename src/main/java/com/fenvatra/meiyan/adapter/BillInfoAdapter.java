/*
 * Backs the invoice list by binding each invoice row and sending "set as default" and delete
 * requests to the server's client endpoint. The constructor builds the static position-to-default
 * map that getMyView reads for the check icon. Row taps reach onClick through position tags, then
 * go to setDefault or delBill. On success these edit the data list, refresh the list and post an
 * "updateBill" EventBus message. Any other result code than 0 or 1 triggers NetUtils.reLoading,
 * and mHandler replays the same action three seconds later. Both requests reuse one LoadDialog
 * through showDialog and hideDialog.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.AddBillInfoActivity;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BillInfo;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BillInfoAdapter extends MyBaseAdapter<BillInfo.InvoiceListEntity> implements View.OnClickListener{

	private List<BillInfo.InvoiceListEntity> data;
	/**
	 * Maps row position to whether that row is shown as the default invoice. It is static, so
	 * every instance shares it, and each constructor replaces it. getMyView unboxes the value for
	 * each position, so there must be an entry for every row shown.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private Context context;
	private MyHttpParams params;

	private String token;
	private String role;
	private String companyId;
	private String tag;//从哪个页面跳转过来的

	private SPUtils spUtils;//保存一些基本的登录信息
	/**
	 * Replays a request after a re-login. what 0 runs setDefault and what 1 runs delBill, with
	 * arg1 carrying the row position captured before the retry was queued.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what){
					case 0://重新请求利用handler向上传递position过来设置为默认发票
						int position= (int) msg.arg1;
						setDefault(position);
						break;
					case 1://发票列表删除
						int position2= (int) msg.arg1;
						delBill(position2);
						break;
				}
			}
		}
	};
	private LoadDialog dialog;
	/**
	 * Stays -1 when no row is the default, because the constructor only writes it for rows whose
	 * flag is not "0".
	 */
	private int tagPos=-1;


	public int getTagPos() {
		return tagPos;
	}

	public void setTagPos(int tagPos) {
		this.tagPos = tagPos;
	}

	public BillInfoAdapter(Context context, List<BillInfo.InvoiceListEntity> data, String tag) {
		super(context,data);
		isSelected= new HashMap<Integer, Boolean>();
		this.data = data;
		this.context=context;
		this.tag=tag;
		//初始化数据
		for(int i = 0; i < data.size(); i++) {
			// Only "0" counts as not default; any other value counts as default. For flags
			// ["0","1","0"] the map becomes {0:false, 1:true, 2:false} and tagPos becomes 1. If
			// several rows qualify, the last one wins.
			boolean isDefault;
			if(data.get(i).getIsDefault().equals("0")){
				isDefault=false;
			}else{
				isDefault=true;
			}
			getIsSelected().put(i, isDefault);
			if(isDefault){
				tagPos=i;//将默认发票的位置记录下来
			}
		}
		//获取基本的登录信息
		spUtils=SPUtils.getInstance(context);
	}

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent, List<BillInfo.InvoiceListEntity> datas, LayoutInflater inflater) {
		BillInfoViewHolder holder=null;
		// Holder pattern: the child views are looked up once per inflated row and cached in the
		// view tag, so recycled rows skip findViewById.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.bill_info_lv_item,null);
			holder=new BillInfoViewHolder();
			holder.iv_type= (ImageView) convertView.findViewById(R.id.iv_bill_info);
			holder.tv_type= (TextView) convertView.findViewById(R.id.tv_bill_info_type);
			holder.tv_contactName= (TextView) convertView.findViewById(R.id.tv_bill_info_contactName);
			holder.tv_contactPhone= (TextView) convertView.findViewById(R.id.tv_bill_info_contactPhone);
			holder.tv_add= (TextView) convertView.findViewById(R.id.tv_bill_info_add);
			holder.iv_check= (ImageView) convertView.findViewById(R.id.iv_bill_info_check);
			holder.cb_isDefault= (TextView) convertView.findViewById(R.id.cb_bill_default);
			holder.ll_del= (LinearLayout) convertView.findViewById(R.id.ll_bill_del);
			holder.ll_modify= (LinearLayout) convertView.findViewById(R.id.ll_bill_modify);
			holder.rl_bottom= (RelativeLayout) convertView.findViewById(R.id.rl_bill_info_bottom);
			holder.v_line=convertView.findViewById(R.id.v_thin_line);
			convertView.setTag(holder);

		}else {
			holder= (BillInfoViewHolder) convertView.getTag();
		}
		//设置数据
		if(isSelected.get(position)){
			holder.iv_check.setImageResource(R.mipmap.shop_pitch);
			holder.cb_isDefault.setText("默认发票");
		}else{
			holder.iv_check.setImageResource(R.mipmap.shop_pitch_no);
			holder.cb_isDefault.setText("设为默认发票");
		}
		// tag is fixed for the adapter's lifetime, so in "list" mode every row hides the bottom
		// bar and divider. Recycled rows never need them shown again.
		if(tag.equals("list")) {
			//发票列表
			holder.rl_bottom.setVisibility(View.GONE);
			holder.v_line.setVisibility(View.GONE);
		}

		//数据赋值
		String invoiceType=datas.get(position).getInvoiceType();
		String invoiceName=datas.get(position).getInvoiceName();
		String invoicePerson=datas.get(position).getInvoicePerson();
		String invoiceMobile=datas.get(position).getInvoiceMobile();
		String invoiceAddress=datas.get(position).getInvoiceAddress();
		// Only "0" gets the personal icon and prefix; every other value, including null, is shown
		// as a company invoice.
		if("0".equals(invoiceType)){
			holder.iv_type.setImageResource(R.mipmap.bill_person);
			CommonUtils.setTextForTV(holder.tv_type,"个人-"+invoiceName);
		}else{
			holder.iv_type.setImageResource(R.mipmap.bill_company);
			CommonUtils.setTextForTV(holder.tv_type,"公司-"+invoiceName);
		}
		CommonUtils.setTextForTV(holder.tv_contactName,"姓名 : "+invoicePerson);
		CommonUtils.setTextForTV(holder.tv_contactPhone,"联系电话 : "+invoiceMobile);
		CommonUtils.setTextForTV(holder.tv_add,"地址 : "+invoiceAddress);

		//设置监听事件
		holder.cb_isDefault.setTag(position);
		holder.ll_del.setTag(position);
		holder.ll_modify.setTag(position);
		holder.iv_check.setTag(position);

		// The adapter itself is the single click listener for all rows. The position tags set just
		// above are how onClick tells which row was tapped.
		holder.cb_isDefault.setOnClickListener(this);
		holder.ll_del.setOnClickListener(this);
		holder.ll_modify.setOnClickListener(this);
		holder.iv_check.setOnClickListener(this);
		//返回视图

		return convertView;
	}


	@Override
	public void onClick(View v) {
		// Every view registered with this listener carries an Integer position tag, so this cast
		// holds for all four handled ids.
		int position= (int) v.getTag();
		switch (v.getId()){
			case R.id.cb_bill_default:
			case R.id.iv_bill_info_check:
				// When there is no network the tap does nothing and shows no message.
				if(NetUtils.isNetworkConnected(context)){
					setDefault(position);
				}
				break;
			case R.id.ll_bill_del:
				if(NetUtils.isNetworkConnected(context)){
					delBill(position);
				}
				break;
			case R.id.ll_bill_modify:
				//点击修改
				BillInfo.InvoiceListEntity jumpList=data.get(position);//传输数据给修改跳转的页面
				// Opens the edit screen in modify mode and passes the row's entity as the "entity"
				// extra. That extra is why the entity type must be Serializable or Parcelable.
				Intent intent=new Intent(context,AddBillInfoActivity.class);
				intent.putExtra("from","modify");//从修改页面跳转
				intent.putExtra("entity",jumpList);
				context.startActivity(intent);
				break;
		}
	}



	/**
	 * Static accessors for the shared selection map, so other classes can read or replace it
	 * without holding an adapter instance.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		BillInfoAdapter.isSelected = isSelected;
	}

	/**
	 * 发票列表删除
	 * @param position
	 */
	private void delBill(final int position) {
		// The login values are re-read on every call, so a retry after re-login sends the
		// refreshed token. Role "10" takes the company id from "cid"; every other role takes it
		// from "company_id".
		showDialog();
		token=(String)spUtils.readData("meiyan").get("token");
		role=(String)spUtils.readData("meiyan").get("role");
		String billId=data.get(position).getInvoiceId();
		if(role.equals("10")){
			//普通买家
			companyId=(String)spUtils.readData("meiyan").get("cid");
		}else{
			//其他
			companyId=(String)spUtils.readData("meiyan").get("company_id");
		}
		params=new MyHttpParams("http://admin.example:80/app/client.do","stock", "update_invoice_info");
		params.addBodyParameter("token",token);
		params.addBodyParameter("id",billId);
		params.addBodyParameter("companyId",companyId);
		//删除的时候状态1
		params.addBodyParameter("cancelMark","1");
		x.http().get(params, new Callback.CommonCallback<String>(){
			@Override
			public void onSuccess(String result) {
				LogUtil.e(result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					int res_code=jsonObject.getInt("res_code");
					String res_msg=jsonObject.getString("res_msg");
					// res_code 1 is success, 0 is a business failure with a message to show, and
					// any other code is treated as an expired login.
					if(1==res_code){
						String isDefault=data.get(position).getIsDefault();
						// Removing the row shifts every later position down by one, and
						// notifyDataSetChanged rebinds the rows so their position tags match
						// again.
						data.remove(position);
						notifyDataSetChanged();
						EventBus.getDefault().post(new EventMsg("updateBill"));
						hideDialog();
						Toast.makeText(context,res_msg,Toast.LENGTH_SHORT).show();
					}else if(res_code==0){
						Toast.makeText(context,res_msg,Toast.LENGTH_SHORT).show();
						hideDialog();
					}else{
						//重新登录
						NetUtils.reLoading(context,spUtils);
						//传回数据
						Message message=Message.obtain();
						message.what=1;
						message.arg1=position;
						// The dialog is left showing through the retry. showDialog does not open a
						// second one while the first is still visible.
						mHandler.sendMessageDelayed(message,3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				hideDialog();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				hideDialog();
			}

			@Override
			public void onFinished() {

			}
		});

	}

	/**
	 * 设为默认发票
	 */
	private void setDefault(final int position) {
		showDialog();
		token=(String)spUtils.readData("meiyan").get("token");
		role=(String)spUtils.readData("meiyan").get("role");
		// Same request flow as delBill, but it sends isDefault "1" instead of the cancel mark.
		if(role.equals("10")){
			//普通买家
			companyId=(String)spUtils.readData("meiyan").get("cid");
		}else{
			//其他
			companyId=(String)spUtils.readData("meiyan").get("company_id");
		}
		String billId=data.get(position).getInvoiceId();
		//修改默认发票
		params=new MyHttpParams("http://admin.example:80/app/client.do","stock", "update_invoice_info");
		params.addBodyParameter("token",token);
		params.addBodyParameter("companyId",companyId);
		params.addBodyParameter("isDefault","1");
		params.addBodyParameter("id",billId);
		x.http().get(params, new Callback.CommonCallback<String>(){
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int res_code=jsonObject.getInt("res_code");
					String res_msg=jsonObject.getString("res_msg");
					if(1==res_code){
						// On success every row is set to "2" and only the chosen row to "1", so
						// exactly one entity in the list is the default.
						for(int i=0;i<data.size();i++){
							data.get(i).setIsDefault("2");
						}
						data.get(position).setIsDefault("1");//默认发票设置
						notifyDataSetChanged();
						EventBus.getDefault().post(new EventMsg("updateBill"));
						hideDialog();
					}else if(res_code==0){
						Toast.makeText(context, res_msg,Toast.LENGTH_SHORT).show();
						hideDialog();
					}else{
						//先将相关数据传回去
						//重新登录
						Message message=Message.obtain();
						message.what=0;
						message.arg1=position;
						NetUtils.reLoading(context,spUtils);
						mHandler.sendMessageDelayed(message,3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				hideDialog();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				hideDialog();
			}

			@Override
			public void onFinished() {

			}
		});

	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// A new dialog is created only when none exists or the previous one was dismissed, so
		// back-to-back calls share one visible dialog.
		if(dialog==null||!dialog.isShowing()) {
			dialog=new LoadDialog(context,true,"正在操作...");
			dialog.show();
		}
	}
	private void hideDialog(){
		// Safe to call when nothing is showing; it only dismisses a dialog that is currently
		// visible.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * Caches one row's child views; the three clickable views and the check icon get their
	 * position tag again on every bind.
	 */
	class BillInfoViewHolder{
		ImageView iv_type,iv_check;
		TextView tv_type,tv_contactName,tv_contactPhone,tv_add,cb_isDefault;
		RelativeLayout rl_bottom;
		LinearLayout ll_del,ll_modify;
		View v_line;

	}

}
