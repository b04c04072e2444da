/*
 * A dialog that, once created, fetches the current user's order for one course and shows it.
 * onCreate binds the views and calls requestOrder, which starts a thread that sends a GET with
 * uid, cid and ctype through xUtils. onSuccess and onError only record the outcome in lresult and
 * hasError; onFinished then chooses between parseOrder and the failure text. parseOrder fills the
 * rows when the response's error flag is false and otherwise leaves a prompt showing.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单详情：打开时请求当前用户在该课程下的订单并显示
 */
public class OrderDialog extends Dialog implements View.OnClickListener {

	/* 关闭按钮 */
	private ImageView closeiv;

	/* 提示文字（加载中、无订单、失败） */
	private TextView showtv;

	/* 订单内容 */
	private LinearLayout contentlayout;
	/**
	 * Order rows inside contentlayout, which only a successful parse makes visible.
	 */
	private TextView ordertv, nametv, phonetv, pricetv, addrtv;

	/* 上下文 */
	private Context context;

	/* 课程id */
	private String cid;

	/* 课程类型 */
	private String ctype;

	/* 请求标识 */
	private boolean hasError = false;

	/* 获取字符 */
	private String lresult = null;

	/**
	 * cid and ctype are kept and sent as query parameters on each request.
	 */
	public OrderDialog(Context context, int theme, String cid, String ctype) {
		super(context, theme);
		this.context = context;
		this.cid = cid;
		this.ctype = ctype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order);
		closeiv = (ImageView) findViewById(R.id.dialog_order_closeiv);
		showtv = (TextView) findViewById(R.id.dialog_order_showtv);
		contentlayout = (LinearLayout) findViewById(R.id.dialog_order_contentlayout);
		ordertv = (TextView) findViewById(R.id.dialog_order_ordertv);
		nametv = (TextView) findViewById(R.id.dialog_order_nametv);
		phonetv = (TextView) findViewById(R.id.dialog_order_phonetv);
		pricetv = (TextView) findViewById(R.id.dialog_order_pricetv);
		addrtv = (TextView) findViewById(R.id.dialog_order_addrtv);
		closeiv.setOnClickListener(this);
		// Called after binding because the request's callbacks write into these views.
		requestOrder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_order_closeiv:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求订单详情
	 */
	public void requestOrder() {
		new Thread() {
			public void run() {
				// Both flags are reset per request, so a retry does not inherit the last outcome.
				hasError = false;
				lresult = null;
				String url = Bridge_URL.BASE_URL + "NewVerCourse/orderDetail.json";
				RequestParams params = new RequestParams(url);
				// uid is the key held by the application object.
				params.addQueryStringParameter("uid", BridgeApplication.getKey());
				params.addQueryStringParameter("cid", cid);
				params.addQueryStringParameter("ctype", ctype);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onFinished() {
						// Only a recorded success is parsed; an error or a missing result shows
						// the failure text instead.
						if (!hasError && lresult != null) {
							parseOrder(lresult);
						} else {
							showtv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 解析订单：{"error", "main": {"order","name","phone","price","addr"}}
	 */
	public void parseOrder(String content) {
		try {
			JSONObject o = new JSONObject(content);
			// getBoolean throws when error is missing, which lands in the catch and shows the
			// error text.
			if (!o.getBoolean("error")) {
				JSONObject main = o.getJSONObject("main");
				ordertv.setText("订单号：" + main.optString("order"));
				nametv.setText("姓名：" + main.optString("name"));
				phonetv.setText("手机：" + main.optString("phone"));
				pricetv.setText("价格：" + main.optString("price"));
				// optString gives "" for a missing key and "null" for a JSON null, so both count
				// as no address.
				String addr = main.optString("addr");
				// A course without a place leaves the address row out
				if ("".equals(addr) || "null".equals(addr)) {
					addrtv.setVisibility(View.GONE);
				} else {
					addrtv.setVisibility(View.VISIBLE);
					addrtv.setText("地址：" + addr);
				}
				// Success swaps the prompt text for the filled content.
				showtv.setVisibility(View.GONE);
				contentlayout.setVisibility(View.VISIBLE);
			} else {
				// The server's error flag keeps the content hidden and shows a no-order message.
				showtv.setText("暂无订单信息");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showtv.setText(StringUtils.getErrorString());
		}
	}
}
