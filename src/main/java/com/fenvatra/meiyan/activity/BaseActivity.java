/*
 * Serves as the base screen for the app, wrapping every subclass layout in a shared frame with a
 * header bar and a content container. onCreate builds this frame and looks up the header slots and
 * container first. Only after that can the overridden setContentView variants and the header
 * setters be called, since they all add views into those slots. On every resume it checks the
 * stored cid against the server and hands the screen to AppManager when the reply's res_code is 0.
 * It also offers helpers for list setup, keyboard hiding on touch, remote image binding and a
 * downscaled placeholder bitmap.
 */
package com.fenvatra.meiyan.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @ClassName: BaseActivity
 * @Description: Activity的基类
 */
public class BaseActivity extends FragmentActivity
{
	private LinearLayout				ll_left;

	private LinearLayout				ll_title;

	protected LinearLayout				ll_right;

	private RelativeLayout				rl_header;

	private RelativeLayout				mContentView;

	/**
	 * Static, so one flag is shared by every activity: subclasses set it after a request
	 * completes, and any activity's onDestroy resets it to false.
	 */
	private static boolean				isLoadSuc	= false;

	protected Context					mContext;

	private View						conFailedView;

	private SPUtils						spUtils;

	private MyHttpParams				params;

	private boolean						isOtherLoad;


	public static boolean isLoadSuc()
	{
		return isLoadSuc;
	}

	public static void setIsLoadSuc(boolean isLoadSuc)
	{
		BaseActivity.isLoadSuc = isLoadSuc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Calls super directly because the overridden setContentView adds into mContentView, which
		// is still null at this point; the base layout must be installed before any findViewById
		// below can succeed.
		super.setContentView(R.layout.layout_base);
		
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		spUtils = SPUtils.getInstance(this);
		
		// Only on API 19+ is the status bar made translucent. Content then draws under it, so the
		// main layout is padded down by the status bar height to keep the header visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	        //设置透明状态栏  
	        setTranslucentStatus(true);   
	        
	        // Tints the status and navigation bars with head_color so the translucent bar matches
	        // the header.
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setNavigationBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.head_color);
	        
