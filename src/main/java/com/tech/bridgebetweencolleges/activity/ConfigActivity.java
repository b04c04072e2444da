/*
 * Settings screen: on creation it measures the app's cache folder plus its databases folder, shows
 * the combined size and the installed version name, and starts a background fetch of the newest
 * version record from the server. One click handler serves every row, the logout button and the
 * two buttons inside the logout confirmation popup, and switches on the view id. parseObject
 * stores the fetched version code, download url, size and description in fields, and the update
 * row reads them later when tapped. Logout clears the login state, key and username held by
 * BridgeApplication and closes the screen.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.UpdateAppDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.DataCleanManager;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 系统设置
 */
@SuppressLint("SdCardPath")
public class ConfigActivity extends Activity implements View.OnClickListener{

	//控件
	private ImageView backiv; //返回
	private RelativeLayout pwdlayout; //密码修改
	private RelativeLayout cachelayout; //清除缓存
	private TextView cachetv; //显示缓存数值
	/**
	 * Folder from getCacheDir(); it is measured together with datafile to give the size shown in
	 * cachetv.
	 */
	private File cachefile; //缓存文件
	private File datafile; //缓存文件
	/**
	 * Both sizes start at 0, so a folder whose measurement fails adds nothing to the total.
	 */
	private double cache=0; //缓存大小
	private double data=0; //缓存大小
	private RelativeLayout updatelayout; //版本更新
	private ImageView updateiv; //版本更新图片
	private TextView updatetv; //显示更新版本号
	private RelativeLayout phonelayout; //联系客服
	private RelativeLayout feedbacklayout; //用户反馈
	private RelativeLayout abouslayout; //关于我们

	private TextView phonetv; //显示联系客服号码

	/**
	 * Logout confirmation popup, built on first use and kept in this field afterwards.
	 */
	private PopupWindow cancal_ppw;
	private Button clear_btn, cancal_btn;

	private ToastUtils toast;

	public String name; //apk文件名称
	public PopupWindow exit_ppw;
	private Button exitbtn;
	/**
	 * Set only by the request's error callback; onFinished parses the response only while this is
	 * still false.
	 */
	private boolean hasError = false;
	/**
	 * Raw body of the version request; it stays null if no success callback arrived.
	 */
	private String lresult=null;

	private UpdateAppDialog updatedialog; //显示更新
	private int localVersionCode; //本地版本号

	/**
	 * Newest version code from the server; it remains 0 until parseObject reads it.
	 */
	private int intentVersionCode; //版本号
	private String url; //下载地址

	/**
	 * Size and description text for the update dialog, filled by parseObject after the code and
	 * url.
	 */
	private String sizess;
	private String contentss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		toast=new ToastUtils(this);

		//头布局
		backiv=(ImageView) findViewById(R.id.activity_config_backiv);
		backiv.setOnClickListener(this);

		//密码修改
		pwdlayout=(RelativeLayout) findViewById(R.id.activity_config_pwdlayout);
		pwdlayout.setOnClickListener(this);
		
