/*
 * Binds shopping-cart items to rows and turns row taps into changes of the selection and quantity.
 * onBindItemHolder fills each row and tags the checkbox and the count controls with the row
 * position. All of them share this adapter's onClick, which edits the item in mDataList, reports
 * it to the change listener with a code and then redraws everything. Edit mode, switched through
 * setEdit, swaps the read-only count for the plus/minus controls. removieSelectedItem rebuilds the
 * list without the checked items.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.model.Shop;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.SuperViewHolder;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShopAdapter extends ListBaseAdapter<Shop.TrolleyListEntity> implements View.OnClickListener {

    private SPUtils spUtils;
    private String vipMark;
    /**
     * 该属性用来判断当前是否处于编辑状态
     */
    private boolean isEdit;

    public ShopAdapter(Context context, boolean hasImage) {
        super(context, hasImage);
    }

    /**
     * This constructor also gets the preferences helper that onClick reads the VIP flag from.
     */
    public ShopAdapter(Context context, OnDataChangeListener changeListener, boolean hasImage) {
        super(context, changeListener, hasImage);
        spUtils = SPUtils.getInstance(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.shop_lv_item;
    }

    /**
     * Changing the mode redraws every row at once, so all rows switch between the "xN" label and
     * the count controls together.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        Shop.TrolleyListEntity item = mDataList.get(position);

        CheckBox cb = holder.getView(R.id.cb_shop);
        ImageView iv = holder.getView(R.id.iv_shop);
        TextView tv_name = holder.getView(R.id.tv_shop_name);
        TextView tv_price = holder.getView(R.id.tv_shop_price);
        TextView tv_num = holder.getView(R.id.tv_shop_goodsnum);
        LinearLayout ll_shop_num = holder.getView(R.id.ll_shop_num);
        TextView tv_addnum = (TextView) (holder.getView(R.id.tv_shop_add_num));
        TextView tv_shownum = (TextView) holder.getView(R.id.tv_shop_show_num);
        TextView tv_subtractnum = (TextView) holder.getView(R.id.tv_shop_subtract_num);
        //规格描述
        TextView tv_des = holder.getView(R.id.tv_buy_des);
        //规格说明
        TextView tv_guige = holder.getView(R.id.iv_guige);

        if (isEdit) {
            tv_num.setVisibility(View.GONE);
            ll_shop_num.setVisibility(View.VISIBLE);
        } else {
            tv_num.setVisibility(View.VISIBLE);
            ll_shop_num.setVisibility(View.GONE);
        }


        // Checkbox state is read from the item on each bind, so recycled rows show this item's
        // choice and not the previous one.
        cb.setChecked(item.isGoodsSelect());
        String goodPhoto = item.getGoodPhoto();
        String goodName = item.getGoodName();
        String goodMoney = item.getGoodMoney();
        String unit = item.getUnit();
        String des = item.getDescription();
        String guige = item.getGuige();
        // options is not declared in this class and comes from the base adapter.
        setImage(iv, goodPhoto, options);

        if(!StringUtils.isEmpty(des)) {
            tv_des.setText(des);
        } else {
            // Items without a description show a fixed default phrase.
            tv_des.setText("营养美味！");
        }

        if(!StringUtils.isEmpty(guige)) {
            tv_guige.setVisibility(View.VISIBLE);
            tv_guige.setText(guige);
        } else {
            // INVISIBLE, not GONE, keeps the spec label's space, so rows line up whether or not a
            // spec exists.
            tv_guige.setVisibility(View.INVISIBLE);
        }

        CommonUtils.setTextForTV(tv_name, goodName);
        // Price text is the currency string resource, then the money, then "/" and the unit. For
        // example, money "12.5" with unit "kg" follows the currency sign as "12.5/kg".
        CommonUtils.setTextForTV(tv_price, mContext.getResources().getString(R.string.rmb) + goodMoney + "/" + unit);
        tv_num.setText("x" + item.getGoodNum());
        // goodNum is stored as a string. The same value appears as "x3" in the read-only label and
        // as "3" in the edit control.
        tv_shownum.setText(item.getGoodNum());

        // Each tag holds the row position, which lets the single shared onClick find the tapped
        // item. It is reset on every bind because rows are recycled.
        cb.setTag(position);
        tv_addnum.setTag(position); //设置tag,标记是第几个条目
        tv_subtractnum.setTag(position);
        tv_shownum.setTag(position);

        cb.setOnClickListener(this);
        tv_addnum.setOnClickListener(this);
        tv_subtractnum.setOnClickListener(this);
        tv_shownum.setOnClickListener(this);
    }

    /**
     * description:设置显示图片
     *
     * @param imageView
     * @param imgUrl
     * @param options
     */
    private void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        if (!StringUtils.isEmpty(imgUrl)) {
            String url = "http://admin.shop.example:80" + imgUrl;
            x.image().bind(imageView, url, options);
        } else {
            imageView.setImageResource(R.mipmap.default_32);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag gives the row. The VIP flag is reread from preferences on every click. goodNum
        // must parse as an int, or parseInt throws NumberFormatException before any case runs.
        int position = (int) v.getTag();
        vipMark = (String) spUtils.readData("meiyan").get("is_vip");
        int num = Integer.parseInt(mDataList.get(position).getGoodNum());
        Shop.TrolleyListEntity mItem;
        switch (v.getId()) {
            case R.id.cb_shop:
                mItem = mDataList.get(position); //条目对象
                CheckBox cb = (CheckBox) v;
                // The item's selection mirrors the checkbox state after the tap; the change is
                // then reported with code 2.
                if (cb.isChecked()) {
                    mItem.setGoodsSelect(true);
                } else {
                    mItem.setGoodsSelect(false);
                }

                mChangeListener.onDataChange(position, mItem, 2);
                break;
            case R.id.tv_shop_add_num:
                mItem = mDataList.get(position);
                // Adding has no upper limit here. The new count is written back as a string and
                // reported with code 1.
                num++;
                mItem.setGoodNum(num + "");
                mChangeListener.onDataChange(position, mItem, 1);
                break;

            case R.id.tv_shop_show_num:
                mItem = mDataList.get(position);
                // Tapping the count itself changes nothing and only reports the item with code 0.
                mChangeListener.onDataChange(position, mItem, 0);
                break;

            case R.id.tv_shop_subtract_num:
                // VIP users (flag "1") may go down to 1; everyone else stops at the item's
                // sellMin. Example with sellMin "5": a count of 6 becomes 5, and a count of 5
                // shows the toast and stays 5.
                if(vipMark != null && vipMark.equals("1")) {
                    mItem = mDataList.get(position);
                    if (num == 1) {
                        Toast.makeText(mContext, "购买数量不能小于1", Toast.LENGTH_SHORT).show();
                    } else if (num > 1) {
                        num--;
                    }
                    // The count is written back and reported with code 2 even when it did not
                    // change.
                    mItem.setGoodNum(num + "");
                    mChangeListener.onDataChange(position, mItem, 2);
                } else {
                    mItem = mDataList.get(position);
                    // sellMin must parse as an int. A count already below the minimum is left as
                    // is, with no toast.
                    int minNum = Integer.parseInt(mDataList.get(position).getSellMin());
                    if (num == minNum) {
                        Toast.makeText(mContext, "购买数量不能小于" + minNum, Toast.LENGTH_SHORT).show();
                    } else if (num > minNum) {
                        num--;
                    }
                    mItem.setGoodNum(num + "");
                    mChangeListener.onDataChange(position, mItem, 2);
                }

                break;

        }
        // Every click redraws all rows, so checkboxes and counts show the updated items.
        notifyDataSetChanged();

    }

    //删除选中的item
    public void removieSelectedItem() {
        // Unchecked items are copied in order into a new list, which then replaces the data. For
        // example, selections true, false, true leave only the middle item.
        List<Shop.TrolleyListEntity> mList = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).isGoodsSelect()) {
                continue;
            }
            mList.add(mDataList.get(i));
        }
        setDataList(mList);
    }
}
