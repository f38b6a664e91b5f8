/*
 * A full-screen dialog fragment that pages through a list of image URLs, with a row of dots
 * marking the current page. The arguments constructor keeps the URLs and the start index in fields
 * and also in the argument Bundle. onCreateView falls back to that Bundle when the fields are
 * empty, then builds the dots and the pager. After that, a page listener keeps the highlighted dot
 * in step with the selected page.
 */
package com.fenvatra.meiyan.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.widget.image.HackyViewPager;
import com.fenvatra.meiyan.widget.image.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed because the constructor takes arguments; it also puts them in a Bundle, from
 * which a dialog that the system re-creates (through the no-arg constructor) reads them.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ImagePagerDialog extends DialogFragment{

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;
	private int pagerPosition;
	private List<String> urls;
	private Context mContext;
	private LinearLayout ll_dot;
	
	// The system uses this when it re-creates the fragment; the fields stay empty until
	// onCreateView reads the arguments.
	public ImagePagerDialog() {
	}

	public ImagePagerDialog(Context context,int poisition,List<String> urls){
		this.mContext = context;
		this.pagerPosition = poisition;
		this.urls = urls;
		Bundle args = new Bundle();
		args.putInt(EXTRA_IMAGE_INDEX, poisition);
		// The list is copied because Bundle stores string lists only as ArrayList<String>.
		args.putStringArrayList(EXTRA_IMAGE_URLS, new ArrayList<String>(urls));
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// urls is null only after the no-arg constructor, which is how a re-created dialog is
		// detected.
		if (urls == null) {// 系统重建时从参数恢复
			mContext = getActivity();
			pagerPosition = getArguments().getInt(EXTRA_IMAGE_INDEX);
			urls = getArguments().getStringArrayList(EXTRA_IMAGE_URLS);
		}
		View mView = inflater.inflate(R.layout.image_pager_dialog, null);
		initView(mView);
		initEvent();
		return mView;
	}
	
	
	
	
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The window gets its style, draws the system bar backgrounds, is stretched to match
            // the parent both ways and is centred.
            View layoutInflater = LayoutInflater.from(getActivity()).inflate(R.layout.image_pager_dialog, null);
            Dialog dialog = new Dialog(getActivity(),R.style.MyImagePagerDialogStyle);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setContentView(layoutInflater);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 全屏
            dialog.getWindow().setGravity(Gravity.CENTER);
            return dialog;
        }
	
	
	
			
	
	
	

	private void initView(View rootView) {
		mPager = (HackyViewPager) rootView.findViewById(R.id.image_pager);
		ll_dot = (LinearLayout) rootView.findViewById(R.id.ll_dot);
		// One dot per URL, each 15 by 15 pixels with 5 pixels on either side, all starting
		// unselected.
		for(int i=0;i<urls.size();i++){
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(15,15);
			LP_FW.leftMargin=5;
			LP_FW.rightMargin=5;
			iv.setImageResource(R.mipmap.no_select_dot);
			ll_dot.addView(iv,LP_FW);
		}
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getChildFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		// The dot is set by hand because the page listener is only registered later in initEvent.
		// A position outside the list leaves every dot unselected.
		setSelect(pagerPosition);
		mPager.setCurrentItem(pagerPosition);
	}
	
	
	private void initEvent() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setSelect(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	private void setSelect(int position) {
		// Exactly one dot shows the selected image: for three URLs and position 1, the second dot
		// is selected and the first and third are cleared.
		for(int i=0;i<ll_dot.getChildCount();i++){
			ImageView iv = (ImageView) ll_dot.getChildAt(i);
			if(i==position)
				iv.setImageResource(R.mipmap.select_dot);
			else
				iv.setImageResource(R.mipmap.no_select_dot);
		}
	}

}
