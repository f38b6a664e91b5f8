/*
 * Shows pickup/receiver contacts in a list and lets the user edit one, delete one or make one the
 * default. Each row's tappable views carry their row index as a tag, and one onClick routes by
 * view id: edit opens AddPickPersonActivity with the entity, while delete and set-default send a
 * GET request carrying the stored cid and token. A successful response is broadcast on EventBus;
 * an unrecognised result code starts NetUtils.reLoadingTag with DEL_PICK or SET_DEFAULT_PICK, and
 * the eventBus subscriber later replays the matching request for the row kept in the position
 * field. One loading dialog field serves both requests.
 */
package com.fenvatra.meiyan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.AddPickPersonActivity;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.PickPerson;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.LoadDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 收提货人Adapter
 */
public class PickPersonAdapter extends MyBaseAdapter<PickPerson.TakeGoodsInfoEntity> implements View.OnClickListener {

    /**
     * Set through setManage; when true every row shows its bottom bar with edit, delete and
     * default controls. It is read only in getMyView, so visible rows change on their next bind.
     */
    private boolean isManage;

    private Context mContext;


    /**
     * 各项的选中状态
     */
    private static HashMap<Integer, Boolean> isSelected;

    private SPUtils spUtils;
    private String cid;
    private String token;
    private MyHttpParams params;
    private LoadDialog dialog;
    /**
     * Object name sent with every request from this adapter; both actions share it.
     */
    private String client_object = "stock";

    /**
     * Tags passed to NetUtils.reLoadingTag and returned in EventMsg so the subscriber knows which
     * request to replay.
     */
    private int DEL_PICK = 1;
    private int SET_DEFAULT_PICK = 2;
    /**
     * Index of the last tapped row, kept so a replay after a session reload targets the same
     * contact.
     */
    private int position;
    /**
     * The same list handed to the base class; onClick and both request builders index it by row
     * position.
     */
    private List<PickPerson.TakeGoodsInfoEntity> data;

