/*
 * Shows a list of receiver addresses and lets the user mark one as the default, delete one, or
 * open one for editing. Each row's controls carry their list position as a view tag, and one
 * shared click handler dispatches on the view id. Both server calls show a loading dialog and
 * change the local list only when res_code is 1. When res_code is 0 they show res_msg; for any
 * other code they trigger a re-login and re-send themselves through mHandler after three seconds.
 * A successful change is also posted as an "updateReceiver" event.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.AddReceiverActivity;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.Address;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.widget.LoadDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class AddressAdapter extends MyBaseAdapter<Address.AddressListEntity> implements View.OnClickListener {

    /**
     * When this equals "list", rows hide their bottom bar of default, modify and delete controls.
     * Any other value, null included, shows the bar.
     */
    private String tag;
    /**
     * Read again from the "meiyan" store before every request, so a retry sends whatever token is
     * stored at that moment.
     */
    private String token;
    /**
     * Read once in the constructor and reused for every request.
     */
    private String cid;
    /**
     * The list given to the constructor. Clicks, deletes and default changes all index into it by
     * position, and its entities are changed in place.
     */
    private List<Address.AddressListEntity> data;
    private Context context;
    /**
     * Only one loading dialog is kept. showDialog and hideDialog check its state before acting.
     */
    private LoadDialog dialog;
    private MyHttpParams params;
    private SPUtils spUtils;

    public AddressAdapter(Context context, List<Address.AddressListEntity> data, String tag) {
        super(context, data);
        this.context = context;
        this.data = data;
        this.tag = tag;
        spUtils = SPUtils.getInstance(context);
        cid = (String) spUtils.readData("meiyan").get("cid");
    }

    /**
     * Binds one address row. The position tags are rewritten on every bind because a recycled row
     * may last have shown a different index.
     */
    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<Address.AddressListEntity> datas, LayoutInflater inflater) {
        AddressHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address, null);
            holder = new AddressHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_address_name);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_address_phone_num);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_address_content);
            holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_address_bottom);
            holder.cb_isDefault = (CheckBox) convertView.findViewById(R.id.cb_address_default);
            holder.ll_modify = (LinearLayout) convertView.findViewById(R.id.ll_address_modify);
            holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_address_del);
            convertView.setTag(holder);
        } else {
            holder = (AddressHolder) convertView.getTag();
        }

        if ("list".equals(tag)) {
            holder.rl_bottom.setVisibility(View.GONE);
        } else {
            holder.rl_bottom.setVisibility(View.VISIBLE);
        }

        // The displayed address is province, city, county and street joined with no separator. For
        // example, "A", "B", "C" and "12 D" give "ABC12 D".
        Address.AddressListEntity addressListEntity = datas.get(position);
        String receiverName = addressListEntity.getReceiverName();
        String receiverPhone = addressListEntity.getReceiverPhone();
        String address = addressListEntity.getReceiverProvince()
                + addressListEntity.getReceiverCity()
                + addressListEntity.getReceiverCounty()
                + addressListEntity.getReceiverAddress();
        String isDefault = addressListEntity.getIsDefault();


        CommonUtils.setTextForTV(holder.tv_name, receiverName);
        CommonUtils.setTextForTV(holder.tv_phone, receiverPhone);
        CommonUtils.setTextForTV(holder.tv_add, address);

        // Only the exact string "1" counts as the default. setDefault writes "2" to every other
        // entry.
        if ("1".equals(isDefault)) {
            holder.cb_isDefault.setChecked(true);
        } else {
            holder.cb_isDefault.setChecked(false);
        }

        holder.cb_isDefault.setTag(position);
        holder.ll_del.setTag(position);
        holder.ll_modify.setTag(position);

        // The adapter itself listens to all three controls, so onClick tells them apart by view
        // id.
        holder.cb_isDefault.setOnClickListener(this);
        holder.ll_del.setOnClickListener(this);
        holder.ll_modify.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // getMyView stored this tag as an Integer; it is unboxed here and names the row the
        // control was last bound to.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.cb_address_default:
                //默认收货地址
                if (NetUtils.isNetworkConnected(context)) {
                    setDefault(position);
                }
                break;

            case R.id.ll_address_del:
                //删除收货地址
                if (NetUtils.isNetworkConnected(context)) {
                    delReceiver(position);
                }
                break;

            case R.id.ll_address_modify:
                //修改收货地址
                Address.AddressListEntity addressListEntity = data.get(position);
                Intent intent = new Intent(context, AddReceiverActivity.class);
                intent.putExtra("from", "modify");
                intent.putExtra("entity", addressListEntity);
                context.startActivity(intent);
                break;
        }
    }

    class AddressHolder {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_add;
        RelativeLayout rl_bottom;
        CheckBox cb_isDefault;
        LinearLayout ll_modify;
        LinearLayout ll_del;
    }

    //删除收货地址
    private void delReceiver(final int position) {
        // Deletion uses the same update_address action as setDefault and is told apart by status
        // "2" instead of isDefault "1".
        showDialog();
        token = (String) spUtils.readData("meiyan").get("token");
        String addrId = data.get(position).getId();
        params = new MyHttpParams("http://admin.app.example:80/app_meiyan/client.do", "user", "update_address");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("addrId", addrId);
        params.addBodyParameter("status", "2");
        // The callbacks run after this method returns, which is why position is final and is
        // captured for use when the response arrives.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // The row is removed only after the server confirms. notifyDataSetChanged then
                    // rebinds the rows so their tags shift; deleting index 1 of three makes the
                    // old index 2 become index 1.
                    if (1 == res_code) {
                        String isDefault = data.get(position).getIsDefault();
                        data.remove(position);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new EventMsg("updateReceiver"));
                        hideDialog();
                    } else if (res_code == 0) {
                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                        hideDialog();
                    } else {
                        // re-login, then retry after a delay
                        NetUtils.reLoading(context, spUtils);
                        // The dialog stays up through the retry, and showDialog then sees it still
                        // showing and opens no second one.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.arg1 = position;
                        // what = 1 routes the retry back to delReceiver with the same position in
                        // arg1.
                        mHandler.sendMessageDelayed(message, 3000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure or a cancellation only closes the dialog. The list is left
                // unchanged and nothing is retried.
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
     * Re-runs a request after the re-login delay: what 0 means setDefault and what 1 means
     * delReceiver, with the row position in arg1. The no-argument Handler is tied to the looper of
     * the thread that builds the adapter, so retries run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        int position = msg.arg1;
                        setDefault(position);
                        break;
                    case 1:
                        int arg = msg.arg1;
                        delReceiver(arg);
                        break;
                }
            }
        }
    };


    //设为默认收货地址
    private void setDefault(final int position) {
        // Marks one address as the default on the server, then updates the local list to match
        // without reloading it.
        showDialog();
        token = (String) spUtils.readData("meiyan").get("token");
        String addrId = data.get(position).getId();
        params = new MyHttpParams("http://admin.app.example:80/app_meiyan/client.do", "user", "update_address");
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("addrId", addrId);
        params.addBodyParameter("isDefault", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    if (1 == res_code) {
                        // Every entry is first set to "2" and only then is the chosen one set to
                        // "1", so exactly one row is the default. For example, with the default at
                        // index 0 and index 2 tapped, the loop sets all three to "2" and then
                        // index 2 becomes "1". Reversing the order would clear the new default as
                        // well.
                        for (int i = 0; i < data.size(); i++) {
                            data.get(i).setIsDefault("2");
                        }
                        data.get(position).setIsDefault("1");
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new EventMsg("updateReceiver"));
                        hideDialog();
                    } else if (res_code == 0) {
                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                        hideDialog();
                    } else {
                        // re-login, then retry after a delay
                        Message message = Message.obtain();
                        // what = 0 routes the retry to setDefault.
                        message.what = 0;
                        message.arg1 = position;
                        NetUtils.reLoading(context, spUtils);
                        mHandler.sendMessageDelayed(message, 3000);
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
     * Writes the row's name, phone, id and joined address to the "meiyan" store under
     * receiverName, receiverPhone, receiverId and receiverAdd. The address is joined the same way
     * getMyView joins it.
     */
    private void saveReceiverToSp(int position) {
        Address.AddressListEntity addressListEntity = data.get(position);
        String receiverName = addressListEntity.getReceiverName();
        String receiverPhone = addressListEntity.getReceiverPhone();
        String address = addressListEntity.getReceiverProvince()
                + addressListEntity.getReceiverCity()
                + addressListEntity.getReceiverCounty()
                + addressListEntity.getReceiverAddress();
        String receiverId = addressListEntity.getId();
        Map<String, Object> map = new HashMap<>();
        map.put("receiverName", receiverName);
        map.put("receiverAdd", address);
        map.put("receiverPhone", receiverPhone);
        map.put("receiverId", receiverId);
        spUtils.writeData("meiyan", map);
    }

    /**
     * Opens a new dialog only when none exists or the last one was dismissed, so repeated calls
     * during one request show a single dialog.
     */
    private void showDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new LoadDialog(context, true, "正在操作...");
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
