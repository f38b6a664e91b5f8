/*
 * Lists search keyword strings, one per row. The single text view is cached in a holder on the
 * row's tag, and each bind sets it to the string at that position.
 */
package com.fenvatra.meiyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.CommonUtils;

import java.util.List;

/**
 * @description: 显示出来的搜索关键字集合
 */

public class SearchKeyWordAdapter extends MyBaseAdapter<String> {

    public SearchKeyWordAdapter(Context context, List<String> data){
        super(context,data);
    }


    /**
     * The base adapter supplies the list and inflater. The position indexes directly into the
     * list, so the list must not shrink between notifying the adapter and drawing.
     */
    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent, final List<String> datas, LayoutInflater inflater) {
        CommentHolder holder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.item_search_keyword,null);
            holder = new CommentHolder();
            holder.tv_keyWord = (TextView) convertView.findViewById(R.id.tv_key_word);
            convertView.setTag(holder);
        }else {
            holder =(CommentHolder) convertView.getTag();
        }

        // Rebinding always overwrites the text, so a recycled row never shows an old keyword.
        CommonUtils.setTextForTV(holder.tv_keyWord,datas.get(position));

        return convertView;
    }
    class CommentHolder{
        TextView tv_keyWord;
    }
}
