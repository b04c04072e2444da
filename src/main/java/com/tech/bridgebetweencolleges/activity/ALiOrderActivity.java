/*
 * Collects a buyer's name and phone for one course passed in through the launching Intent, lets
 * them apply a coupon, and submits the order to the server before moving to the payment screen.
 * initView reads the extras and fills the summary, hiding rows whose values are missing. Choosing
 * a coupon goes through ALiPreferentialActivity and comes back in onActivityResult, which
 * recomputes resultprice, the amount later sent. The submit button validates input, then
 * requestObject sends a GET on a background thread. Its callback hands the response to parseJson,
 * which starts ALiPayActivity on success.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单提交页面
 */
public class ALiOrderActivity extends Activity implements View.OnClickListener{

	private ImageView backiv;
	private TextView tv1;//course name
	private TextView tv2;//机构
	private TextView tv3;//系统
	private TextView tv4;//区域
	private TextView tv5;//价格
	private RelativeLayout layout2;//机构
	private RelativeLayout layout3;//系统
	private RelativeLayout layout4;//地区
	private TextView originalpricetv,realpricetv,preferentialpricetv;
	private EditText nameet;
	private EditText phoneet;//手机号
	private RelativeLayout preferentiallayout;//优惠券
	private TextView submittv;
	/**
	 * Coupon fields filled by onActivityResult from the picker's result. enough is the minimum
	 * course price the coupon needs, coupon is the amount subtracted, and ticketid is forwarded to
	 * the payment screen as "cid".
	 */
	private String enough="";
	private String coupon="";
	private String ticketid="";
	/**
	 * Coupon scope. "1" means any course, "3" requires coupon_user_course to equal ctype, and "4"
	 * requires alone_course to equal courseid.
	 */
	private String coupon_user_type;
	private String coupon_user_course;
	private String alone_course;
	private String addr;
	private String systme;
	private String price;
	private String courseid;
	private String ctype;	
	private String name;
	private String code;
	private String ticket;
	private String order;
	/**
	 * Formats the discounted price with exactly two decimals, so 99.5 minus 20 becomes "79.50".
	 */
	private DecimalFormat df;
	private String typess;
	private String institutionsname;
	private String gid;
	/**
	 * Request code for the coupon picker; onActivityResult only acts on results carrying it.
	 */
	public static final int CODE = 12345;//优惠券
	private String uid;
	/**
	 * Written by the network callback and read in onFinished to choose between the failure toast
	 * and parseJson; requestObject resets both before each request.
	 */
	private boolean hasError = false;
	private String lresult = null;
	/**
	 * Amount submitted and passed to payment: the raw price unless a coupon was accepted, in which
	 * case it is the formatted difference.
	 */
	private String resultprice;
	private ToastUtils toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aliorder);
		initView();
	}
	
	
	public void initView() {
		Intent i=getIntent();
		courseid=i.getStringExtra("id");
		name=i.getStringExtra("name");
		ctype=i.getStringExtra("ctype");
		// Maps ctype to a label for the payment screen; any other ctype leaves typess null.
		if ("video".equals(ctype)) {
			typess="视频课程";
		}else if ("train".equals(ctype)) {
			typess="培训课程";
		}else if ("live".equals(ctype)) {
			typess="直播课程";
		}
		df=new DecimalFormat("######0.00");
		institutionsname=i.getStringExtra("institutionsname");
		gid=i.getStringExtra("gid");
		systme=i.getStringExtra("systme");
		addr=i.getStringExtra("addr");
		price=i.getStringExtra("price");
		
		toast=new ToastUtils(this);
		backiv=(ImageView)findViewById(R.id.activity_aliorder_backiv);
		backiv.setOnClickListener(this);
		
		tv1=(TextView)findViewById(R.id.activity_aliorder_coursenametv);
		tv2=(TextView)findViewById(R.id.activity_aliorder_institutionstv);
		tv3=(TextView)findViewById(R.id.activity_aliorder_systmetv);
		tv4=(TextView)findViewById(R.id.activity_aliorder_areatv);
		tv5=(TextView)findViewById(R.id.activity_aliorder_pricetv);
		layout2=(RelativeLayout)findViewById(R.id.activity_aliorderlayout3);
		layout3=(RelativeLayout)findViewById(R.id.activity_aliorderlayout4);
		layout4=(RelativeLayout)findViewById(R.id.activity_aliorderlayout5);
		
		// Here and below, an extra counts as present only if it is non-null, non-empty and not the
		// literal text "null"; missing optional rows are hidden with GONE so they take no space.
		if (!"".equals(name)&&!"null".equals(name)&&name!=null) {
			tv1.setText(name);
		}else {
			tv1.setText("校企桥课程");
		}
		
		if(!"".equals(institutionsname)&&!"null".equals(institutionsname)&&institutionsname!=null){
			layout2.setVisibility(View.VISIBLE);
			tv2.setText(institutionsname);
		}else{
			layout2.setVisibility(View.GONE);
		}
		
		if (!"".equals(systme)&&!"null".equals(systme)&&systme!=null) {
			layout3.setVisibility(View.VISIBLE);
			tv3.setText(systme);
		}else {
			layout3.setVisibility(View.GONE);
		}
		
		if (!"".equals(addr)&&!"null".equals(addr)&&addr!=null) {
			layout4.setVisibility(View.VISIBLE);
			tv4.setText(addr);
		}else {
			layout4.setVisibility(View.GONE);
		}
		
		// Both branches start resultprice as the raw extra; when price is missing, the submit
		// handler refuses to send the order.
		if (!"".equals(price)&&!"null".equals(price)&&price!=null) {
			tv5.setText(price+"元");
			resultprice=price;
		}else{
			tv5.setText("暂无");
			resultprice=price;
		}
		//个人信息
		nameet=(EditText)findViewById(R.id.activity_aliorder_stunameet);
		phoneet=(EditText)findViewById(R.id.activity_aliorder_phoneet);
		
		//优惠
		preferentiallayout=(RelativeLayout)findViewById(R.id.activity_aliorderlayout10);
		preferentiallayout.setOnClickListener(this);
		originalpricetv=(TextView)findViewById(R.id.activity_aliorder_originalpricetv);
		preferentialpricetv=(TextView)findViewById(R.id.activity_aliorder_preferentialpricetv);
		realpricetv=(TextView)findViewById(R.id.activity_aliorder_realpricetv);
		submittv=(TextView)findViewById(R.id.activity_aliorder_submittv);
		submittv.setOnClickListener(this);
		
		// Before any coupon, the original and real price match and the discount reads zero.
		originalpricetv.setText("¥"+price);
		preferentialpricetv.setText("¥0");
		realpricetv.setText("¥"+price);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.activity_aliorder_submittv:
			// Spaces and newlines are stripped before measuring, so a name typed as only blanks
			// counts as empty.
			String nameet1=nameet.getText().toString();
			String nameet2=StringUtils.removeSpaceEditText(nameet1);
			String str3 = nameet2.replace("\n", "");
			boolean bl1 = !TextUtils.isEmpty(nameet.getText()) && str3.length() > 0;
			
			String phoneet1=phoneet.getText().toString();
			String phoneet2=StringUtils.removeSpaceEditText(phoneet1);
			String str4 = phoneet2.replace("\n", "");
			boolean bl2 = !TextUtils.isEmpty(phoneet.getText()) && str4.length() > 0;
			
			// Checks run in order, and the first failure shows one toast and stops: name, phone
			// present, phone exactly 11 characters, mobile-number format, then a usable price.
			// Only the cleaned name and phone reach requestObject.
			if (bl1) {
				if (bl2) {
					int nu=str4.length();
					if (nu==11) {
						boolean isMobileNO = StringUtils.isMobileNO(str4);
						if (isMobileNO) {											
							if (!"".equals(price)&&!"null".equals(price)&&price!=null) {
								requestObject(str3, str4, ctype);
							}else {
								toast.showToast("价格出现异常~");
							}
						}else {
							toast.showToast("手机号格式有误~");
						}
					}else {
						toast.showToast("手机号长度必须为11位数字~");
					}
				}else {
					toast.showToast("手机号不可为空~");
				}
			}else {
				toast.showToast("姓名不可为空~");
			}
			break;

		case R.id.activity_aliorderlayout10:
			Intent intent=new Intent(ALiOrderActivity.this, ALiPreferentialActivity.class);
			// The result comes back to onActivityResult under CODE.
			startActivityForResult(intent, CODE);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_aliorder_backiv:
			// The back arrow and the hardware back key both close the page with the same exit
			// animation.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent, as when the picker closes without setting a result, leaves the
		// current coupon and prices untouched.
		if(data!=null){
			switch (requestCode) {
			case CODE:				
				// a coupon that is not taken leaves the full price on screen, as it is submitted
				originalpricetv.setText("¥"+price);
				preferentialpricetv.setText("¥0");
				realpricetv.setText("¥"+price);
				// ticketid keeps the picked value whichever branch follows, and parseJson later
				// forwards it to the payment screen.
				ticketid=data.getStringExtra("ticketid");
				enough=data.getStringExtra("enough");
				coupon=data.getStringExtra("coupon");
				coupon_user_type=data.getStringExtra("coupon_user_type");
				coupon_user_course=data.getStringExtra("coupon_user_course");
				alone_course=data.getStringExtra("alone_course");
				
				// Each of ticketid, enough and coupon must be present; if any is missing, the
				// coupon is ignored and resultprice falls back to price.
				boolean ticketb = !("".equals(ticketid)) && !("null".equals(ticketid)) && ticketid != null;
				boolean enoughb = !("".equals(enough)) && !("null".equals(enough)) && enough != null;
				boolean couponb = !("".equals(coupon)) && !("null".equals(coupon)) && coupon != null;
				if (ticketb) {		
					if (enoughb) {
						if (couponb) {
							if (!"".equals(coupon_user_type)&&!"null".equals(coupon_user_type)&&coupon_user_type!=null) {
								if ("1".equals(coupon_user_type)) {//所有课程可用
									// The threshold is inclusive. Price "100" with enough "100"
									// and coupon "20" gives resultprice "80.00"; price "99" with
									// the same coupon keeps 99 and shows a dialog.
									if (Double.parseDouble(price) >= Double.parseDouble(enough)) {
										originalpricetv.setText("¥"+price);
										preferentialpricetv.setText("¥"+coupon);
										double d1=Double.parseDouble(price);
										double d2=Double.parseDouble(coupon);
										double d3=d1-d2;
										resultprice=df.format(d3);
										realpricetv.setText("¥"+resultprice);
									}else{
										resultprice=price;
										showDialogs("此课程价格还未达到优惠要求");
									}
								}else if ("3".equals(coupon_user_type)) {//定向课程类型可用
									// Type 3 coupons apply only when the picker's course type
									// string equals this course's ctype, e.g. "video".
									if (coupon_user_course.equals(ctype)) {
										if (Double.parseDouble(price) >= Double.parseDouble(enough)) {
											originalpricetv.setText("¥"+price);
											preferentialpricetv.setText("¥"+coupon);
											double d1=Double.parseDouble(price);
											double d2=Double.parseDouble(coupon);
											double d3=d1-d2;
											resultprice=df.format(d3);
											realpricetv.setText("¥"+resultprice);
										}else{
											resultprice=price;
											showDialogs("此课程价格还未达到优惠要求");
										}	
									}else{
										resultprice=price;
										showDialogs("此课程类型不适用于该优惠券");
									}
								}else if ("4".equals(coupon_user_type)) {//定向课程可用
									// Type 4 coupons apply only to the single course whose id
									// equals courseid.
									if (alone_course.equals(courseid)) {
										if (Double.parseDouble(price) >= Double.parseDouble(enough)) {
											originalpricetv.setText("¥"+price);
											preferentialpricetv.setText("¥"+coupon);
											double d1=Double.parseDouble(price);
											double d2=Double.parseDouble(coupon);
											double d3=d1-d2;
											resultprice=df.format(d3);
											realpricetv.setText("¥"+resultprice);
										}else{
											resultprice=price;
											showDialogs("此课程价格还未达到优惠要求");
										}	
									}else{
										resultprice=price;
										showDialogs("此课程不适用于该优惠券");
									}
								}else {
									resultprice=price;
									// Coupon types other than 1, 3 and 4 are refused with a
									// dialog, and the full price is kept.
									showDialogs("此优惠券无法在APP客户端适用，请到校企桥平台查看适用");
								} 
							}else{
								resultprice=price;
							}
						}else{
							resultprice=price;
						}								
					}else{
						resultprice=price;
					}
				}else{
					resultprice=price;
				}						
				break;

			default:
				break;
			}
		}
	}
	
	//弹出优惠券警告对话框
	public void showDialogs(String msgs){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("温馨提示");  
		builder.setMessage(msgs);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}} );  
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}} );
		Dialog noticeDialog = builder.create();
		// Not cancelable, so the back key or an outside touch will not close it; either button
		// just dismisses it.
		noticeDialog.setCancelable(false);
		noticeDialog.show(); 
	}
	
	
	/**
	 * Changes the button label to show progress; the failure branch in onFinished or parseJson
	 * restores it.
	 */
	public void requestObject(String name,String phone,String ctype) {
		submittv.setText("订单提交中...");	
		// Network work starts on a new thread. The callback writes lresult or hasError, and
		// onFinished reads them once the request ends.
		new Thread() {
			@Override
			public void run() {
				// clear the state left by a previous attempt
				hasError = false;
				lresult = null;
				// The user key is read from the application at send time, not when the page
				// opened.
				uid=BridgeApplication.getKey();
				final String urlss= Bridge_URL.BASE_URL+"NewVerCourse/orderSubmit.json";
				RequestParams requestParams = new RequestParams(urlss);
				requestParams.addQueryStringParameter("uid", uid);
				requestParams.addQueryStringParameter("name", name);
				requestParams.addQueryStringParameter("phone", phone);
				requestParams.addQueryStringParameter("code", code);
				requestParams.addQueryStringParameter("ticket", ticket);			
				requestParams.addQueryStringParameter("cid", courseid);		
				// resultprice, not price, is sent, so an accepted coupon lowers the submitted
				// amount.
				requestParams.addQueryStringParameter("price", resultprice);
				requestParams.addQueryStringParameter("addr", addr);	
				requestParams.addQueryStringParameter("ctype", ctype);
				requestParams.addQueryStringParameter("gid", gid);
				
				x.http().get(requestParams, new Callback.CommonCallback<String>() {
		            @Override
		            public void onSuccess(String result) {
		                lresult = result;
		            }

		            @Override
		            public void onError(Throwable ex, boolean isOnCallback) {
		                hasError = true;
		            }

		            @Override
		            public void onCancelled(Callback.CancelledException cex) {
		            }

		            @Override
		            public void onFinished() {
		                // lresult stays null unless onSuccess ran, so any other finish is reported
		                // as a failure and the button label is restored.
		                if(hasError || lresult==null){
		                	toast.showToast(StringUtils.getFailureString());
		                	submittv.setText("提交订单");
		                }else{
		                	parseJson(lresult);
		                }
		                
		            }
		        });
			}
		}.start();
	}
	
	
	public void parseJson(String context) {
		// Restores the button label first, so it resets whether the order succeeds, fails or the
		// JSON is malformed.
		submittv.setText("提交订单");
		try {
			JSONObject object = new JSONObject(context);
			// Both "error" and "order" are read before the check. If either key is absent, a
			// JSONException is thrown and only printed, so the user sees no toast.
			boolean error=object.getBoolean("error");
			order=object.getString("order");			
			
			if (!error) {
				Intent i=new Intent(ALiOrderActivity.this, ALiPayActivity.class);
				i.putExtra("id", courseid);
				i.putExtra("order", order);
				i.putExtra("price", resultprice);
				i.putExtra("name", name);
				i.putExtra("type", typess);
				i.putExtra("cid", ticketid);
				startActivity(i);
				// The order page closes once payment starts, so returning from payment does not
				// land back here.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);				
			}else {
				toast.showToast("提交订单失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, the page finishes itself and the method returns false; all other keys go to
		// the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking for the analytics agent is paired with onPause so each visible period
		// is recorded.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
