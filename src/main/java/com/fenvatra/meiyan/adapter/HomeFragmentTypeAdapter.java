/*
 * Fills the home page category grid: each BillInfo supplies a label in its message field and a
 * drawable resource id in its code field, shown as text and icon. Each bind also reads the
 * "is_vip" entry from the "meiyan" preferences into a field.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.BillInfo;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;

import java.util.List;

import org.xutils.image.ImageOptions;

public class HomeFragmentTypeAdapter extends MyBaseAdapter<BillInfo> {


    private Context context;
    private ImageOptions options;
    private LayoutInflater inflater;
    private String vipMark;
    private SPUtils utils;

    public HomeFragmentTypeAdapter(Context context,
                                    List<BillInfo> data) {
        super(context, data);
        this.context = context;
        options = MyHttpParams.getOptions();
        inflater = LayoutInflater.from(context);
        utils = SPUtils.getInstance(context);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent,
                          List<BillInfo> datas, LayoutInflater inflater) {
        CommentHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_frag_home_type, null);
            holder = new CommentHolder();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_frag_home_type);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_frag_home_type);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        //获取是否是vip用户
        vipMark = (String) utils.readData("meiyan").get("is_vip");

        CommonUtils.setTextForTV(holder.tv_type, datas.get(position).getRes_msg());
        // getRes_code is used directly as a drawable resource id, so it must name an image
        // resource in the app.
        holder.iv_type.setImageResource(datas.get(position).getRes_code());
        return convertView;
    }


    class CommentHolder{
        ImageView iv_type;
        TextView tv_type;
    }

}
