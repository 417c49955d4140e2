/*
 * Lists workbooks for purchase, totals the chosen count with price and postage, and opens
 * BuyXizibenActivity. initData creates mlist and calls getData1, which POSTs without parameters,
 * reads the unit price, the postage-free count and the postage from info, refills mlist, and
 * creates the adapter on the first success. The adapter reports the selected count and a per-copy
 * price through countPrice, which sets sumNUm and the total text. The order button checks sumNUm
 * and price, then passes them on in a Bundle.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.XizibenAdapter;
import com.sydaria.guoguo.model.XizibenInfo;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XizibenListActivity extends BaseFragmentActivity {
	private TextView priceSum;
	private MyListView mListView;
	private PullToRefreshScrollView xiZiBenRefreshScrollView;
	private XizibenAdapter mAdapter;
	private ArrayList<XizibenInfo.WorkbooklistBean> mlist;
	/**
	 * Selected book count, 0 until the adapter first reports one through countPrice.
	 */
	private int sumNUm;
	private TextView commit_order;
	private String price;
	private String mPostage;
	/**
	 * Read from the number field: postage is waived when the count is strictly greater than this.
	 */
	private int mLimtNumber;
	private RelativeLayout titleLayout;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiziben);
		initPass(savedInstanceState);
		initView();
		initData();
	}
	private void initPass(Bundle savedInstanceState) {

	}


	/**
	 * Overrides the framework method with no extra state saved.
	 */
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}
	private void initView() {
		priceSum = (TextView) findViewById(R.id.priceSum);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		xiZiBenRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.xiZiBenRefreshScrollView);

		xiZiBenRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		xiZiBenRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// A pull only triggers a request while no adapter is set, meaning no load
						// has succeeded yet; otherwise it ends the refresh spinner at once.
						if (mListView.getAdapter() == null) {
							getData1();
						} else {
							xiZiBenRefreshScrollView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}

				});

		mListView = (MyListView) findViewById(R.id.xiZiBenlistView);

		commit_order = (TextView) findViewById(R.id.commit_order);
		commit_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ordering needs at least one book and a loaded price.
				if (sumNUm==0){
					ToastUtils.showMessage("请先选择习字本");
					return;
				}
				if (TextUtils.isEmpty(price)) {
					ToastUtils.showMessage("请刷新数据");
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("price", price);
				// Stored as the Integer 0 when postage is waived, otherwise as the postage string
				// from the server.
				bundle.putSerializable("postage", sumNUm>mLimtNumber?0:mPostage);
				bundle.putSerializable("orderList",mlist);
				// The total is passed on as the displayed text, not as a number.
				bundle.putSerializable("priceSum",priceSum.getText().toString());
				bundle.putSerializable("sumNUm",sumNUm);
				openActivity(BuyXizibenActivity.class, bundle);
			}
		});

		TextView mTextView = new TextView(this);
		mTextView.setText("---已经在最底下了---");
		mTextView.setGravity(Gravity.CENTER);
		// Footer height of 60 dip converted to pixels, e.g. 180 at density 3.0.
		mTextView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(60)));
		mListView.addFooterView(mTextView);

		titleView.setText("选择购买");

	}

	private void initData() {
		// Created before the request so the success callback can clear and refill it.
		mlist = new ArrayList<>();
		getData1();

	}

	private void getData1() {
		RequestParams params = new RequestParams();

		String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_workbookpic);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if(jsonObject!=null){
						String code = (String) jsonObject.get("code");
						String msg = (String) jsonObject.get("msg");
						if(code.equals("200")){
                            Object info = jsonObject.get("info");
							String infoJson = info.toString();

                            JSONObject jsonObject1 = new JSONObject(infoJson);
                            price = jsonObject1.get("price").toString();//价格
							// Parsed as an integer because it is compared with the selected count.
							mLimtNumber = Integer.parseInt(jsonObject1.get("number").toString());//包邮本数
							mPostage = jsonObject1.get("postage").toString();//邮费

							XizibenInfo xizibenInfo = new Gson().fromJson(infoJson, XizibenInfo.class);
							mlist.clear();
							mlist.addAll(xizibenInfo.getWorkbooklist());
							// The adapter is created once with the first price; later loads refill
							// mlist and notify it, so that price is not passed in again.
							if (mListView.getAdapter() == null) {
								mAdapter = new XizibenAdapter(XizibenListActivity.this, mlist, R.layout.item_xiziben, price);
								mAdapter.setPriceOnClickListener(new XizibenAdapter.PriceOnClickListener() {
									@Override
									public void countPrice(int number, double countPrice) {
										sumNUm = number;
										// For example, with a limit of 3, postage 5 and a per-copy
										// price of 10, four books show 40.0 with no postage, while
										// two books show 20.0 + 5 = 25.0.
										if (number>mLimtNumber) {
											priceSum.setText("共: " + number + " 本  邮费: 0 元  \n合计: ￥ " + (float) (number * countPrice));
										}else{
											priceSum.setText("共: " + number + " 本  邮费:" + mPostage + " 元 \n合计: ￥ " + ((float) (number * countPrice) + Float.parseFloat(mPostage)));
										}

									}
								});
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}

						}else{
							ToastUtils.showMessage(msg);
						}
						stopProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
					ToastUtils.showMessage("请刷新数据");
				}

				// Ends the pull-to-refresh spinner after both a parsed response and a parse
				// failure.
				xiZiBenRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				stopProgressDialog();
				e.printStackTrace();
				ToastUtils.showMessage(s);
				xiZiBenRefreshScrollView.onRefreshComplete();
			}
		});
	}

    public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Same rounding as above: 60 dip at density 1.5 gives 90.5 and then 90.
        return (int) (dipValue * scale + 0.5f);
    }
}