		//清除缓存
		cachelayout=(RelativeLayout) findViewById(R.id.activity_config_cachelayout);
		cachelayout.setOnClickListener(this);
		cachetv=(TextView) findViewById(R.id.activity_config_showcachetv);
		cachefile=getCacheDir();
		// The databases folder sits under the app's own data directory, so its path is built from
		// the package name.
		datafile=new File("/data/data/"+getPackageName()+"/databases");
		// A failure here is only logged, and whichever size was not reached keeps its previous
		// value.
		try {
			cache=DataCleanManager.getFolderSize(cachefile);
			data=DataCleanManager.getFolderSize(datafile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		double totalSize=cache+data;
		String size=DataCleanManager.getFormatSize(totalSize);
		// A zero-byte, empty or "null" result is shown as "0M" instead of the formatted text.
		if(!"0.0Byte".equals(size)&&!"".equals(size)&&!"null".equals(size)&& null!=size){
			cachetv.setText(size);
		}else{
			cachetv.setText("0M");
		}

		//版本更新
		updatelayout=(RelativeLayout) findViewById(R.id.activity_config_updatelayout);
		updatelayout.setOnClickListener(this);
		updateiv=(ImageView) findViewById(R.id.activity_config_updateiv);
		updatetv=(TextView) findViewById(R.id.activity_config_showupdatetv);
		// Shows an empty version after the label when the package lookup fails.
		updatetv.setText("当前版本:"+getVersionName());

		//联系客服
		phonelayout=(RelativeLayout) findViewById(R.id.activity_config_phonelayout);
		phonelayout.setOnClickListener(this);
		phonetv=(TextView) findViewById(R.id.activity_config_showphonetv);
		phonetv.setText("010-55550100");
		
		//用户反馈
		feedbacklayout=(RelativeLayout) findViewById(R.id.activity_config_feedbacklayout);
		feedbacklayout.setOnClickListener(this);
		
		//关于我们
		abouslayout=(RelativeLayout) findViewById(R.id.activity_config_abouslayout);
		abouslayout.setOnClickListener(this);
		
		//退出登录
		exitbtn=(Button) findViewById(R.id.config_exitbtn);
		exitbtn.setOnClickListener(this);

		// The fetch runs asynchronously, so until it finishes the update row still sees
		// intentVersionCode 0.
		requestObject();
	}

	//版本名称
	private String getVersionName() {
		// Reads this package's versionName and returns an empty string if the lookup throws.
		PackageManager pm = getPackageManager();
		String versionName ="";
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionName= info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	//获得版本号
	private int getVersionCode() {
		// Returns the installed versionCode, or 0 if the package lookup throws.
		int versionCode=0;
		try{
			PackageInfo pi=this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionCode=pi.versionCode;
		}catch(android.content.pm.PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Single listener for the rows, the logout button and the popup's buttons; cases that leave or
	 * replace the screen also dismiss the popup.
	 */
	@Override
	public void onClick(View view) {

		switch(view.getId())
		{
		case R.id.activity_config_backiv:  //返回
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPpw();
			break;
		case R.id.config_exitbtn: //退出登录
			//判断是否登陆
			if(BridgeApplication.isLoginState()){
				// On the first call this builds the popup; on later calls it dismisses the
				// existing one, which is then shown again at the bottom of the root layout.
				getCancalPopupWindowInstance();
				cancal_ppw.showAtLocation((View) findViewById(R.id.activity_config_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else{
				toast.showToast("您还没有登陆，不可注销用户");
			}
			break;
		case R.id.activity_config_pwdlayout: //密码修改
			//判断是否登陆
			if(BridgeApplication.isLoginState()){
				Intent intentpwd=new Intent(this,ChangePasswordActivity.class);
				startActivity(intentpwd);
				// The settings screen closes behind the password screen, so leaving that screen
				// does not return here.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else{
				toast.showToast("您还没有登陆，不可修改密码");
			}
			dismissPpw();
			break;
		case R.id.activity_config_cachelayout: //清除缓存
			// After clearing, the same two folders are measured again exactly as in onCreate, so
			// the label shows what remains.
			DataCleanManager.cleanInternalCache(this);
			DataCleanManager.cleanDatabases(this);
			cachefile=getCacheDir();
			datafile=new File("/data/data/"+getPackageName()+"/databases");
			try {
				cache=DataCleanManager.getFolderSize(cachefile);
				data=DataCleanManager.getFolderSize(datafile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			double totalSize=cache+data;
			String size=DataCleanManager.getFormatSize(totalSize);
			if(!"0.0Byte".equals(size)&&!"".equals(size)&&!"null".equals(size)&& null!=size){
				cachetv.setText(size);
			}else{
				cachetv.setText("0M");
			}
			toast.showToast("清除成功");
			break;
		case R.id.activity_config_updatelayout: //版本更新
			// Example: installed 5 and server 6 with a usable url opens the download dialog;
			// server 5 only shows the up-to-date toast; server still 0 shows the failure toast.
			localVersionCode=getVersionCode();
			if(localVersionCode==intentVersionCode){
				toast.showToast("此版本已是最新版本");
			}
			if(intentVersionCode==0){
				toast.showToast("请求服务器数据失败无法更新校企桥");
			}
			if(localVersionCode>intentVersionCode){
				toast.showToast("请求服务器数据失败无法更新校企桥");
			}
			if(localVersionCode<intentVersionCode){
				name="xiaoqiqiao.apk"; //apk文件名称
				// An empty url or the text "null" counts as a failed fetch even when the server
				// code is higher.
				if(url==null||url.equals("")||"null".equals(url)){
					toast.showToast("请求服务器数据失败无法更新校企桥");
				}else{
					String versionss=getVersionName();
					updatedialog=new UpdateAppDialog(ConfigActivity.this, R.style.Dialog, url, versionss,sizess,contentss);
					if(updatedialog!=null){
						updatedialog.show();
					}
				}
			}
			dismissPpw();
			break;
		case R.id.activity_config_phonelayout: //联系客服
			// The number dialed is read from the label set in onCreate; ACTION_CALL places the
			// call directly rather than opening the dialer.
			String strMobile=phonetv.getText().toString();  
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+strMobile));  
			startActivity(intent);
			break;
		case R.id.activity_config_feedbacklayout: //用户反馈
			// Logged-in users go to the communication list with id "0" and the same title in three
			// extras; others are sent to the login screen by class name.
			if(BridgeApplication.isLoginState()){
				Intent intent1=new Intent(ConfigActivity.this,CommunicationSquareListActivity.class);
				intent1.putExtra("id", "0");
				intent1.putExtra("result", "新手指南");
				intent1.putExtra("typesss", "新手指南");
				intent1.putExtra("name", "新手指南");
				startActivity(intent1);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else{
				Intent intent4=new Intent();
				intent4.setClassName(ConfigActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent4);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		case R.id.activity_config_abouslayout://关于我们
			Intent intentabous=new Intent(this,AboutUsActivity.class);
			startActivity(intentabous);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.cancaluserpopuview_clearbtn: //注销
			//清除登陆state
			BridgeApplication.setLoginState(false);
			BridgeApplication.setKey(null);
			BridgeApplication.setUsername(null);
			
			toast.showToast("注销成功！");
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissPpw();
			break;
		case R.id.cancaluserpopuview_cancalbtn:
			dismissPpw();
			break;
		default:
			break;
		}
	}
	
	//从服务器获取版本号,下载地址
	public void requestObject() {
		// The thread only starts the request; the library's callbacks do the work, and onFinished
		// runs after either success or error.
		new Thread(){
			public void run() {
				String urlss=Bridge_URL.BASE_URL+"Release/NewVersionCode.json";
				RequestParams params = new RequestParams(urlss);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult=result;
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
						//解析JSON
						if(!hasError&&lresult!=null){
							parseObject(lresult);
						}
					}
				});
			};
		}.start();
	}
	//解析JSON
	public void parseObject(String content){
		try {
			// Expects an "apk" object with code, url, size and info; a missing key throws midway,
			// e.g. a missing "size" keeps code and url but leaves sizess and contentss unset.
			JSONObject ob= new JSONObject(content).getJSONObject("apk");
			intentVersionCode=ob.getInt("code");
			url=ob.getString("url");
			localVersionCode=getVersionCode();
			// The update badge is visible only when the server code is higher than the installed
			// one.
			if(localVersionCode<intentVersionCode){
				updateiv.setVisibility(View.VISIBLE);
			}else{
				updateiv.setVisibility(View.GONE);
			}
			sizess=ob.getString("size");
			contentss=ob.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//获得PopupWindow界面布局实例
	public void getCancalPopupWindowInstance(){
		if(cancal_ppw != null){
			cancal_ppw.dismiss();
		}else{
			initcancalPopuptWindow();
		}
	}
	//创建PopupWindow
	public void initcancalPopuptWindow() {
		// Both popup buttons use the activity as listener, so their clicks arrive in onClick by
		// id.
		View clearView = View.inflate(this, R.layout.cancaluserpopupview, null);
		clear_btn = (Button) clearView.findViewById(R.id.cancaluserpopuview_clearbtn);
		cancal_btn = (Button) clearView.findViewById(R.id.cancaluserpopuview_cancalbtn);

		clear_btn.setOnClickListener(this);
		cancal_btn.setOnClickListener(this);

		// 创建一个PopuWidow对象
		cancal_ppw = new PopupWindow(clearView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		//设置允许在外点击消失
		cancal_ppw.setBackgroundDrawable(new BitmapDrawable());
		// The popup closes on outside touches only when it has a background, which is why one is
		// set before this; the dark colour below then replaces it.
		cancal_ppw.setOutsideTouchable(true);
		cancal_ppw.setAnimationStyle(R.style.AnimBottom);

		//设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// Set last, so this translucent colour is the background that stays.
		cancal_ppw.setBackgroundDrawable(dw);
	}
	/**
	 * Does nothing when the popup has not been built yet.
	 */
	public void dismissPpw(){
		if(cancal_ppw != null){
			cancal_ppw.dismiss();
		}
	}
	
	/**
	 * 系统回退按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back icon and returns false;
		// other keys get the default handling.
		boolean result = false;
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			dismissPpw();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session calls are paired with the one in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
