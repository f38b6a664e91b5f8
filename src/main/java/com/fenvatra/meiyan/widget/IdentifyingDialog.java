/*
 * A captcha dialog that shows a code image loaded through xUtils, collects a typed code in an
 * IdentifyingCodeView and reports back through two callbacks. The host sets the listeners and
 * supplies the image path with setIdentifyingImage. A refresh tap is passed on to the refresh
 * listener. Once four characters are entered, the code goes to the identifying listener.
 */
package com.fenvatra.meiyan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.view.IdentifyingCodeView;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class IdentifyingDialog extends Dialog implements View.OnClickListener{
	private ImageView iv_identifying,iv_refresh,iv_close;
	private IdentifyingCodeView icv_identifying;
	private ImageOptions options;
	/**
	 * When true, back or search dismisses the dialog directly instead of going through Dialog's
	 * default key handling.
	 */
	private boolean canNotCancel = false;  //判断当前窗口是否可以被取消掉
	private View contentView;
	private OnRefreshClickListener mOnRefreshClick; //刷新按钮点击的回调
	private OnIdentifyingListener mOnIdentifyingListener;

	/**
	 * Views are looked up and their listeners wired here, before the dialog is ever shown.
	 */
	public IdentifyingDialog(Context context,boolean canNotCancel) {
		super(context);
		this.canNotCancel = canNotCancel;
		getContext().setTheme(R.style.ActionDialogStyle);
		super.setContentView(R.layout.layout_dialog_identifying);
		iv_identifying = (ImageView) findViewById(R.id.iv_identifying);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_close = (ImageView) findViewById(R.id.iv_identifying_close);
		icv_identifying = (IdentifyingCodeView) findViewById(R.id.icv_identifying);
		initEvent();
	}
	//设置图片给指定的ImageView
	private void setImgForIV(ImageView iv,String url){
		if(!StringUtils.isEmpty(url)){
			url = "http://admin.example:80"+url;
			x.image().bind(iv, url, options);
		}
	}
	
	public void setOnRefreshClick(OnRefreshClickListener listener){
		mOnRefreshClick = listener;
	}
	public void setOnIdentifyingListener(OnIdentifyingListener listener){
		mOnIdentifyingListener = listener;
	}
	/**
	 * 对外的设置图形验证码图片的方法
	 * @param url
	 */
	public void setIdentifyingImage(String url){
		// The relative path gets a fixed server origin prepended; a url that StringUtils.isEmpty
		// reports as empty leaves the current image as it is. The options passed along are only
		// assigned in onCreate.
		if(!StringUtils.isEmpty(url)){
			url = "http://admin.example:80"+url;
			x.image().bind(iv_identifying, url, options);
		}
	}
	
	private void initEvent(){
		iv_close.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
		icv_identifying.setInputCompleteListener(new IdentifyingCodeView.InputCompleteListener() {
			
			@Override
			public void inputComplete() {
				String identifyingStr = icv_identifying.getTextContent();
				// Only an exact length of four reaches the callback: "7a3k" is reported, "7a3" is
				// not.
				if(identifyingStr.length()==4){
					mOnIdentifyingListener.onIdentifying(identifyingStr);
				}
			}

			@Override
			public void deleteContent() {
				
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Image options come from MyHttpParams once the dialog is first created.
		options = MyHttpParams.getOptions();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {// back或search按键
			if(canNotCancel){
				this.dismiss();
				handled = true;
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
		}else 
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public void onClick(View v) {
		// Close dismisses the dialog itself; refresh only notifies the refresh listener and
		// reloads nothing here.
		switch (v.getId()) {
		case R.id.iv_identifying_close:
			this.dismiss();
			break;
		case R.id.iv_refresh:
			mOnRefreshClick.onRefresh();
			break;
		}
	}
	
	/**
	 * Empties the code view so a new code can be typed.
	 */
	public void clearIdentifying(){
		icv_identifying.clearAllText();
	}
	
	public interface OnRefreshClickListener{
		public void onRefresh();
	}

	public interface OnIdentifyingListener{
		//输入验证码结束的回调
		public void onIdentifying(String identifying);
	}

}
