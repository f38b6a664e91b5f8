/*
 * Shows the comments of a goods detail passed in the fragment arguments under the key
 * "goodsDetail", switching between a comment list and a no-comment label. onCreateFragmentView
 * inflates the layout, binds the views in initView and wires the "more" click in initEvent before
 * it reads the arguments, so every view exists before its visibility is set. A click on the "more"
 * text opens AllCommentActivity for the goods id of the first purchase entry. onResume and onPause
 * report the page to the analytics agent under pageName.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.AllCommentActivity;
import com.fenvatra.meiyan.adapter.CommentAdapter;
import com.fenvatra.meiyan.model.GoodsDetail;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.view.NoSlideListView;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 商品详情-商品评价Fragment
 */
public class GoodsCommentFragment extends BaseFragment implements View.OnClickListener {

    private NoSlideListView mListView;
    private LinearLayout ll_bottomMore;
    private TextView tv_noComment;
    private TextView tv_moreComment;

    private SPUtils spUtils;
    private View view;
    private GoodsDetail goodsDetail;


    public GoodsCommentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because initView looks every child up through it.
        view = inflater.inflate(R.layout.fragment_goods_comment, container, false);
        spUtils = SPUtils.getInstance(getActivity());

        initView();
        initEvent();
        // Without arguments nothing is toggled, so every view keeps the visibility set in the
        // layout, and goodsDetail stays null.
        if (getArguments() != null) {
            goodsDetail = getArguments().getParcelable("goodsDetail");
            if (goodsDetail != null && goodsDetail.getCommentList().size() > 0) {
                tv_noComment.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The "more" bar appears only when exactly five comments arrived; for example 4
                // comments or 6 comments both hide it.
                if (goodsDetail.getCommentList().size() == 5) {
                    ll_bottomMore.setVisibility(View.VISIBLE);
                } else {
                    ll_bottomMore.setVisibility(View.GONE);
                }
                CommentAdapter commentAdapter = new CommentAdapter(getActivity(), goodsDetail.getCommentList());
                mListView.setAdapter(commentAdapter);
            } else {
                tv_noComment.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                ll_bottomMore.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void initView() {
        mListView = (NoSlideListView) view.findViewById(R.id.lv_goods_comment);
        // Making the list non-focusable stops it from taking focus from the surrounding content
        // when it is filled.
        mListView.setFocusable(false);
        ll_bottomMore = (LinearLayout) view.findViewById(R.id.ll_goods_comment_bottom);
        tv_noComment = (TextView) view.findViewById(R.id.tv_goods_comment_frag_no_comment);
        tv_moreComment = (TextView) view.findViewById(R.id.tv_goods_comment_more);
    }

    private void initEvent() {
        tv_moreComment.setOnClickListener(this);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The same name goes to onPageStart and onPageEnd so that each analytics page start is closed
     * by a matching end.
     */
    String pageName = "GoodsCommentFragment_商品评价";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods_comment_more:
                Intent intent = new Intent(getActivity(), AllCommentActivity.class);
                // Takes the goods id from index 0 of the purchase list, so this relies on
                // goodsDetail having been set from the arguments and holding at least one purchase
                // entry.
                intent.putExtra("goodsId", goodsDetail.getPurchase().get(0).getGoodsId());
                getActivity().startActivity(intent);
                break;
        }
    }
}
