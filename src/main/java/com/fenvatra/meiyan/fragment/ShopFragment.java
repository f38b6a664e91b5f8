/*
 * Runs the shopping-cart screen: it loads the user's cart from the server into a pull-to-refresh
 * list, tracks which items are selected, lets the user edit quantities or delete items, and hands
 * the selection to an order-confirmation screen. When the view is created, initView, initData and
 * initEvent run in that order. initData checks the network and the stored login flag, then
 * getShopList fetches the cart and setData fills the adapter. Selection lives as a flag on each
 * TrolleyListEntity in mList, and reSetData recomputes the count, the total and the checkbox and
 * button states from those flags. EventBus messages drive reloads and selection states. Server
 * codes other than 0 or 1 go to NetUtils.reLoadingTag with a request tag, and a later "reload_suc"
 * event with that tag re-runs the same request.
 */
package com.fenvatra.meiyan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.activity.ConfirmOrderActivity;
import com.fenvatra.meiyan.activity.ConfirmPickOrderActivity;
import com.fenvatra.meiyan.adapter.ListBaseAdapter;
import com.fenvatra.meiyan.adapter.ShopAdapter;
import com.fenvatra.meiyan.event.EventMsg;
import com.fenvatra.meiyan.model.BackContact;
import com.fenvatra.meiyan.model.Goods;
import com.fenvatra.meiyan.model.Shop;
import com.fenvatra.meiyan.model.StoragePick;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.CommonUtils;
import com.fenvatra.meiyan.utils.NetUtils;
import com.fenvatra.meiyan.utils.SPUtils;
import com.fenvatra.meiyan.utils.WindowUtils;
import com.fenvatra.meiyan.widget.EditNumDialog;
import com.fenvatra.meiyan.widget.LoadDialog;
import com.fenvatra.meiyan.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

//购物车
public class ShopFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		android.view.View.OnClickListener,ListBaseAdapter.OnDataChangeListener,OnItemClickListener
{