	        //对主体layout进行设置，添加paddingTop
	        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_act_base_main);
	        mainLayout.setPadding(0, WindowUtils.getStatusHeight(this), 0, 0);
	    }  

		mContext = this;
		rl_header = (RelativeLayout) super.findViewById(R.id.layout_header);
		mContentView = (RelativeLayout) super.findViewById(R.id.layout_container);
		ll_left = (LinearLayout) super.findViewById(R.id.ll_header_left);
		ll_title = (LinearLayout) super.findViewById(R.id.ll_header_title);
		ll_right = (LinearLayout) super.findViewById(R.id.ll_header_right);
		// Runs after ll_left is looked up, because it inflates the back button into that slot;
		// every subclass therefore gets a back button unless it hides ll_left.
		setBackLeft();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Every subclass layout ends up here, inside the shared container with full width and height
	 * and weight 1. Calling it before onCreate has run fails because mContentView is still null.
	 */
	@Override
	public void setContentView(View view)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		
		
		mContentView.addView(view, lp);
	}

	/**
	 * Runs on every resume. It reads cid from the "meiyan" preferences and skips the check when
	 * cid is empty or the literal string "null". Otherwise it sends cid plus the device id from
	 * MyHttpParams.getImeo in an asynchronous GET.
	 */
	public void otherLoad()
	{
		String cid = (String) spUtils.readData("meiyan").get("cid");
		
		if (!TextUtils.isEmpty(cid) && !"null".equals(cid)) {
			
			params = new MyHttpParams(this, "http://api.example:80/app_meiyan/client.do", "user",
					"user_compare_imei");
			
		params.addBodyParameter("cid", cid);
			
		params.addBodyParameter("imei", MyHttpParams.getImeo(this));
			
			LogUtil.e(params.toString());
			
		x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
			public void onSuccess(String result) {
				
				LogUtil.e(result);
	
				JSONObject json;
				
				try {
					
					json = new JSONObject(result);
					
					int res_code = json.getInt("res_code");
	
					// A res_code of 0 is the only case acted on: the activity is passed to
					// userKickedOut. Any other code, a parse failure or a network error changes
					// nothing.
					if (res_code == 0) {
						
						AppManager.getAppManager().userKickedOut(BaseActivity.this);
						
					}
	
				} catch (JSONException e) {
	
					e.printStackTrace();
				
				}
	
			}
	
				@Override
			public void onError(Throwable ex, boolean isOnCallback) {
	
				}
	
				@Override
			public void onCancelled(Callback.CancelledException cex) {
	
				}
	
				@Override
			public void onFinished() {
	
				}

			});
	
		}
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		otherLoad();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Inflates with no parent, so the root's own layout params are dropped; the View overload
		// then applies match-parent params inside the container.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}

	/**
	 * Adds the view only when connect is false; with connect true the call does nothing and the
	 * container stays as it was.
	 */
	public void setContentView(View view, boolean connect)
	{
		if (!connect)
		{
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			mContentView.addView(view, lp);

		}
	}

	public void setContentView(int layoutResID, boolean connect)
	{
		if (!connect)
		{
			View view = LayoutInflater.from(this).inflate(layoutResID, null);
			setContentView(view, connect);

		}
	}

	/**
	 * 无网络连接时,点击可以重新加载
	 * 
	 * @param layoutResID
	 */
	private void reConnectToNet(final int layoutResID)
	{
		// Requires setConnectFailedView to have run first, since conFailedView is null until then.
		// A click does nothing unless the network is up and the container has children; it then
		// clears the container and re-inflates the given layout.
		TextView textView = (TextView) conFailedView.findViewById(R.id.tv_reLoading);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (NetUtils.isNetworkConnected(BaseActivity.this) && mContentView.getChildCount() > 0)
				{
					mContentView.removeAllViews();
					View view = LayoutInflater.from(BaseActivity.this).inflate(layoutResID, null);
					setContentView(view);
				}
			}
		});
	}

	/**
	 * 无网络连接时,点击可以重新加载
	 * 
	 * @param view
	 */
	private void reConnectToNet(final View view)
	{
		TextView textView = (TextView) conFailedView.findViewById(R.id.tv_reLoading);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (NetUtils.isNetworkConnected(BaseActivity.this) && mContentView.getChildCount() > 0)
				{
					// Clears the failure view and any other children, then re-adds the same view
					// instance that was passed in, rather than a fresh inflation.
					mContentView.removeAllViews();
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
					mContentView.addView(view, lp);
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Drops the container and context references after AppManager has released the activity,
		// and clears the shared load flag for whatever screen comes next.
		mContentView = null;
		mContext = null;
		setIsLoadSuc(false);
	}

	/**
	 * 设置header的可见否
	 * 
	 * @param visibility
	 */
	public void setHeadVisibility(int visibility)
	{
		rl_header.setVisibility(visibility);
	}

	/**
	 * 设置header的标题
	 * 
	 * @param titleId
	 */

	public void setTitle(int titleId, int textColor)
	{
		// Each setTitle overload adds a new TextView to ll_title, so calling it twice shows two
		// titles side by side rather than replacing the first. This variant uses 18sp and no
		// ellipsis.
		TextView textView = new TextView(this);
		textView.setTextSize(18f);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		textView.setText(getString(titleId));
		ll_title.addView(textView);
	}

	public void setTitle(String title, int textColor)
	{
		TextView textView = new TextView(this);
		textView.setTextSize(20f);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		textView.setText(title);
		// A 10-em width on a single line with an end ellipsis keeps long titles from pushing into
		// the left and right header slots.
		textView.setEms(10);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		ll_title.addView(textView);
	}

	public void setTitle(String title)
	{
		TextView textView = new TextView(this);
		textView.setTextSize(20f);
		textView.setTextColor(getResources().getColor(R.color.whiteColor));
		textView.setGravity(Gravity.CENTER);
		textView.setText(title);
		textView.setEms(10);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		ll_title.addView(textView);
	}

	/**
	 * 设置title的view
	 * 
	 * @param view
	 */
	public void setTitle(View view)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_title.addView(view, lp);
	}

	/**
	 * 设置左边的view是否可见
	 * 
	 * @param visibility
	 */
	public void setLeftVisibility(int visibility)
	{
		ll_left.setVisibility(visibility);
	}

	/**
	 * 连接网络失败的时候调用的view
	 */
	public void setConnectFailedView()
	{
		// Adds the failure view on top of whatever the container already holds, which is why the
		// reload handlers check for children and clear them.
		conFailedView = LayoutInflater.from(this)
								.inflate(R.layout.layout_connect_failed, null);
		mContentView.addView(conFailedView);
	}

	/**
	 * 设置左边的view为header_back
	 */
	public void setBackLeft()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.layout_left_back, null);
		ll_left.addView(view);
		RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_header_left);
		rl_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 设置左边的view
	 * 
	 * @param view
	 *            传入的自定义View
	 */
	public void setLeft(View view)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_left.addView(view, lp);
	}

	public void setRight(View view)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_right.addView(view, lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean b = false;
		// While any view has focus, a touch that reaches the activity only hides the soft
		// keyboard. The result of the hide call is returned and super is not called; without focus
		// the event goes to the default handling.
		if (getCurrentFocus() != null)
		{
			//收起键盘
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			b = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
																.getWindowToken(), 0);
		}
		else
		{
			b = super.onTouchEvent(event);
		}
		
		return b;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit, leaving the other window flags
			// alone; setAttributes must follow for the change to take effect.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	
	/**
	 * 初始化下拉刷新控件
	 * 
	 * @param lrv_prolists
	 * @param mLRecyclerViewAdapter
	 */
	public void initLRecyclerView(LRecyclerView lrv_prolists, LRecyclerViewAdapter mLRecyclerViewAdapter)
	{
		lrv_prolists.setAdapter(mLRecyclerViewAdapter);
		lrv_prolists.setLayoutManager(new LinearLayoutManager(this));
	}

	/**
	 * 创建网格布局的下拉刷新控件
	 */
	public void initLRecyclerView(LRecyclerView mRecyclerView,
			LRecyclerViewAdapter mLRecyclerViewAdapter, int spanCount) {
		// Sets the LRecyclerView refresh progress style and a grid of spanCount columns before
		// attaching the adapter.
		mRecyclerView.setRefreshProgressStyle(23);
		// 一行显示几个
		GridLayoutManager manager = new GridLayoutManager(this, spanCount);
		mRecyclerView.setLayoutManager(manager);

		mRecyclerView.setAdapter(mLRecyclerViewAdapter);

	}
	
	protected void toLoginActivity() {
		startActivity(new Intent(mContext, LoginOrRegisterActivity.class));
		overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_normal);
	}
	
	protected void setImage(ImageView imageView, String imgUrl, ImageOptions options) {
		// A non-empty imgUrl is treated as a path relative to the API host and loaded
		// asynchronously by xUtils with the given options.
		if (!StringUtils.isEmpty(imgUrl)) {
			
					String url = "http://api.example:80" + imgUrl;
	
			x.image()
					.bind(imageView, url, options);

		} else {
			// Without a URL, shows the bundled placeholder decoded at a sample size aimed at 342
			// by 228.
			imageView.setImageBitmap(decodeSampledBitmapFromResource(
					mContext.getResources(), 342, 228));

		}
	}
	
	/**
	 * 返回图片等比缩小后的bitmap
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int reqWidth, int reqHeight) {

		// 第一次解析将inJustDecodeBounds设置为true来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, R.mipmap.default_32_list, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// 使用获取到的inSampleSize再次解析图片
		options.inJustDecodeBounds = false;

		// The second pass decodes the same default_32_list resource at the chosen inSampleSize;
		// the method never decodes any other image.
		return BitmapFactory.decodeResource(res, R.mipmap.default_32_list,
				options);

	}

	/**
	 * 
	 * 计算图片等比缩小的采样率.<br>
	 * 
	 * 当图片实际宽高大于目标宽高时,计算出实际宽高与目标宽高的比例ratio.<br>
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays 1 when the image already fits, so the image is decoded at full size. For example,
		// a 300-high, 1000-wide image against 228 by 342 gives heightRatio round(1.32)=1 and
		// widthRatio round(2.92)=3.
		int inSampleSize = 1;
		// 计算出实际宽高和目标宽高的比率
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

}
