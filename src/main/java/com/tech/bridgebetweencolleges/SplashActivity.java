/*
 * Launch screen that sends first-time users to FristShowActivity and everyone else to
 * MainTabActivity after a 4000 ms delay. It reads a boolean "Frist" from the "IsFristOne"
 * preferences, and writes false only on the returning-user branch. When the login flag in
 * BridgeApplication is set, it also fetches the profile by the stored key: the xUtils callbacks
 * save the body in lresult or raise hasError, and onFinished hands lresult to parseJson, which
 * shows the nickname and avatar. getDeviceInfo builds a JSON of device identifiers that onCreate
 * only logs.
 */
package com.tech.bridgebetweencolleges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.activity.MainTabActivity;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** * * [引导页面] */
public class SplashActivity extends Activity {
	/** * * 显示版本号 */
	private TextView tv_splash_version;
	/** * 标识 */
	private boolean hasError = false;
	public ToastUtils toast;

	// 存储用户是否第一次使用应用
	private SharedPreferences fristrun_shared;
	private SharedPreferences.Editor fristrun_editor;
	private TextView tv_username;
	private ImageView iv_avatar;
	private String key;
	/**
	 * Raw response body from onSuccess; it stays null when the request fails, and onFinished then
	 * skips parsing.
	 */
	private String lresult = null;
	private Animation useranimation;
	/**
	 * Built only on the logged-in branch, which is the only path that reaches parseJson, so it is
	 * set before displayImage uses it.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		// 1初始化ui
		tv_splash_version = (TextView) this.findViewById(R.id.tv_splash_version);
		// getVersion returns "" when the package lookup fails, so the label then shows only its
		// prefix.
		tv_splash_version.setText("版本V：" + getVersion());
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		toast = new ToastUtils(SplashActivity.this);
		// Read once here and sent as the uid query parameter.
		key = BridgeApplication.getKey();
		// 实例化共享参数
		fristrun_shared = getSharedPreferences("IsFristOne", MODE_PRIVATE);
		// 判断是否第一次使用应用
		boolean isfrist = fristrun_shared.getBoolean("Frist", true);

		MobclickAgent.enableEncrypt(true);
		String result = getDeviceInfo(SplashActivity.this);
		Log.d("IDE", "result----:" + result);

		// The default of true makes a missing preference count as a first run.
		if (isfrist) {// 第一次使用app
			// 使用Intent和Activity一块消亡
			Intent intent = new Intent(SplashActivity.this, FristShowActivity.class);
			startActivity(intent);
			finish();

		} else {// 不是第一次使用app
			if (BridgeApplication.isLoginState()) {
				// The loader must be initialised before parseJson calls displayImage.
				ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(SplashActivity.this);

				BridgeApplication.imageLoader.init(configuration);
				options = new DisplayImageOptions

						.Builder()
						.showImageOnFail(R.drawable.videos_defaulthost)
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();

				useranimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.userimg_in);
				tv_username.setVisibility(View.VISIBLE);
				iv_avatar.setVisibility(View.VISIBLE);
				iv_avatar.setAnimation(useranimation);
				tv_username.setAnimation(useranimation);
				// Runs alongside the 4000 ms timer below; the timer does not wait for the
				// response.
				requestJsonObject();
			}else {
				tv_username.setVisibility(View.GONE);
				iv_avatar.setVisibility(View.GONE);
			}
			// 延迟进入主界面
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					// 使用Intent和Activity一块消亡
					Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
					// Fires 4000 ms after onCreate and replaces the splash with the main tabs.
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			}, 4000);

			// 存储不是第一次使用完毕
			fristrun_editor = fristrun_shared.edit();
			fristrun_editor.putBoolean("Frist", false);
			// commit writes synchronously; the first-run branch never writes the flag, so it stays
			// true there.
			fristrun_editor.commit();

		}

	}

	/**
	 * The thread only starts the request; x.http().get is itself asynchronous, and results arrive
	 * through the callback methods.
	 */
	private void requestJsonObject() {
		new Thread() {
			public void run() {
				String requesturl = Bridge_URL.BASE_URL
						+ "NewVerUcenter/index.json";

				RequestParams params2 = new RequestParams(requesturl);
				params2.addQueryStringParameter("uid", key);
				x.http().get(params2, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Blocks parsing in onFinished; nothing resets it.
						hasError = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					// Called after success, error or cancellation; it parses only when no error
					// was flagged and a body was stored.
					@Override
					public void onFinished() {
						// 结束
						if (!hasError) {
							if (lresult != null) {
								parseJson(lresult);
							}
						}
					}
				});
			};

		}.start();
	}

	/**
	 * Expects {"error":false,"main":{"nick_name":...,"avatar":...}}. A missing key throws a
	 * JSONException that is caught, so path stays "" and the default avatar is shown.
	 */
	private void parseJson(String lresult) {
		String path = "";
		try {
			JSONObject jsonObject = new JSONObject(lresult);
			boolean error = jsonObject.getBoolean("error");
			if (!error) {
				JSONObject ob = jsonObject.getJSONObject("main");
				String name = ob.getString("nick_name");
				// The text "null" is treated like an empty name, so {"nick_name":"null"} gives the
				// anonymous greeting.
				if(!("".equals(name))&&!("null".equals(name))&&name!=null){
					tv_username.setText("嗨，"+name+" 欢迎回来！");
					
				}else{
					tv_username.setText("嗨，无名氏"+" 欢迎回来！");
				}
				path = ob.getString("avatar");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// path is still "" when error is true or parsing failed, which sends this case to the
		// default drawable.
		if (path!=null&&!("".equals(path))&&!("null".equals(path))) {
			BridgeApplication.imageLoader.displayImage(path, iv_avatar,
					options, new AnimateFirstDisplayListener());
		}
		else{
			iv_avatar.setImageResource(R.drawable.videos_defaulthost);
		}

	}

	private String getVersion() {
		String version = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return version;
	}

	/**
	 * [当back键 按下去的时候 Activity就销毁了]
	 * 
	 */
	@Override
	public void onBackPressed() {

		// Empties the shared list, so the next display of any URI fades in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();

	}

	// 按下手机的 回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it cannot end the splash during the wait.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fades an image in only the first time its URI loads; the static synchronized list is shared
	 * by all instances.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first load of URI "a" animates for 500 ms and records "a"; later loads of
				// "a" show it without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// On failure, sets the fallback as the view's background rather than its image.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.videos_defaulthost);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session is tracked as a pair: onResume here and onPause below.
		MobclickAgent.onResume(SplashActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(SplashActivity.this);

	}

	/**
	 * Collects "mac" and "device_id"; any exception leads to a null return.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Falls back to the MAC when the telephony id is empty: an empty id with mac "m"
			// stores "m" as the device_id.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			// If the MAC is empty too, ANDROID_ID is used as the last fallback.
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
