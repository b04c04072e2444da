/*
 * Shows an update dialog with the installed version name, the new size and release notes, all
 * passed in at construction. The views are filled in onCreate, and the update button opens the
 * package URL with an ACTION_VIEW intent while cancel only closes the dialog.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.bridgebetweencolleges.R;

/**
 * 版本更新提示：显示当前版本、新版大小和更新说明；点“立即更新”用浏览器等打开安装包地址下载
 */
public class UpdateAppDialog extends Dialog implements View.OnClickListener {

	/* 上下文 */
	private Context context;

	/* 安装包地址 */
	private String url;

	/* 当前安装的版本名 */
	private String versionName;

	/* 新版大小 */
	private String size;

	/* 更新说明 */
	private String info;

	/**
	 * Values are only stored here; the text views get them in onCreate.
	 */
	public UpdateAppDialog(Context context, int theme, String url, String versionName, String size, String info) {
		super(context, theme);
		this.context = context;
		this.url = url;
		this.versionName = versionName;
		this.size = size;
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_updateapp);
		((TextView) findViewById(R.id.dialog_updateapp_versiontv)).setText("当前版本：" + versionName);
		((TextView) findViewById(R.id.dialog_updateapp_sizetv)).setText("新版大小：" + size);
		((TextView) findViewById(R.id.dialog_updateapp_infotv)).setText(info);
		findViewById(R.id.dialog_updateapp_updatetv).setOnClickListener(this);
		findViewById(R.id.dialog_updateapp_canceltv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_updateapp_updatetv:
			// The download itself is left to whatever app opens the link
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets the activity start even when the given context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// When no app can open the URL the user gets a toast, and the dialog still closes
				// below.
				Toast.makeText(context, "没有可以下载更新的应用", Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;
		case R.id.dialog_updateapp_canceltv:
			dismiss();
			break;
		default:
			break;
		}
	}
}
