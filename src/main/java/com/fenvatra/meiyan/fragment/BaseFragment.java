/*
 * Base class for the app's fragments that fixes the lifecycle order subclasses rely on. onAttach
 * keeps the Context in mContext, onCreateView hands off to onCreateFragmentView, and once the view
 * exists onViewCreated calls initViewsAndEvents, so subclasses can use their views there. It also
 * provides a shared loading dialog, a jump to the login screen, image binding against the server
 * host, and setup for pull-to-refresh lists.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.BaseActivity;
import com.fenvatra.meiyan.activity.LoginOrRegisterActivity;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    private LoadDialog loadDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so subclasses have a Context without calling getActivity.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateFragmentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateFragmentView has returned the view, so the views found in it are
        // ready here.
        initViewsAndEvents();
    }

    /**
     * 创建Fragment的视图
     */
    public abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 加载时被遮盖的视图, 没有时返回null
     */
    protected abstract View getLoadingTargetView();

    /**
     * 视图创建后初始化
     */
    protected abstract void initViewsAndEvents();

    /**
     * 显示或隐藏加载对话框
     */
    protected void toggleShowLoading(boolean toggle, String msg) {
        if (toggle) {
            // A new dialog is built only when none is showing, so repeated calls do not stack
            // dialogs; a null msg falls back to a default loading text.
            if (loadDialog == null || !loadDialog.isShowing()) {
                loadDialog = new LoadDialog(getActivity(), false, msg == null ? "正在加载..." : msg);
                loadDialog.show();
            }
        } else if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    protected void toLoginActivity() {
        startActivity(new Intent(getActivity(), LoginOrRegisterActivity.class));
        // Must run right after startActivity to replace the default transition with the bottom-in
        // animation.
        getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_normal);
    }

    protected void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
        // imgUrl is a server-relative path that is appended to the fixed host prefix; an empty or
        // null path shows a downsampled local placeholder instead.
        if (!StringUtils.isEmpty(imgUrl)) {
            x.image().bind(imageView, "http://api.example:80" + imgUrl, options);
        } else {
            imageView.setImageBitmap(BaseActivity.decodeSampledBitmapFromResource(getResources(), 342, 228));
        }
    }

    /**
     * 初始化下拉刷新列表
     */
    public void initLRecyclerView(LRecyclerView mRecyclerView, LRecyclerViewAdapter mLRecyclerViewAdapter) {
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * 初始化网格布局的下拉刷新列表
     */
    public void initLRecyclerView(LRecyclerView mRecyclerView, LRecyclerViewAdapter mLRecyclerViewAdapter, int spanCount) {
        // Unlike the linear variant, this one sets a refresh progress style and sets the layout
        // manager before the adapter.
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
    }
}