    public PickPersonAdapter(Context context, List<PickPerson.TakeGoodsInfoEntity> data) {
        super(context, data);
        mContext = context;
        this.data = data;
        spUtils = SPUtils.getInstance(context);
        // The static map is replaced by each new adapter, so all instances see the latest one;
        // every index from 0 to data.size()-1 starts false, e.g. three contacts give {0=false,
        // 1=false, 2=false}.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < data.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public void setManage(boolean isManage) {
        this.isManage = isManage;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent, List<PickPerson.TakeGoodsInfoEntity> datas, LayoutInflater inflater) {
        PickPersonHolder holder;
        if (convertView == null) {
            holder = new PickPersonHolder();
            convertView = inflater.inflate(R.layout.pick_person_lv_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_pick_person_name);
            holder.tv_card = (TextView) convertView.findViewById(R.id.tv_pick_person_card);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_pick_person_check);
            holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_act_pick_person_bottom);
            holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_pick_person_del);
            holder.ll_modify = (LinearLayout) convertView.findViewById(R.id.ll_pick_person_modify);
            holder.cb_default = (TextView) convertView.findViewById(R.id.cb_pick_person_default);
            convertView.setTag(holder);
        } else {
            holder = (PickPersonHolder) convertView.getTag();
        }

        if (isManage) {
            holder.rl_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.rl_bottom.setVisibility(View.GONE);
        }

        // isDefault "1" marks the default contact with the checked icon and label; any other value
        // shows the unchecked icon and offers to set it.
        if (datas.get(position).getIsDefault().equals("1")) {
            holder.iv_check.setImageResource(R.mipmap.shop_pitch);
            holder.cb_default.setText("默认收提货人");
        } else {
            holder.iv_check.setImageResource(R.mipmap.shop_pitch_no);
            holder.cb_default.setText("设为默认收提货人");
        }
        /*
            收提货人姓名和电话
         */
        String contactName = datas.get(position).getContactName();
        String contactPhone = datas.get(position).getContactPhone();
        String contactIdCard = datas.get(position).getContactIdCard();

        CommonUtils.setTextForTV(holder.tv_name, "姓名 : " + contactName);
        CommonUtils.setTextForTV(holder.tv_card, "联系电话 : " + contactPhone);


        // The row index is stored on each clickable view so the single shared listener can tell
        // which row was tapped; it is rewritten on every bind because a recycled view may now
        // stand for another row.
        holder.ll_modify.setTag(position);
        holder.cb_default.setTag(position);
        holder.ll_del.setTag(position);
        holder.iv_check.setTag(position);

        holder.ll_modify.setOnClickListener(this);
        holder.cb_default.setOnClickListener(this);
        holder.ll_del.setOnClickListener(this);
        holder.iv_check.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer set in getMyView.
        int position = (int) v.getTag();
        // Saved before any request so eventBus can replay the same row after a reload.
        this.position = position;
        switch (v.getId()) {
            case R.id.ll_pick_person_modify:
                PickPerson.TakeGoodsInfoEntity takeGoodsInfoEntity = data.get(position);
                Intent intent = new Intent(mContext, AddPickPersonActivity.class);
                intent.putExtra("from", "modify");
                intent.putExtra("entity", takeGoodsInfoEntity);
                mContext.startActivity(intent);
                break;
            // The check icon has no branch of its own and falls through, so tapping it sets the
            // default exactly like tapping the label.
            case R.id.iv_pick_person_check:

            case R.id.cb_pick_person_default:
                setDefault(position);
                break;
            case R.id.ll_pick_person_del:
                pickPersonDel(position);
                break;
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        PickPersonAdapter.isSelected = isSelected;
    }

    private void setDefault(final int position) {
        // A new dialog replaces the field on each call, so the callbacks and eventBus close the
        // most recent one.
        dialog = new LoadDialog(mContext, true, "正在设置...");
        dialog.show();
        // cid and token are read from the "meiyan" preferences on every call, so a replay after a
        // reload sends whatever values are stored then.
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        // Same endpoint and action as deletion; isDefault=1 here versus cancelMark=1 there is the
        // only difference in the request.
        params = new MyHttpParams(mContext, "http://admin.shop.example:80/app_shop/client.do", client_object, "update_shop_taker_info");
        params.addBodyParameter("id", data.get(position).getId());
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", data.get(position).getShopId());
        params.addBodyParameter("isDefault", "1");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                // The dialog is closed here and again in onFinished; the isShowing guard turns the
                // second close into a no-op.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // res_code 1 broadcasts "setDefaultPick"; 0 shows the server's message; any
                    // other value starts a reload tagged SET_DEFAULT_PICK.
                    if (1 == res_code) {
                        EventBus.getDefault().post(new EventMsg("setDefaultPick"));
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(mContext, res_msg);
                    } else {
                        NetUtils.reLoadingTag(mContext, spUtils, SET_DEFAULT_PICK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void pickPersonDel(int position) {
        dialog = new LoadDialog(mContext, true, "正在删除...");
        dialog.show();
        Map<String, ?> readData = spUtils.readData("meiyan");
        cid = (String) readData.get("cid");
        token = (String) readData.get("token");
        params = new MyHttpParams(mContext, "http://admin.shop.example:80/app_shop/client.do", client_object, "update_shop_taker_info");
        params.addBodyParameter("id", data.get(position).getId());
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("shopId", data.get(position).getShopId());
        // cancelMark=1 is sent in place of isDefault, with the same id, cid, token and shopId as
        // setDefault.
        params.addBodyParameter("cancelMark", "1");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int res_code = jsonObject.getInt("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Same result handling as setDefault, broadcasting "delPick" on success and
                    // tagging a reload with DEL_PICK.
                    if (1 == res_code) {
                        EventBus.getDefault().post(new EventMsg("delPick"));
                    } else if (res_code == 0) {
                        WindowUtils.showMsg(mContext, res_msg);
                    } else {
                        NetUtils.reLoadingTag(mContext, spUtils, DEL_PICK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    class PickPersonHolder {
        TextView tv_name;
        TextView tv_card;
        ImageView iv_check;
        RelativeLayout rl_bottom;
        LinearLayout ll_del;
        LinearLayout ll_modify;
        TextView cb_default;
    }

    @Subscribe
    public void eventBus(EventMsg msg) {
        int tag = msg.getTag();
        // After "reload_suc" the request named by the tag is re-sent for the saved position; a tag
        // matching neither constant does nothing.
        if ("reload_suc".equals(msg.getMsg())) {
            if (tag == SET_DEFAULT_PICK) {
                setDefault(position);
            } else if (tag == DEL_PICK) {
                pickPersonDel(position);
            }
        } else if ("reload_fail".equals(msg.getMsg())) {
            // "reload_fail" only closes the loading dialog, leaving the list unchanged.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if ("user_clean".equals(msg.getMsg())) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // "user_clean" passes the hosting screen to AppManager.userClean, so the context given
            // to the constructor must be an Activity or this cast throws.
            AppManager.getAppManager().userClean((Activity) mContext);
        }
    }
}