	private View view;
	private CheckBox cb_allPick;
	private TextView tv_amount;
	private TextView tv_money;
	private Button btn_buy;
	private Button btn_del;
	private LinearLayout ll_left;
	private LinearLayout ll_allPick;
	private RelativeLayout rl_bottom;
	private LinearLayout ll_fail;
	private LinearLayout ll_empty;
	private LinearLayout ll_load;
	private TextView tv_reload;
	private TextView tv_load;
	private TextView tv_edit;
	private TextView tv_finish;
	private LRecyclerView lrv_shop;
	private View emptyView;
	/**
	 * Request tags handed to NetUtils.reLoadingTag; getLoadState compares the tag of a
	 * "reload_suc" event against these to decide which request to repeat.
	 */
	private int GET_SHOP = 10;
	private int DEL_GOODS = 11;
	private int SET_NUM = 12;
	private int GET_RECORD = 13;
	private SPUtils spUtils;
	private MyHttpParams params;
	private String role;
	private String cid;
	private String token;
	/**
	 * Object and action names sent with the cart-list request; delete and quantity updates reuse
	 * the object but pass their own action.
	 */
	private String client_object = "user";
	private String client_action = "trolleyList";
	/**
	 * Cart entries currently shown; each entry's goodsSelect flag is the single source of
	 * selection used by buy, delete, totals and the all-pick checkbox.
	 */
	private List<Shop.TrolleyListEntity> mList;
	private ShopAdapter mAdapter;
	private LRecyclerViewAdapter mLRecyclerViewAdapter;
	private LoadDialog dialog;
	/**
	 * Page to request; setData replaces the list when it is 1 and appends to the adapter
	 * otherwise.
	 */
	private int page_num = 1;
	/**
	 * Formatted total of the selected items, written by reSetData and passed to the order screen;
	 * confirmOrder overwrites it with the server's total.
	 */
	private String totalMoney;
	private boolean isActivity;
	private String goodsContent;
	private boolean hasGl;
	private EditNumDialog editNumDialog;
	/**
	 * When true, getShopList skips its blocking loading dialog, so background or pull-down reloads
	 * show only the list's own refresh indicator.
	 */
	private boolean isRefresh = false;
	private String havePayMoney;
	private MessageDialog delDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// EventBus throws if the same subscriber is registered twice, so registration is guarded
		// in case onCreate runs again for this instance.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected View getLoadingTargetView()
	{
		return null;
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
										ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_shop, container, false);
		spUtils = SPUtils.getInstance(getActivity());
		// The returned map is not used here; each request reads the preferences again so it always
		// picks up the latest cid and token.
		spUtils.readData("meiyan");
		if (getArguments() != null)
		{
			isActivity = getArguments().getBoolean("isActivity");
		}
		// initData and initEvent both touch the views found by initView, so this order must be
		// kept.
		initView();
		initData();
		initEvent();
		return view;
	}

	private void initEvent()
	{
		btn_buy.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		ll_allPick.setOnClickListener(this);
		tv_reload.setOnClickListener(this);
		tv_load.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		ll_empty.setOnClickListener(this);
		// A pull-down always restarts at page 1 and sets isRefresh, so no dialog covers the list
		// while the pull indicator is showing.
		lrv_shop.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				page_num = 1;
				isRefresh = true;
				initData();
			}
		});
	}

	private void initData()
	{
		// Without a network only the failure layout is shown; its reload text calls back into
		// initData.
		if (!NetUtils.isNetworkConnected(getActivity()))
		{
			//无网络
			setViewVisibility("noNatWork");
			ll_fail.setVisibility(View.VISIBLE);
		} else
		{
			ll_fail.setVisibility(View.GONE);
			Map<String, ?> readData = spUtils.readData("meiyan");
			// A missing or false "isLoad" flag counts as logged out. The adapter is cleared and
			// mList becomes an empty list, so later loops over mList see no items, and the login
			// prompt is shown.
			Boolean isLoad = (Boolean) readData.get("isLoad");
			if (isLoad != null && isLoad)
			{
				getShopList();
			} else
			{
				if (mAdapter != null)
				{
					mAdapter.clear();
				}
				mList = new ArrayList<>();
				setViewVisibility("login");
			}
		}
	}

	public void setBackLeft()
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_left_back, null);
		ll_left.addView(view);
		RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_header_left);
		rl_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
	}

	private void getShopList()
	{
		// The loading dialog is created once and reused by later calls.
		if (!isRefresh) {
			if (dialog==null){
				dialog = new LoadDialog(getActivity(),false,"正在加载...");
			}
			dialog.show();
		}
		// Credentials are re-read on each call so a re-login between calls is reflected in the
		// request.
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		role = (String) readData.get("role");
		params = new MyHttpParams(getActivity(), "http://server.example:80/app/client.do",
				client_object, client_action);
		params.addBodyParameter("page_num", page_num + "");
		params.addBodyParameter("userId", cid);
		params.addBodyParameter("token", token);
		// Connection timeout in milliseconds; a timeout ends in onError, which closes the dialog
		// and stops the refresh indicator.
		params.setConnectTimeout(5000);
		x.http().get(params, new CommonCallback<String>()
		{

			@Override
			public void onCancelled(CancelledException cex)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				// Passing 0 tells the list that no new rows arrived and ends any pull-to-refresh
				// animation.
				lrv_shop.refreshComplete(0);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				lrv_shop.refreshComplete(0);
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				// The response is parsed with Gson. A res_code of 1 means success, 0 means the
				// server sent a message to show, and any other value starts the reload path.
				Shop shop = new Gson().fromJson(result, Shop.class);
				int res_code = shop.getRes_code();
				String res_msg = shop.getRes_msg();
				if (res_code == 1)
				{
					List<Shop.TrolleyListEntity> trolley_list = shop.getTrolley_list();
					setData(trolley_list, page_num);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					// The number of rows received is passed to end the refresh; a null list counts
					// as 0.
					lrv_shop.refreshComplete(trolley_list == null ? 0 : trolley_list.size());
				} else if (res_code == 0)
				{
					WindowUtils.showMsg(getActivity(), res_msg);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					lrv_shop.refreshComplete(0);
				} else
				{
					// The dialog stays open here; getLoadState dismisses it on "reload_fail" or
					// "user_clean", and a "reload_suc" retry calls getShopList, which reuses it.
					NetUtils.reLoadingTag(getActivity(), spUtils, GET_SHOP);
					lrv_shop.refreshComplete(0);
				}
			}

		});
	}

	/**
	 * 商品列表请求成功后，设置适配器，显示页面，如果购物车无数据，显示空布局
	 *
	 * @param trolley_list
	 * @param page_nums
	 */
	private void setData(List<Shop.TrolleyListEntity> trolley_list, int page_nums)
	{
		// On the first page the adapter is built lazily, only once. It gets this fragment as its
		// data-change listener, is wrapped for LRecyclerView, and receives a divider and an empty
		// view whose click reloads page 1.
		if (page_nums == 1)
		{
			if (mAdapter == null)
			{
				mAdapter = new ShopAdapter(getActivity(), this,true);
				mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
				initLRecyclerView(lrv_shop, mLRecyclerViewAdapter);
				DividerDecoration divider = new DividerDecoration.Builder(getActivity())
						.setHeight(R.dimen.line_hight)
						.setColorResource(R.color.line_color)
						.build();
				lrv_shop.addItemDecoration(divider);
				lrv_shop.setHasFixedSize(true);
				lrv_shop.setEmptyView(emptyView, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						LogUtil.i("reload");
						page_num = 1;
						initData();
					}
				});
				mLRecyclerViewAdapter.setOnItemClickListener(this);
			}
			// The server list replaces mList and is handed to the adapter. Selection flags sit on
			// the entries themselves, so fresh entries arrive unselected unless the server sets
			// them.
			mList = trolley_list;
			//编辑状态之后可能重新刷新数据，如果是编辑状态变为非编辑状态
			mAdapter.setEdit(false);
			// For an empty cart the method returns before reSetData, and the bottom bar with its
			// totals is hidden by setViewVisibility("empty").
			if (mList == null || mList.size() == 0)
			{
				//购物车无数据，应显示空布局
				setViewVisibility("empty");
				mAdapter.setDataList(mList);
				return;
			} else
				{
				//购物车有数据，显示
				setViewVisibility("finish");
				// Pull-to-refresh is turned back on here because editData disables it while
				// editing.
				lrv_shop.setPullRefreshEnabled(true);
				mAdapter.setDataList(mList);
			}
		} else {
			// Later pages are appended to the adapter's data.
			mAdapter.addAll(trolley_list);
		}
		reSetData();
	}

	private void initView()
	{
		cb_allPick = (CheckBox) view.findViewById(R.id.cb_frag_shop_allPick);
		tv_amount = (TextView) view.findViewById(R.id.tv_frag_shop_goodsNum);
		tv_money = (TextView) view.findViewById(R.id.tv_frag_shop_money);
		btn_buy = (Button) view.findViewById(R.id.btn_frag_shop_buy);
		btn_del = (Button) view.findViewById(R.id.btn_frag_shop_del);
		ll_left = (LinearLayout) view.findViewById(R.id.ll_header_left);
		ll_allPick = (LinearLayout) view
				.findViewById(R.id.ll_frag_shop_allPick);
		rl_bottom = (RelativeLayout) view
				.findViewById(R.id.rl_frag_shop_bottom);
		ll_fail = (LinearLayout) view
				.findViewById(R.id.ll_frag_shop_fail);
		ll_empty = (LinearLayout) view
				.findViewById(R.id.ll_frag_shop_empty);
		// Inflated without a parent and later handed to setEmptyView in setData.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
		ll_load = (LinearLayout) view
				.findViewById(R.id.ll_frag_shop_load);
		tv_reload = (TextView) view.findViewById(R.id.tv_reLoading);
		tv_load = (TextView) view.findViewById(R.id.tv_layout_load_view);
		tv_edit = (TextView) view.findViewById(R.id.tv_frag_edit);
		tv_finish = (TextView) view.findViewById(R.id.tv_frag_finish);
		lrv_shop = (LRecyclerView) view.findViewById(R.id.lrv_frag_shop);
		// When hosted as a standalone activity, a back button that finishes the activity is added
		// to the header.
		if (isActivity)
		{
			setBackLeft();
		}
	}

	@Override
	protected void initViewsAndEvents()
	{
	}

	/**
	 * Message what 1 re-fetches the cart, and what 3 re-fetches the user list before opening the
	 * order screen.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg != null && 1 == msg.what)
			{
				getShopList();
			}
			if (msg != null && 3 == msg.what)
			{
				getRecordList();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_frag_shop_buy:
				// btn_buy is selected only while at least one item is selected, as kept by
				// reSetData, onItemClick and the selection events. Role "5" gets a permission
				// message instead of an order.
				if (btn_buy.isSelected())
				{
					/* 购买 拼接数据 */
					if ("5".equals(role)){
						WindowUtils.showMsg(getActivity(), getResources().getString(R.string.role_5_permission));
					} else {
						// One Goods is built per selected entry. The same cart total is passed for
						// both money arguments of each Goods, and the list goes to jumpActicity.
						goodsList = new ArrayList<>();
						if (mList.size() > 0)
						{
							for (int i = 0; i < mList.size(); i++)
							{
								if (mList.get(i).isGoodsSelect())
								{
									Shop.TrolleyListEntity trolleyListEntity = mList.get(i);
									Goods goods = new Goods(trolleyListEntity.getGoodPhoto(),
											trolleyListEntity.getGoodName(),
											trolleyListEntity.getDescription(),
											trolleyListEntity.getGoodMoney(),
											trolleyListEntity.getGoodNum() + "",
											trolleyListEntity.getUnit(), totalMoney,
											totalMoney, trolleyListEntity.getGoodId(),
											trolleyListEntity.getRebackRate());
									goodsList.add(goods);
								}
							}
							jumpActicity();
						} else {
							Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_frag_shop_del:
				// 删除
				if (btn_del.isSelected())
				{
					// The selected ids are collected only to count them for the prompt text;
					// delGoods gathers the ids again when the user confirms.
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++)
					{
						if (mList.get(i).isGoodsSelect())
						{
							list.add(mList.get(i).getGoodId());
						}
					}
					// Exactly one selected item gets the singular prompt; for example, three
					// selected items get the prompt with the count 3.
					if (list.size() == 1)
					{
						showDelDialog("是否删除该商品");
						return;
					}
					showDelDialog("是否删除这" + list.size() + "件商品");
				} else
				{
					Toast.makeText(getActivity(), "请选择需要删除的商品", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_frag_shop_allPick:
				// The click area toggles the checkbox and then forces every entry's flag to match
				// the new state before the adapter and totals are refreshed.
				if (cb_allPick.isChecked())
				{
					//全选--》非全选
					cb_allPick.toggle();
					for (int i = 0; i < mList.size(); i++)
					{
						mList.get(i).setGoodsSelect(false);
					}
				} else
				{
					cb_allPick.toggle();
					for (int i = 0; i < mList.size(); i++)
					{
						mList.get(i).setGoodsSelect(true);
					}
				}
				mAdapter.setDataList(mList);
				reSetData();
				break;
			case R.id.ll_frag_shop_empty:
				//刷新数据
				page_num = 1;
				initData();
				break;
			case R.id.tv_frag_edit:
				editData();
				break;
			case R.id.tv_frag_finish:
				editFinish();
				break;
			// 请先登录
			case R.id.tv_layout_load_view:
				toLoginActivity();
				break;
			// 重新加载
			case R.id.tv_reLoading:
				page_num = 1;
				initData();
				break;
		}
	}

	/**
	 * 删除商品
	 */
	private void delGoods()
	{
		// A new dialog is made only when none is showing, so a retry after re-login does not stack
		// dialogs.
		if (dialog == null || !dialog.isShowing())
		{
			dialog = new LoadDialog(getActivity(), false, "正在删除...");
			dialog.show();
		}
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		role = (String) readData.get("role");
		params = new MyHttpParams(getActivity(), "http://server.example:80/app/client.do",
				client_object, "del_from_trolley");
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		// Ids are joined with a trailing comma; for example, selected ids 7 and 9 give "7,9,".
		String del_goodsIds = "";
		for (int i = 0; i < mList.size(); i++)
		{
			if (mList.get(i).isGoodsSelect())
			{
				del_goodsIds += mList.get(i).getGoodId() + ",";
			}
		}
		params.addBodyParameter("goodsIds", del_goodsIds);
		x.http().get(params, new CommonCallback<String>()
		{

			@Override
			public void onCancelled(CancelledException cex)
			{
				if (dialog.isShowing() && dialog != null)
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				if (dialog.isShowing() && dialog != null)
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				Shop shop = new Gson().fromJson(result, Shop.class);
				int res_code = shop.getRes_code();
				String res_msg = shop.getRes_msg();
				if (res_code == 1)
				{
					// On success, if the whole cart was selected, the adapter is cleared and
					// reloaded from the server. Otherwise the selected rows are removed from the
					// adapter and mList is rebuilt from the unselected entries. For example, with
					// three entries and only the second selected, mList keeps the first and the
					// third, and totals are then recomputed.
					reSetData();
					if (mAdapter.getDataList()==null||mAdapter.getDataList().size()==0){
						initData();
					}
					if (dialog.isShowing() && dialog != null)
					{
						dialog.dismiss();
					}
					// 判断是否全选，全选的话删除之后不刷新notifyData，只重新加载数据
					if (cb_allPick.isChecked())
					{
						mAdapter.clear();
						initData();
					} else {
						// 非全选，移除选中的商品
						mAdapter.removieSelectedItem();
						List<Shop.TrolleyListEntity> mLists = new ArrayList<>();
						for (int i = 0; i < mList.size(); i++)
						{
							if (!mList.get(i).isGoodsSelect())
							{
								mLists.add(mList.get(i));
							}
						}
						mList = mLists;
					}
					reSetData();
				} else if (res_code == 0)
				{
					WindowUtils.showMsg(getActivity(), res_msg);
					if (dialog.isShowing() && dialog != null)
					{
						dialog.dismiss();
					}

				} else
				{
					// A failed session stores DEL_GOODS, so a later "reload_suc" repeats the
					// delete with the same selection.
					NetUtils.reLoadingTag(getActivity(), spUtils, DEL_GOODS);
				}
			}

		});
	}

	/**
	 * 编辑完成
	 */
	private void editFinish()
	{
		// Finishing edit mode sends every quantity to the server; the list leaves edit mode only
		// after a successful response.
		setGoodsNum();
	}

	/**
	 * 设置商品数量
	 */
	private void setGoodsNum()
	{
		if (dialog == null || !dialog.isShowing())
		{
			dialog = new LoadDialog(getActivity(), false, "正在加载...");
			dialog.show();
		}
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		role = (String) readData.get("role");
		params = new MyHttpParams(getActivity(), "http://server.example:80/app/client.do",
				client_object, "modify_trolley_count");
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		String modify_trolley_count = "";
		// Every entry is sent, not just the selected ones, as id~num~price with a trailing comma.
		// For example, (7, 2, 9.9) and (9, 1, 3) give "7~2~9.9,9~1~3,".
		for (int i = 0; i < mList.size(); i++)
		{
			modify_trolley_count += getIdNumPrice(mList.get(i).getGoodId(),mList.get(i).getGoodNum(),mList.get(i).getGoodMoney()) + ",";
		}
		params.addBodyParameter("goodsIdMount", modify_trolley_count);
		x.http().get(params, new CommonCallback<String>()
		{

			@Override
			public void onCancelled(CancelledException cex)
			{
				if (dialog.isShowing() && dialog != null)
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
				if (dialog.isShowing() && dialog != null)
				{
					dialog.dismiss();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				// Set before the reload so the follow-up getShopList does not open a second
				// loading dialog.
				isRefresh = true;
				Shop shop = new Gson().fromJson(result, Shop.class);
				int res_code = shop.getRes_code();
				String res_msg = shop.getRes_msg();
				if (res_code == 1)
				{
					// Edit mode is left and the cart is reloaded so the list shows the quantities
					// the server stored.
					setViewVisibility("finish");
					mAdapter.setEdit(false);
					//设置完商品数量后刷新列表
					initData();
					if (dialog.isShowing() && dialog != null)
					{
						dialog.dismiss();
					}
				} else if (res_code == 0)
				{
					WindowUtils.showMsg(getActivity(), res_msg);
					if (dialog.isShowing() && dialog != null)
					{
						dialog.dismiss();
					}

				} else
				{
					NetUtils.reLoadingTag(getActivity(), spUtils, SET_NUM);
				}
			}

		});
	}

	/**
	 * 点击编辑按钮
	 */
	private void editData()
	{
		// Edit mode shows delete and finish in place of buy. Pull-to-refresh is disabled so a
		// refresh cannot discard unsaved quantity changes.
		setViewVisibility("edit");
		lrv_shop.setPullRefreshEnabled(false);
		mAdapter.setEdit(true);
	}

	/**
	 * The cast works because goodsList is always assigned an ArrayList. The order screen also
	 * receives the selected total, the "shop" origin marker and hasGl.
	 */
	private void jumpActicity()
	{
		Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
		intent.putParcelableArrayListExtra("orderList", (ArrayList<? extends Parcelable>) goodsList);
		intent.putExtra("totalMoney", totalMoney);
		intent.putExtra("come", "shop");
		intent.putExtra("hasGl", hasGl);
		startActivity(intent);
	}

	/**
	 * Fetches the first page of the company's user list. A non-empty list sets hasGl before the
	 * order screen opens, and the flag is never cleared in this class.
	 */
	private void getRecordList()
	{
		if (dialog == null || !dialog.isShowing())
		{
			dialog = new LoadDialog(getActivity(), true, "正在确认订单");
			dialog.show();
		}
		Map<String, ?> readData = spUtils.readData("meiyan");
		cid = (String) readData.get("cid");
		token = (String) readData.get("token");
		String companyId = (String) readData.get("company_id");
		params = new MyHttpParams(getActivity(), "http://server.example:80/app/client.do",
				"userInfo", "get_userList");
		params.addBodyParameter("page_num", "1");
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("companyId", companyId);
		x.http().get(params, new CommonCallback<String>()
		{

			@Override
			public void onCancelled(CancelledException cex)
			{
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String result)
			{
				LogUtil.e(result);
				BackContact backContact = new Gson().fromJson(result, BackContact.class);
				int res_code = backContact.getRes_code();
				String res_msg = backContact.getRes_msg();
				if (res_code == 1)
				{
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					List<BackContact.UserListEntity> userList = backContact.getUserList();
					if (userList.size() > 0)
					{
						hasGl = true;
					}
					jumpActicity();
				} else if (res_code == 0)
				{
					// Only this specific login-prompt message starts the reload path; any other
					// message just closes the dialog.
					if ("请先登录".equals(res_msg))
					{
						NetUtils.reLoadingTag(getActivity(), spUtils, GET_RECORD);
					}
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
				} else
				{
					NetUtils.reLoadingTag(getActivity(), spUtils, GET_RECORD);
				}
			}

		});
	}

	/**
	 * Filled on the buy click and read by jumpActicity.
	 */
	List<Goods> goodsList = new ArrayList<Goods>();
	/**
	 * Without a threadMode, EventBus delivers on the posting thread, so these view updates rely on
	 * the events being posted from the main thread.
	 */
	@Subscribe
	public void getLoadState(EventMsg eventMsg)
	{
		String msg = eventMsg.getMsg();
		if ("load".equals(msg))
		{
			// Login and logout both reload silently; with no login, initData clears the list and
			// shows the login prompt.
			isRefresh = true;
			initData();
		}
		if ("exit".equals(msg))
		{
			isRefresh = true;
			initData();
		}
		if ("noNetWork".equals(msg))
		{
			initData();
		}
		if ("refreshShop".equals(msg))
		{
			initData();
		}
		// Selection summaries sent from outside this class: all, some or none selected. They set
		// the checkbox and the enabled look of the buy and delete buttons without recomputing
		// totals.
		if ("allPick".equals(msg))
		{
			cb_allPick.setChecked(true);
			btn_buy.setSelected(true);
			btn_del.setSelected(true);
		}
		if ("partPick".equals(msg))
		{
			cb_allPick.setChecked(false);
			btn_buy.setSelected(true);
			btn_del.setSelected(true);
		}
		if ("noPick".equals(msg))
		{
			cb_allPick.setChecked(false);
			btn_buy.setSelected(false);
			btn_del.setSelected(false);
		}
		// 添加进购物车之后刷新购物车
		if ("addShop".equals(msg))
		{
			initData();
		}
		if ("hometabshoprefresh".equals(msg))
		{
			isRefresh = true;
			initData();
		}
		if ("reload_fail".equals(msg))
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}

		// The session is cleared through AppManager after closing any open dialog.
		if ("user_clean".equals(msg))
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			AppManager.getAppManager().userClean(getActivity());
		}
		// The tag is the one stored by NetUtils.reLoadingTag when the session failed, so only the
		// interrupted request is repeated.
		if ("reload_suc".equals(msg))
		{
			int tag = eventMsg.getTag();
			LogUtil.e("tag---------------------" + tag);
			if (GET_SHOP == tag)
			{
				getShopList();
			} else if (DEL_GOODS == tag)
			{
				delGoods();
			} else if (SET_NUM == tag)
			{
				setGoodsNum();
			} else if (GET_RECORD == tag)
			{
				getRecordList();
			}
		}
	}

	/**
	 * 编辑商品数量对话框
	 * 
	 * @param poision
	 * @param trolleyListEntity
	 */
	private void showEditDialog(final int poision, final Shop.TrolleyListEntity trolleyListEntity) {
		// goodNum must be a whole number; any other text makes parseInt throw.
		int num = Integer.parseInt(trolleyListEntity.getGoodNum());
		// The dialog is built once, but its confirm listener is replaced on every call so it acts
		// on the current position and entity.
		if (editNumDialog == null) {
			editNumDialog = new EditNumDialog(getActivity(), "提示", "取消", "确定", num,false);
			editNumDialog.setTitleShow(false);
			editNumDialog.setAutoDismiss2(false);
		}
		editNumDialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The new quantity is accepted only if it is at least sellMin; for example, with
				// sellMin "3" an entry of 2 shows a toast and the dialog stays open, because
				// auto-dismiss is off.
				if (Integer.parseInt(mList.get(poision).getSellMin()) <= editNumDialog.getNum()) {
					if (editNumDialog != null && editNumDialog.isShowing()) {
						editNumDialog.dismiss();
					}
					trolleyListEntity.setGoodNum(editNumDialog.getNum() + "");
					mList.get(poision).setGoodNum(editNumDialog.getNum() + "");
					mAdapter.notifyItemChanged(poision, trolleyListEntity);
					reSetData();
				} else {
					Toast.makeText(getActivity(), "购买商品数量不能小于" + mList.get(poision).getSellMin() , Toast.LENGTH_SHORT).show();
				}

			}
		});

		editNumDialog.setNum(num);
		editNumDialog.show();

	}

	/**
	 * 删除提示
	 * @param msg
	 */
	private void showDelDialog(String msg){
		// The confirm listener is attached once, when the dialog is first built; later calls only
		// swap the message text.
		if (delDialog == null) {
			delDialog = new MessageDialog(getActivity(),
					"提示", "取消", "确定", msg, false);
			delDialog.setTitleShow(false);
			delDialog.show();
			delDialog.setBtn2ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					delGoods();
				}
			});
		} else {
			delDialog.setMessage(msg);
			delDialog.show();
		}
	}
	/**
	 * Joins one item for the quantity update, for example "7", "2", "9.9" give "7~2~9.9".
	 */
	private String getIdNumPrice(String Id,String Num,String Price){
		return Id + "~" + Num + "~" + Price;
	}

	/**
	 * Page name reported to MobclickAgent between onResume and onPause.
	 */
	String pageName = "ShopFragment_"+"购物车";
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no events reach the fragment after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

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
	public void onDataChange(int position, Object object, int tag) {
		Shop.TrolleyListEntity trolleyListEntity = (Shop.TrolleyListEntity) object;
		switch (tag) {
			case 0:
				showEditDialog(position, trolleyListEntity);
				break;
		}
		mList.set(position, trolleyListEntity);
		mAdapter.notifyItemChanged(position, trolleyListEntity);
		reSetData();
	}
	/**
	 *重新计算数据，商品总数量，总价格
	 */
	private void reSetData(){
		// Sums price times quantity over the selected entries. For example, entries (9.9, 2)
		// selected and (3, 1) unselected give a count of 1 and a total of 19.8, shown as " (1)"
		// and "￥19.8".
		int selectNum = 0;
		float totalMoneys = 0;
		for (int i=0;i<mList.size();i++) {
			if (mList.get(i).isGoodsSelect()) {
				selectNum++;
				double d = Integer.parseInt(mList.get(i).getGoodNum());
				totalMoneys = (float) (Double.parseDouble(mList.get(i).getGoodMoney()) * d + totalMoneys);
			}
		}
		if (selectNum > 0) {
			tv_amount.setVisibility(View.VISIBLE);
			CommonUtils.setTextForTV(tv_amount, " (" + selectNum + ")");
		} else {
			tv_amount.setVisibility(View.GONE);
		}
		// For an empty mList the all-selected check returns true, so the checkbox is checked while
		// the buttons stay as they were. Otherwise a partial selection unchecks the box and
		// deselects the buttons, and the any-selected check then re-selects them.
		if (!getCheckBoxStatus(true)){
			cb_allPick.setChecked(false);
			btn_buy.setSelected(false);
			btn_del.setSelected(false);
		} else {
			cb_allPick.setChecked(true);
		}
		if (getCheckBoxStatus(false)){
			btn_buy.setSelected(true);
			btn_del.setSelected(true);
		}
		// "#.##" keeps at most two decimals and drops trailing zeros, so 20.0 becomes "20"; the
		// float sum can carry rounding error before formatting.
		DecimalFormat df = new DecimalFormat("#.##");
		totalMoney = df.format(totalMoneys);
		CommonUtils.setTextForTV(tv_money, "￥" + totalMoney);
	}

	/**
	 * 是否全部选中或者是否有选中的
	 * @param isAllChenked
	 * @return
	 */
	private boolean getCheckBoxStatus(boolean isAllChenked){
		for (int i=0;i<mList.size();i++){
			if (isAllChenked) {
				if (!mList.get(i).isGoodsSelect()){
					isAllChenked = false;
					break;
				}
			} else {
				if (mList.get(i).isGoodsSelect()){
					isAllChenked = true;
					break;
				}
			}
		}
		return isAllChenked;
	}

	/**
	 * Modes are plain strings; an unknown string changes nothing. The network-failure layout
	 * itself is toggled by initData, not here.
	 */
	private void setViewVisibility(String str){
		if (str.equals("edit")){
			lrv_shop.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			btn_buy.setVisibility(View.GONE);
			btn_del.setVisibility(View.VISIBLE);
			tv_edit.setVisibility(View.GONE);
			tv_finish.setVisibility(View.VISIBLE);
			ll_load.setVisibility(View.GONE);
		} else if (str.equals("empty")){
			lrv_shop.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.GONE);
			tv_edit.setVisibility(View.GONE);
			tv_finish.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
		} else if (str.equals("finish")){
			lrv_shop.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
			btn_buy.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);
			tv_finish.setVisibility(View.GONE);
			ll_load.setVisibility(View.GONE);
		} else if (str.equals("login")){
			ll_load.setVisibility(View.VISIBLE);
			lrv_shop.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			tv_edit.setVisibility(View.GONE);
			tv_finish.setVisibility(View.GONE);
		} else if (str.equals("noNatWork")){
			ll_load.setVisibility(View.GONE);
			lrv_shop.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			tv_edit.setVisibility(View.GONE);
			tv_finish.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		Shop.TrolleyListEntity trolleyListEntity = mList.get(position);
		if (trolleyListEntity.isGoodsSelect()) {
			trolleyListEntity.setGoodsSelect(false);
		} else {
			trolleyListEntity.setGoodsSelect(true);
		}
		if (!getCheckBoxStatus(true)){
			cb_allPick.setChecked(false);
			btn_buy.setSelected(false);
			btn_del.setSelected(false);
		} else {
			cb_allPick.setChecked(true);
		}
		if (getCheckBoxStatus(false)){
			btn_buy.setSelected(true);
			btn_del.setSelected(true);
		}
		mAdapter.notifyItemChanged(position, trolleyListEntity);
		mList.set(position, trolleyListEntity);
		reSetData();
	}

	/**
	 * 获取门店与提货信息后跳转到确认提货订单页面
	 *
	 * @param orderList
	 */
	private void confirmOrder(final List<Goods> orderList) {
		Map<String, ?> readData = spUtils.readData("meiyan");
		String token= (String) readData.get("token");
		String cid= (String) readData.get("cid");
		String shopId= (String) readData.get("shop_id");
		MyHttpParams params = new MyHttpParams(getActivity(), "http://server.example:80/app/client.do",
				"stock", "get_shop_and_take_info");
		goodsContent = getGoods(orderList);
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("shopId", shopId);
		params.addBodyParameter("goodsContent", goodsContent);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(
					org.xutils.common.Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onFinished() {
				// The buy button is re-enabled whatever the outcome, since onFinished runs after
				// success, error or cancel.
				btn_buy.setEnabled(true);
			}
			@Override
			public void onSuccess(String result) {
				LogUtil.e(result);
				StoragePick storagePick = new Gson().fromJson(result, StoragePick.class);
				int res_code = storagePick.getRes_code();
				if (1 == res_code) {
					Intent orderIntent = new Intent(getActivity(),
							ConfirmPickOrderActivity.class);
					orderIntent.putParcelableArrayListExtra("orderList", (ArrayList<? extends Parcelable>) orderList);
					orderIntent.putExtra("shopId", shopId);
					StoragePick.ShopInfoEntity shopInfo = storagePick.getShopInfo();
					StoragePick.TakeInfoEntity takeInfo = storagePick.getTakeInfo();
					StoragePick.StorageInfoEntity storageInfo = storagePick.getStorageInfo();
					String freight = storagePick.getFreight();
					havePayMoney = storagePick.getHavePayMoney();
					totalMoney = storagePick.getTotalMoney();
					orderIntent.putExtra("shopInfo", shopInfo);
					orderIntent.putExtra("takeInfo", takeInfo);
					orderIntent.putExtra("storageInfo", storageInfo);
					orderIntent.putExtra("freight", freight);
					orderIntent.putExtra("havePayMoney", havePayMoney);
					orderIntent.putExtra("totalMoney", totalMoney);
					orderIntent.putExtra("trolley", "1");
					startActivity(orderIntent);
				} else if (res_code == 0){
					String res_msg = storagePick.getRes_msg();
					Toast.makeText(getActivity(), res_msg,
							Toast.LENGTH_SHORT).show();
				} else {
					NetUtils.reLoading(getActivity(), spUtils);
				}
			}
		});

	}

	/**
	 * Joins the items with commas and no trailing comma; for example, ("7", "2", "box") and ("9",
	 * "1", "bag") give "7~2~box,9~1~bag".
	 */
	private String getGoods(List<Goods> orderList) {
		String s = "";
		double money = 0;
		for (int i = 0; i < orderList.size(); i++) {
			String goodsId = orderList.get(i).getGoodsId();
			String num =  orderList.get(i).getNum();
			String unit =  orderList.get(i).getUnit();
			money += ((Double.parseDouble(orderList.get(i).getPrice()))
					* (Double.parseDouble(num)));
			if (i == orderList.size() - 1) {
				s += goodsId + "~" + num + "~" + unit ;
			} else {
				s += goodsId + "~" + num + "~" + unit + ",";
			}
		}
		return s;
	}
}
