/*
 * Shows one resume, chosen by the rid extra, and lets the user edit it. Each onResume queues a GET
 * to resumeCreate.json, and parseJson fills the basic-info rows, the objective texts and five
 * lists (work, education, projects, training, skills), each shown through its own adapter, plus
 * the self-assessment text. The single onClick switch starts the per-section edit screens, usually
 * passing rid, so returning from them reloads the data through onResume. Two more flows change the
 * server: the avatar popup picks an album or camera image, scales it and posts it as base64, and
 * the name button renames the resume and closes the screen on success. All three requests share
 * one pattern: a background thread queues an xUtils call, then onSuccess, onError and onFinished
 * work through a per-request error flag and a result string held in fields.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.ResumeCreate;
import com.tech.bridgebetweencolleges.mywidget.CircleImageView;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.util.BitmapToBase;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ImageTools;
import com.tech.bridgebetweencolleges.util.SdcardUtils;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One onClick switch serves every clickable view: the back arrow, the rename button, the avatar
 * text, each section's edit icon and empty-state placeholder, the expand toggle, and the three
 * buttons inflated into the avatar popup.
 */
public class ResumeEditorActivity extends Activity implements View.OnClickListener {

	private ImageView backiv;// 返回
	public SdcardUtils sd;
	/**
	 * Scrolled to the top once in initView; nothing else here moves it.
	 */
	public ScrollView sv;
	private ToastUtils toast;
	private ImageView createiv;// 简历名称编辑
	private EditText createet;// 简历名称
	/**
	 * displaysMetrics, width and fDensity are outer fields written by the SkillsShowAdapter
	 * constructor, so each new skills adapter recomputes them from the current screen width.
	 */
	private DisplayMetrics displaysMetrics;
	/**
	 * Each skill row whose level matches gets a fresh LayoutParams, so no two rows share one
	 * params object.
	 */
	private LinearLayout.LayoutParams paramsStrength;
	private double width;
	/**
	 * Pixels per percentage point of the skill bar's usable width; getView multiplies it by the
	 * level percentage to offset the level label.
	 */
	private double fDensity;

	/**
	 * Avatar URL from m_photo. Empty text or the text null leaves the default drawable in place of
	 * a network load.
	 */
	private String host;// 用户头像
	private CircleImageView hostiv;// 用户头像
	/**
	 * Overwritten from BridgeApplication.getKey() at the start of each request thread, so every
	 * request sends the key held at that moment.
	 */
	private String uid;// 用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView, because every findViewById there reads from
		// it.
		setContentView(R.layout.activity_resumeeditor);

		// Only view wiring happens here. The first data load comes from onResume, which the
		// lifecycle runs right after onCreate.
		initView();
	}

	public void initView() {
		// The shared image loader is initialised with a default configuration before parseJson
		// calls displayImage on it.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(config);

		// The loading and empty-URI states show the loading avatar, and a failed load shows the
		// default host image. RGB_565 stores two bytes per pixel with no alpha channel.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_avatar_loading) // 加载中显示默认图片
				.showImageForEmptyUri(R.drawable.ic_avatar_loading) // URI为空时显示图片
				.showImageOnFail(R.drawable.videos_defaulthost) // 加载失败时显示图片
				.cacheInMemory(true) // 加载内存
				.cacheOnDisc(true) // 硬盘存储
				.bitmapConfig(Bitmap.Config.RGB_565) // 色彩类型
				.build(); // 创建配置过得DisplayImageOptions对象

		Intent intent = getIntent();
		// rid is sent with all three requests and passed to most edit screens. If the launcher
		// omits it, the value is null.
		rid = intent.getStringExtra("rid");
		Log.d("ResumeEditorActivity", "简历预览rid----:" + rid);
		// rname only pre-fills the name box. A rename is read back from the EditText, not from
		// this field.
		rname = intent.getStringExtra("name");

		toast = new ToastUtils(this);
		sd = new SdcardUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_resumeeditor_back);
		backiv.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.activity_resumeeditor_scrollview);
		// Starts the page at its top.
		sv.smoothScrollTo(0, 0);

		createiv = (ImageView) findViewById(R.id.activity_resumeeditor_createiv);
		createiv.setOnClickListener(this);
		createet = (EditText) findViewById(R.id.activity_resumeeditor_createet);
		// A null rname leaves the box empty.
		createet.setText(rname);

		changepictv = (TextView) findViewById(R.id.activity_resumeeditor_headportraittvs);
		changepictv.setOnClickListener(this);

		// hostiv shows either the network avatar, a freshly picked bitmap, or the fallback
		// background set by parseJson or the failure listener.
		hostiv = (CircleImageView) findViewById(R.id.activity_resumeeditor_headportraitiv);

		// Each of these rows wraps one basic field. parseJson hides a row when its value is empty
		// or the text null, so the rows are only visible for filled fields.
		namelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout2);
		sexlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout3);
		agelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout33);
		educationlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout4);
		experiencelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout5);
		arealayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout6);
		phonelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout7);
		emaillayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_basiclayout8);

		nametv = (TextView) findViewById(R.id.activity_resumeeditor_basicnametv);
		sextv = (TextView) findViewById(R.id.activity_resumeeditor_basicsextv);
		agetv = (TextView) findViewById(R.id.activity_resumeeditor_basicagetv);
		educationtv = (TextView) findViewById(R.id.activity_resumeeditor_basiceducationtv);
		experiencetv = (TextView) findViewById(R.id.activity_resumeeditor_basicexperiencetv);
		areatv = (TextView) findViewById(R.id.activity_resumeeditor_basicareatv);
		phonetv = (TextView) findViewById(R.id.activity_resumeeditor_basicphonetv);
		emailtv = (TextView) findViewById(R.id.activity_resumeeditor_basicemailtv);
		// The pencil for the basic section opens ResumeCreateEditorBasicActivity with the values
		// last parsed.
		editorbaseiv = (ImageView) findViewById(R.id.activity_resumeeditor_basiceditoriv);
		editorbaseiv.setOnClickListener(this);

		objectivepositiontv = (TextView) findViewById(R.id.activity_resumeeditor_objectivepositiontv);
		objectiveareatv = (TextView) findViewById(R.id.activity_resumeeditor_objectiveareatv);
		objectivetypetv = (TextView) findViewById(R.id.activity_resumeeditor_objectivetypetv);
		objectivesalarytv = (TextView) findViewById(R.id.activity_resumeeditor_objectivesalarytv);
		objectiveeditoriv = (ImageView) findViewById(R.id.activity_resumeeditor_objectiveeditoriv);
		objectiveeditoriv.setOnClickListener(this);

		// Each list is created once here and reused. parseJson empties and refills the same
		// object, and the adapter holds a reference to it.
		experiencelistview = (ListViewForScrollView) findViewById(R.id.activity_resumeeditor_experiencelistview);
		experiencelist = new ArrayList<ResumeCreate>();
		// The placeholder and the edit icon both open the work-experience list screen. parseJson
		// shows only one of the two, depending on whether the list has entries.
		noexperiencelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_experiencenodatelayout);
		noexperiencelayout.setOnClickListener(this);
		experienceiv = (ImageView) findViewById(R.id.activity_resumeeditor_experienceeditoriv);
		experienceiv.setOnClickListener(this);

		educationlistview = (ListViewForScrollView) findViewById(R.id.activity_resumeeditor_educationlistview);
		educationlist = new ArrayList<ResumeCreate>();
		noeducationlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_educationnodatelayout);
		noeducationlayout.setOnClickListener(this);
		educationiv = (ImageView) findViewById(R.id.activity_resumeeditor_educationeditoriv);
		educationiv.setOnClickListener(this);

		// projectlayout, trainedexperiencelayout, skillsshowlayout and selfassessmentlayout are
		// the four sections that the more-modules toggle shows and hides together.
		projectlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_projectlayout);
		projectlistview = (ListViewForScrollView) findViewById(R.id.activity_resumeeditor_projectlistview);
		projectlist = new ArrayList<ResumeCreate>();
		noprojectlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_projectnodatelayout);
		noprojectlayout.setOnClickListener(this);
		projectiv = (ImageView) findViewById(R.id.activity_resumeeditor_projecteditoriv);
		projectiv.setOnClickListener(this);

		trainedexperiencelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_trainedexperiencelayout);
		trainedexperiencelistview = (ListViewForScrollView) findViewById(R.id.activity_resumeeditor_trainedexperiencelistview);
		trainedexperiencelist = new ArrayList<ResumeCreate>();
		notrainedexperiencelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_trainedexperiencenodatelayout);
		notrainedexperiencelayout.setOnClickListener(this);
		trainedexperienceiv = (ImageView) findViewById(R.id.activity_resumeeditor_trainedexperienceeditoriv);
		trainedexperienceiv.setOnClickListener(this);

		skillsshowlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_skillsshowlayout);
		skillsshowlistview = (ListViewForScrollView) findViewById(R.id.activity_resumeeditor_skillsshowlistview);
		skillsshowlist = new ArrayList<ResumeCreate>();
		noskillsshowlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_skillsshownodatelayout);
		noskillsshowlayout.setOnClickListener(this);
		skillsshowiv = (ImageView) findViewById(R.id.activity_resumeeditor_skillsshoweditoriv);
		skillsshowiv.setOnClickListener(this);

		selfassessmentlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_selfassessmentlayout);
		// Receives the self-assessment text with two leading spaces added by parseJson.
		selfassessmenttv = (TextView) findViewById(R.id.activity_resumeeditor_selfassessmenttv);
		noselfassessmentlayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_selfassessmentnodatelayout);
		noselfassessmentlayout.setOnClickListener(this);
		selfassessmentiv = (ImageView) findViewById(R.id.activity_resumeeditor_selfassessmenteditoriv);
		selfassessmentiv.setOnClickListener(this);
		
		// Tapping this layout flips isan and the four optional sections; showmoretv and showmoreiv
		// switch their text and drawable to match.
		showmorelayout = (RelativeLayout) findViewById(R.id.activity_resumeeditor_morelayout);
		showmorelayout.setOnClickListener(this);
		showmoretv = (TextView) findViewById(R.id.activity_resumeeditor_showmoretv1);
		showmoreiv = (ImageView) findViewById(R.id.activity_resumeeditor_showmoreiv);
	}

	// 简历信息请求
	public void requestResumeObject() {

		// 开启一个线程请求
		new Thread() {
			// The thread only builds the parameters and queues the request. x.http().get is
			// asynchronous, so the result reaches parseJson through the callback, not through this
			// method.
			@Override
			public void run() {
				// 重置上次请求状态
				hasError1 = false;
				// Both fields are cleared so that a success or error left over from the previous
				// load cannot decide this one.
				lresult1 = null;
				// 获取uid
				uid = BridgeApplication.getKey();

				// URL
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/resumeCreate.json";
				RequestParams params = new RequestParams(urlss);
				// 用户id
				params.addQueryStringParameter("uid", uid);
				// 简历id
				params.addQueryStringParameter("rid", rid);
				// 以get方式请求
				x.http().get(params, new Callback.CommonCallback<String>() {

					// 请求成功是
					@Override
					public void onSuccess(String result) {
						// The body is only stored here. Parsing waits for onFinished, which runs
						// after either onSuccess or onError.
						lresult1 = result;
					}

					// 请求出错
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Marking the error is enough: onFinished sees the flag and shows the
						// generic failure toast in place of parsing.
						hasError1 = true;
					}

					// A cancel sets neither field, so lresult1 stays null and onFinished shows the
					// failure toast.
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Both conditions are needed. The flag catches errors, and the null check
						// catches a cancel or a finish without a body.
						if (!hasError1 && lresult1 != null) {
							// 解析数据
							parseJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	// 解析Json
	public void parseJson(String context) {
		// Passing a list to its own removeAll empties it. This matters because onResume reloads
		// each time, and without it the rows would be appended again.
		experiencelist.removeAll(experiencelist);
		educationlist.removeAll(educationlist);
		projectlist.removeAll(projectlist);
		trainedexperiencelist.removeAll(trainedexperiencelist);
		skillsshowlist.removeAll(skillsshowlist);

		// getString, getJSONObject and getJSONArray throw JSONException when a key is missing.
		// That jumps to the catch and skips every section after the failing one, while the
		// list-visibility block below still runs with whatever was added so far.
		try {
			// 初始化json数据,未解析状态
			JSONObject object = new JSONObject(context);
			// 获取服务器报错信息
			boolean error = object.getBoolean("error");
			// When error is true, nothing in the try runs. The lists were already emptied above,
			// so all five list sections fall through to their placeholders.
			if (!error) {
				// 获取基本信息
				JSONObject baseobject = object.getJSONObject("base");

				// 名称
				name = baseobject.getString("m_name");
				// Android's JSONObject.getString turns a JSON null into the text null, so that
				// text is treated as empty along with the empty string.
				if ("".equals(name) || "null".equals(name) || name == null) {
					namelayout.setVisibility(View.GONE);
				} else {
					namelayout.setVisibility(View.VISIBLE);
					nametv.setText(name);
				}
				// 头像
				host = baseobject.getString("m_photo");
				if ("".equals(host) || "null".equals(host) || host == null) {
					hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
				} else {
					// The listener fades the avatar in only the first time a given URL is
					// displayed in this process.
					BridgeApplication.imageLoader.displayImage(host, hostiv, options, new AnimateFirstDisplayListener());
				}
				// 性别
				sex = baseobject.getString("m_sex");
				if ("".equals(sex) || "null".equals(sex) || sex == null) {
					sexlayout.setVisibility(View.GONE);
				} else {
					sexlayout.setVisibility(View.VISIBLE);
					// The sex code is mapped to a label. Any code other than 1 or 2 shows the row
					// but leaves whatever text sextv already had.
					if ("1".equals(sex)) {
						sextv.setText("男");
					}
					if ("2".equals(sex)) {
						sextv.setText("女");
					}
				}
				// 年龄
				age = baseobject.getString("m_birth");
				// m_birth is shown as received, with no age calculation.
				if ("".equals(age) || "null".equals(age) || age == null) {
					agelayout.setVisibility(View.GONE);
				} else {
					agelayout.setVisibility(View.VISIBLE);
					agetv.setText(age);
				}
				// 地区
				area = baseobject.getString("m_addr");
				if ("".equals(area) || "null".equals(area) || area == null) {
					arealayout.setVisibility(View.GONE);
				} else {
					arealayout.setVisibility(View.VISIBLE);
					areatv.setText(area);
				}
				// 电话
				phone = baseobject.getString("m_tel");
				if ("".equals(phone) || "null".equals(phone) || phone == null) {
					phonelayout.setVisibility(View.GONE);
				} else {
					phonelayout.setVisibility(View.VISIBLE);
					phonetv.setText(phone);
				}
				// 邮箱
				email = baseobject.getString("m_mail");
				if ("".equals(email) || "null".equals(email) || email == null) {
					emaillayout.setVisibility(View.GONE);
				} else {
					emaillayout.setVisibility(View.VISIBLE);
					emailtv.setText(email);
				}
				// 学历
				education = baseobject.getString("m_degree");
				// Degree codes 1 to 11 map to fixed labels; for example "2" becomes 本科 and "10"
				// becomes 初中. A code outside that set shows the row with its earlier text
				// unchanged.
				if ("".equals(education) || "null".equals(education) || education == null) {
					educationlayout.setVisibility(View.GONE);
				} else {
					educationlayout.setVisibility(View.VISIBLE);
					if ("1".equals(education)) {
						educationtv.setText("大专");
					}
					if ("2".equals(education)) {
						educationtv.setText("本科");
					}
					if ("3".equals(education)) {
						educationtv.setText("硕士");
					}
					if ("4".equals(education)) {
						educationtv.setText("博士");
					}
					if ("5".equals(education)) {
						educationtv.setText("MBA");
					}
					if ("6".equals(education)) {
						educationtv.setText("EMBA");
					}
					if ("7".equals(education)) {
						educationtv.setText("中专");
					}
					if ("8".equals(education)) {
						educationtv.setText("中技");
					}
					if ("9".equals(education)) {
						educationtv.setText("高中");
					}
					if ("10".equals(education)) {
						educationtv.setText("初中");
					}
					if ("11".equals(education)) {
						educationtv.setText("其他");
					}
				}
				// 经验
				experience = baseobject.getString("m_experience");
				// Experience codes 1 to 6 run from 应届 up to 10年以上; for example "4" shows 3-5年.
				// Other codes keep the previous text.
				if ("".equals(experience) || "null".equals(experience) || experience == null) {
					experiencelayout.setVisibility(View.GONE);
				} else {
					experiencelayout.setVisibility(View.VISIBLE);
					if ("1".equals(experience)) {
						experiencetv.setText("应届");
					}
					if ("2".equals(experience)) {
						experiencetv.setText("1年以下");
					}
					if ("3".equals(experience)) {
						experiencetv.setText("1-3年");
					}
					if ("4".equals(experience)) {
						experiencetv.setText("3-5年");
					}
					if ("5".equals(experience)) {
						experiencetv.setText("5-10年");
					}
					if ("6".equals(experience)) {
						experiencetv.setText("10年以上");
					}
				}

				// 获取意向
				JSONObject objectiveobject = object.getJSONObject("object");

				// 意向
				objectiveposition = objectiveobject.getString("item");
				// The objective rows are never hidden. An empty value shows a fixed 未填写
				// placeholder, unlike the basic rows, which disappear.
				if ("".equals(objectiveposition) || "null".equals(objectiveposition) || objectiveposition == null) {
					objectivepositiontv.setText("职位未填写");
				} else {
					objectivepositiontv.setText(objectiveposition);
				}

				// 意向地区
				objectivearea = objectiveobject.getString("work_addr");
				if ("".equals(objectivearea) || "null".equals(objectivearea) || objectivearea == null) {
					objectiveareatv.setText("地区未填写");
				} else {
					objectiveareatv.setText(objectivearea);
				}

				// 意向类型
				objectivetype = objectiveobject.getString("work_type");
				// The checks run in sequence and none returns early. The empty test comes last, so
				// empty text or the text null ends on 类型未填写, and an unknown non-empty code leaves
				// the old text.
				if ("1".equals(objectivetype)) {
					objectivetypetv.setText("全职");
				}
				if ("2".equals(objectivetype)) {
					objectivetypetv.setText("兼职");
				}
				if ("3".equals(objectivetype)) {
					objectivetypetv.setText("实习");
				}
				if ("".equals(objectivetype) || "null".equals(objectivetype) || objectivetype == null) {
					objectivetypetv.setText("类型未填写");
				}
				// 意向薪资
				objectivesalary = objectiveobject.getString("salary");
				// Salary codes 1 to 10 map to ranges; for example "7" shows 8K-10K. As with the
				// type, the empty check runs last and an unknown code keeps the earlier label.
				if ("1".equals(objectivesalary)) {
					objectivesalarytv.setText("面议");
				}
				if ("2".equals(objectivesalary)) {
					objectivesalarytv.setText("1K一下");
				}
				if ("3".equals(objectivesalary)) {
					objectivesalarytv.setText("1K-2K");
				}
				if ("4".equals(objectivesalary)) {
					objectivesalarytv.setText("2K-4K");
				}
				if ("5".equals(objectivesalary)) {
					objectivesalarytv.setText("4K-6K");
				}
				if ("6".equals(objectivesalary)) {
					objectivesalarytv.setText("6K-8K");
				}
				if ("7".equals(objectivesalary)) {
					objectivesalarytv.setText("8K-10K");
				}
				if ("8".equals(objectivesalary)) {
					objectivesalarytv.setText("10K-15K");
				}
				if ("9".equals(objectivesalary)) {
					objectivesalarytv.setText("15K-25K");
				}
				if ("10".equals(objectivesalary)) {
					objectivesalarytv.setText("25K以上");
				}
				if ("".equals(objectivesalary) || "null".equals(objectivesalary) || objectivesalary == null) {
					objectivesalarytv.setText("薪水未填写");
				}

				// 获取工作经验
				JSONArray exparray = object.getJSONArray("we");

				for (int i = 0; i < exparray.length(); i++) {
					// opt returns the element as an Object, and the cast assumes every array entry
					// is a JSON object.
					JSONObject expob = (JSONObject) exparray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setExperiencecompany(expob.getString("work_company"));
					rc.setExperienceposition(expob.getString("work_position"));
					rc.setExperiencectime(StringUtils.splitTimeName(expob.getString("start_time")));
					rc.setExperienceetime(StringUtils.splitTimeName(expob.getString("end_time")));
					rc.setExperiencecontent(expob.getString("intro"));
					experiencelist.add(rc);
				}

				// 获取教育经历
				JSONArray eduarray = object.getJSONArray("ep");
				// school_degree is read again for each comparison, using the same code table as
				// m_degree above. A degree outside 1 to 11 leaves the education label of that
				// entry unset.
				for (int i = 0; i < eduarray.length(); i++) {
					JSONObject eduob = (JSONObject) eduarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setEducationctime(StringUtils.splitTimeName(eduob.getString("start_time")));
					if ("1".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("大专");
					}
					if ("2".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("本科");
					}
					if ("3".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("硕士");
					}
					if ("4".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("博士");
					}
					if ("5".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("MBA");
					}
					if ("6".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("EMBA");
					}
					if ("7".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("中专");
					}
					if ("8".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("中技");
					}
					if ("9".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("高中");
					}
					if ("10".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("初中");
					}
					if ("11".equals(eduob.getString("school_degree"))) {
						rc.setEducationeducation("其他");
					}
					// The end time is set after the degree labels, but the order among these
					// setters has no effect on the result.
					rc.setEducationetime(StringUtils.splitTimeName(eduob.getString("end_time")));
					rc.setEducationprofessional(eduob.getString("school_depart"));
					rc.setEducationschool(eduob.getString("school_name"));
					educationlist.add(rc);
				}

				// 获取项目经验
				JSONArray proarray = object.getJSONArray("pm");
				// project_link is stored even when empty. ProjectAdapter decides from its value
				// whether to append a link line.
				for (int i = 0; i < proarray.length(); i++) {
					JSONObject proob = (JSONObject) proarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setProjectcontent(proob.getString("project_desc"));
					rc.setProjectctime(StringUtils.splitTimeName(proob.getString("start_time")));
					rc.setProjectetime(StringUtils.splitTimeName(proob.getString("end_time")));
					rc.setProjectposition(proob.getString("project_position"));
					rc.setProjectproject(proob.getString("project_name"));
					rc.setProjectlink(proob.getString("project_link"));
					projectlist.add(rc);
				}

				// 获取培训经验
				JSONArray insarray = object.getJSONArray("train");
				// Training entries use the keys start and end, not the start_time and end_time
				// used by the other three arrays.
				for (int i = 0; i < insarray.length(); i++) {
					JSONObject insob = (JSONObject) insarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setTrainedexperiencecompany(insob.getString("train_company"));
					rc.setTrainedexperiencecontent(insob.getString("intro"));
					rc.setTrainedexperiencectime(StringUtils.splitTimeName(insob.getString("start")));
					rc.setTrainedexperienceetime(StringUtils.splitTimeName(insob.getString("end")));
					rc.setTrainedexperienceposition(insob.getString("train_object"));
					trainedexperiencelist.add(rc);
				}

				// 获取技能展示
				JSONArray skiarray = object.getJSONArray("skill");
				// The level is stored as its raw code. SkillsShowAdapter turns codes 1 to 5 into
				// bar progress and a label.
				for (int i = 0; i < skiarray.length(); i++) {
					JSONObject skiob = (JSONObject) skiarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setSkillsshowpercentage(skiob.getString("level"));
					rc.setSkillsshowposition(skiob.getString("skill"));
					skillsshowlist.add(rc);
				}

				// 获取个人评价
				JSONObject selobject = object.getJSONObject("intro");

				// 个人评价
				selfassessment = selobject.getString("desp");
				// With no text, only the placeholder is shown. Its click opens the editor with
				// empty content, while the edit icon, shown only when text exists, passes the
				// current text.
				if ("".equals(selfassessment) || "null".equals(selfassessment) || selfassessment == null) {
					noselfassessmentlayout.setVisibility(View.VISIBLE);
					selfassessmenttv.setVisibility(View.GONE);
					selfassessmentiv.setVisibility(View.GONE);
				} else {
					selfassessmenttv.setVisibility(View.VISIBLE);
					selfassessmentiv.setVisibility(View.VISIBLE);
					noselfassessmentlayout.setVisibility(View.GONE);
					// Two spaces are prefixed for display only. The raw text in selfassessment,
					// which is passed to the editor, has no prefix.
					selfassessmenttv.setText("  " + selfassessment);
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged. No toast is shown here, unlike the two smaller parse
			// methods further down.
			e.printStackTrace();
		}

		// This block runs after the try even when parsing failed part-way. Each section shows its
		// list with a new adapter when it has rows, or its placeholder when empty, with the edit
		// icon hidden.
		if (experiencelist.size() > 0) {
			experiencelistview.setVisibility(View.VISIBLE);
			experienceiv.setVisibility(View.VISIBLE);
			noexperiencelayout.setVisibility(View.GONE);
			// A new adapter is built on every load. It wraps the same list object that was just
			// refilled.
			experienceadapter = new ExperienceAdapter(this, experiencelist);
			experiencelistview.setAdapter(experienceadapter);
		} else {
			noexperiencelayout.setVisibility(View.VISIBLE);
			experiencelistview.setVisibility(View.GONE);
			experienceiv.setVisibility(View.GONE);
		}
		if (educationlist.size() > 0) {
			educationlistview.setVisibility(View.VISIBLE);
			educationiv.setVisibility(View.VISIBLE);
			noeducationlayout.setVisibility(View.GONE);
			educationadapter = new EducationAdapter(this, educationlist);
			educationlistview.setAdapter(educationadapter);
		} else {
			noeducationlayout.setVisibility(View.VISIBLE);
			educationlistview.setVisibility(View.GONE);
			educationiv.setVisibility(View.GONE);
		}
		if (projectlist.size() > 0) {
			projectlistview.setVisibility(View.VISIBLE);
			projectiv.setVisibility(View.VISIBLE);
			noprojectlayout.setVisibility(View.GONE);
			projectadapter = new ProjectAdapter(this, projectlist);
			projectlistview.setAdapter(projectadapter);
		} else {
			noprojectlayout.setVisibility(View.VISIBLE);
			projectlistview.setVisibility(View.GONE);
			projectiv.setVisibility(View.GONE);
		}
		if (trainedexperiencelist.size() > 0) {
			trainedexperiencelistview.setVisibility(View.VISIBLE);
			trainedexperienceiv.setVisibility(View.VISIBLE);
			notrainedexperiencelayout.setVisibility(View.GONE);
			trainedexperienceadapter = new TrainedExperienceAdapter(this, trainedexperiencelist);
			trainedexperiencelistview.setAdapter(trainedexperienceadapter);
		} else {
			notrainedexperiencelayout.setVisibility(View.VISIBLE);
			trainedexperiencelistview.setVisibility(View.GONE);
			trainedexperienceiv.setVisibility(View.GONE);
		}
		if (skillsshowlist.size() > 0) {
			skillsshowlistview.setVisibility(View.VISIBLE);
			skillsshowiv.setVisibility(View.VISIBLE);
			noskillsshowlayout.setVisibility(View.GONE);
			skillsshowadapter = new SkillsShowAdapter(this, skillsshowlist);
			skillsshowlistview.setAdapter(skillsshowadapter);
		} else {
			noskillsshowlayout.setVisibility(View.VISIBLE);
			skillsshowlistview.setVisibility(View.GONE);
			skillsshowiv.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter over the work-experience list. It reads the list live, so getCount follows whatever
	 * parseJson last put in it.
	 */
	public class ExperienceAdapter extends BaseAdapter {

		private Context context;
		private List<ResumeCreate> list;

		public ExperienceAdapter(Context context, List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since entries carry no server id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExperienceViewHolder vh = null;
			// A row is inflated only when no recycled view is offered. Its holder goes into the
			// tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				vh = new ExperienceViewHolder();
				vh.experiencetimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				vh.experienceendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				vh.experiencecompanytv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				vh.experiencepositiontv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				vh.experiencecontenttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(vh);
			} else {
				vh = (ExperienceViewHolder) convertView.getTag();
			}

			vh.experiencetimetv.setText(list.get(position).getExperiencectime());
			// The end time is prefixed with 至, so the two time views read as a start-to-end range.
			vh.experienceendtimetv.setText("至" + list.get(position).getExperienceetime());
			vh.experiencecompanytv.setText(list.get(position).getExperiencecompany());
			vh.experiencepositiontv.setText(list.get(position).getExperienceposition());
			// A null content would show as the text null after the prefix, because string
			// concatenation turns null into "null".
			vh.experiencecontenttv.setText("工作内容：" + list.get(position).getExperiencecontent());
			return convertView;
		}

	}

	public static class ExperienceViewHolder {
		private TextView experiencetimetv;
		private TextView experienceendtimetv;
		private TextView experiencecompanytv;
		private TextView experiencepositiontv;
		private TextView experiencecontenttv;
	}

	/**
	 * Uses the same item layout as the work list. School goes in the company slot, degree in the
	 * position slot, and major in the content slot.
	 */
	public class EducationAdapter extends BaseAdapter {

		private Context context;
		private List<ResumeCreate> list;

		public EducationAdapter(Context context, List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EducationViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				vh = new EducationViewHolder();
				vh.educationtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				vh.educationendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				vh.educationschooltv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				vh.educationeducationtv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				vh.educationprofessionaltv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(vh);
			} else {
				vh = (EducationViewHolder) convertView.getTag();
			}

			vh.educationtimetv.setText(list.get(position).getEducationctime());
			vh.educationendtimetv.setText("至" + list.get(position).getEducationetime());
			vh.educationschooltv.setText(list.get(position).getEducationschool());
			vh.educationeducationtv.setText(list.get(position).getEducationeducation());
			vh.educationprofessionaltv.setText("所学专业：" + list.get(position).getEducationprofessional());
			return convertView;
		}

	}

	public static class EducationViewHolder {
		private TextView educationtimetv;
		private TextView educationendtimetv;
		private TextView educationschooltv;
		private TextView educationeducationtv;
		private TextView educationprofessionaltv;
	}

	/**
	 * Adapter for project entries. The project name goes in the company slot of the shared item
	 * layout.
	 */
	public class ProjectAdapter extends BaseAdapter {

		private Context context;
		private List<ResumeCreate> list;

		public ProjectAdapter(Context context, List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProjectViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				vh = new ProjectViewHolder();
				vh.projecttimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				vh.projectendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				vh.projectprojecttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				vh.projectpositiontv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				vh.projectcontenttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(vh);
			} else {
				vh = (ProjectViewHolder) convertView.getTag();
			}

			vh.projecttimetv.setText(list.get(position).getProjectctime());
			vh.projectendtimetv.setText("至" + list.get(position).getProjectetime());
			vh.projectprojecttv.setText(list.get(position).getProjectproject());
			vh.projectpositiontv.setText(list.get(position).getProjectposition());
			String link = list.get(position).getProjectlink();
			// The link line is added only when the link is present. For example, a link of "null"
			// shows just 工作内容：plus the description.
			if ("".equals(link) || "null".equals(link) || link == null) {
				vh.projectcontenttv.setText("工作内容：" + list.get(position).getProjectcontent());
			} else {
				vh.projectcontenttv.setText("工作内容：" + list.get(position).getProjectcontent()+"\n项目链接："+link);
			}
			return convertView;
		}

	}

	public static class ProjectViewHolder {
		private TextView projecttimetv;
		private TextView projectendtimetv;
		private TextView projectprojecttv;
		private TextView projectpositiontv;
		private TextView projectcontenttv;
	}

	/**
	 * Adapter for training entries. The training company fills the company slot, the training
	 * object the position slot, and the outcome the content slot.
	 */
	public class TrainedExperienceAdapter extends BaseAdapter {

		private Context context;
		private List<ResumeCreate> list;

		public TrainedExperienceAdapter(Context context, List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainedExperienceViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				vh = new TrainedExperienceViewHolder();
				vh.trainedexperiencetimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				vh.trainedexperienceendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				vh.trainedexperiencecompanytv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				vh.trainedexperiencepositiontv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				vh.trainedexperiencecontenttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(vh);
			} else {
				vh = (TrainedExperienceViewHolder) convertView.getTag();
			}

			vh.trainedexperiencetimetv.setText(list.get(position).getTrainedexperiencectime());
			vh.trainedexperienceendtimetv.setText("至" + list.get(position).getTrainedexperienceetime());
			vh.trainedexperiencecompanytv.setText(list.get(position).getTrainedexperiencecompany());
			vh.trainedexperiencepositiontv.setText(list.get(position).getTrainedexperienceposition());
			vh.trainedexperiencecontenttv.setText("培训成果：" + list.get(position).getTrainedexperiencecontent());
			return convertView;
		}

	}

	public static class TrainedExperienceViewHolder {
		private TextView trainedexperiencetimetv;
		private TextView trainedexperienceendtimetv;
		private TextView trainedexperiencecompanytv;
		private TextView trainedexperiencepositiontv;
		private TextView trainedexperiencecontenttv;
	}

	/**
	 * Adapter for the skill rows. Its constructor also computes the shared pixel-per-percent
	 * factor used to place each level label.
	 */
	public class SkillsShowAdapter extends BaseAdapter {

		private Context context;
		private List<ResumeCreate> list;

		public SkillsShowAdapter(Context context, List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
			displaysMetrics = getResources().getDisplayMetrics();
			width = displaysMetrics.widthPixels;
			// Width minus a 51 dp allowance, split into 100 parts. For example, a width of 1080
			// with dip2px returning 153 gives 9.27, so a level-3 row gets a leftMargin of (int)(60
			// × 9.27) = 556.
			fDensity = (width - Utils.dip2px(context, 51.0F)) / 100.0;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SkillsShowViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreateeditorskillshow_listviewitemsss, null);
				vh = new SkillsShowViewHolder();
				vh.skillshowpositiontv = (TextView) convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_positiontv);
				vh.skillshowshowtv = (TextView) convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_showtv);
				vh.skillshowseekbar = (SeekBar) convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_seekbar);
				convertView.setTag(vh);
			} else {
				vh = (SkillsShowViewHolder) convertView.getTag();
			}
			vh.skillshowpositiontv.setText(list.get(position).getSkillsshowposition());
			
			// Disabled so the bar only displays the stored level and cannot be dragged.
			vh.skillshowseekbar.setEnabled(false);
			String result = list.get(position).getSkillsshowpercentage();
			// Levels 1 to 5 set progress to 20, 40, 60, 80 or 100 and move the label by the same
			// percentage of the bar width. Any other code leaves a recycled row's previous
			// progress and label.
			if ("1".equals(result)) {
				vh.skillshowseekbar.setProgress(20);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (20 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("了解");
			}
			if ("2".equals(result)) {
				vh.skillshowseekbar.setProgress(40);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (40 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("熟悉");
			}
			if ("3".equals(result)) {
				vh.skillshowseekbar.setProgress(60);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (60 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("掌握");
			}
			if ("4".equals(result)) {
				vh.skillshowseekbar.setProgress(80);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (80 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("精通");
			}
			if ("5".equals(result)) {
				vh.skillshowseekbar.setProgress(100);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (100 * fDensity);
				vh.skillshowshowtv.setLayoutParams(paramsStrength);
				vh.skillshowshowtv.setText("专家");
			}
			return convertView;
		}
	}

	/**
	 * Holds the three views of one skill row, reused through the row's tag.
	 */
	public static class SkillsShowViewHolder {
		private TextView skillshowpositiontv;
		private TextView skillshowshowtv;
		private SeekBar skillshowseekbar;
	}

	/**
	 * Nearly every branch ends with dismissUserPpw, so the avatar popup closes whichever control
	 * is tapped. The login-state branch is the one case that leaves it open, because it has just
	 * been shown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumeeditor_back:
			finish();
			// The exit animation runs as this screen closes. Zero means no animation for the
			// screen underneath.
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_createiv:

			// The name is cleaned in two steps, removeSpaceEditText and then a newline strip. For
			// example, input made only of line breaks becomes empty and is rejected below.
			String names = StringUtils.removeSpaceEditText(createet.getText().toString());

			names = names.replace("\n", "");

			boolean isnamesFlag = false;
			// Both the raw EditText and the cleaned name must be non-empty before the rename
			// request is sent.
			if (!TextUtils.isEmpty(createet.getText()) && names.length() > 0) {
				isnamesFlag = true;
			}
			if (isnamesFlag) {
				// The screen stays open until parseCreateResumeJson sees a success, and finishes
				// there.
				requestCreateResumeObject(names);
			} else {
				toast.showToast("简历名称不可为空");
			}
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_headportraittvs:
			if (BridgeApplication.isLoginState()) {
				// Creates the popup on first use, or dismisses the existing one so showAtLocation
				// can show it again.
				getUserPopupWindowInstance();
				// Anchored at the root layout, bottom-centred, with no offset, so the popup rises
				// from the bottom edge.
				userimg_ppw.showAtLocation((View) findViewById(R.id.activity_resumeeditor_relativelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				Intent intent = new Intent();
				// LoginActivity is started by its class-name string, so renaming that class breaks
				// this path without a compile error.
				intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				dismissUserPpw();
			}
			break;
		case R.id.activity_resumeeditor_basiceditoriv:
			// Only rid, name, sex, phone and email are passed, all from the last successful parse.
			// Before the first parse they are null.
			Intent intent = new Intent(this,ResumeCreateEditorBasicActivity.class);
			intent.putExtra("rid", rid);
			intent.putExtra("name", name);
			intent.putExtra("sex", sex);
			intent.putExtra("phone", phone);
			intent.putExtra("email", email);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_objectiveeditoriv:
			// No rid is passed: the objective is kept per user, and objective.json takes no rid.
			Intent objectiveIntent = new Intent(this,ResumeCreateEditorObjectiveActivity.class);
			startActivity(objectiveIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		// Each of the next pairs of cases, edit icon and empty placeholder, starts the same screen
		// with the same rid. Only one of each pair is visible at a time.
		case R.id.activity_resumeeditor_experienceeditoriv:
			Intent experienceEditIntent = new Intent(this,ResumeCreateEditorWorkExperienceListActivity.class);
			experienceEditIntent.putExtra("rid", rid);
			startActivity(experienceEditIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_experiencenodatelayout:
			Intent experienceListIntent = new Intent(this,ResumeCreateEditorWorkExperienceListActivity.class);
			experienceListIntent.putExtra("rid", rid);
			startActivity(experienceListIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_educationeditoriv:
			Intent educationEditIntent = new Intent(this,ResumeCreateEditorEducationExperienceListActivity.class);
			educationEditIntent.putExtra("rid", rid);
			startActivity(educationEditIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_educationnodatelayout:
			Intent educationListIntent = new Intent(this,ResumeCreateEditorEducationExperienceListActivity.class);
			educationListIntent.putExtra("rid", rid);
			startActivity(educationListIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_projecteditoriv:
			Intent projectEditIntent = new Intent(this,ResumeCreateEditorProjectExperienceListActivity.class);
			projectEditIntent.putExtra("rid", rid);
			startActivity(projectEditIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_projectnodatelayout:
			Intent projectListIntent = new Intent(this,ResumeCreateEditorProjectExperienceListActivity.class);
			projectListIntent.putExtra("rid", rid);
			startActivity(projectListIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_trainedexperienceeditoriv:
			Intent trainedEditIntent = new Intent(this,ResumeCreateEditorTrainedExperienceListActivity.class);
			trainedEditIntent.putExtra("rid", rid);
			startActivity(trainedEditIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_trainedexperiencenodatelayout:
			Intent trainedListIntent = new Intent(this,ResumeCreateEditorTrainedExperienceListActivity.class);
			trainedListIntent.putExtra("rid", rid);
			startActivity(trainedListIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_skillsshoweditoriv:
			Intent skillsEditIntent = new Intent(this,ResumeCreateEditorSkillShowActivity.class);
			skillsEditIntent.putExtra("rid", rid);
			startActivity(skillsEditIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_skillsshownodatelayout:
			Intent skillsListIntent = new Intent(this,ResumeCreateEditorSkillShowActivity.class);
			skillsListIntent.putExtra("rid", rid);
			startActivity(skillsListIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_selfassessmenteditoriv:
			Intent selfAssessmentEditIntent = new Intent(this,ResumeCreateEditorSelfAssessmentActivity.class);
			selfAssessmentEditIntent.putExtra("rid", rid);
			// Passes the raw self-assessment, without the two-space prefix, so the editor starts
			// from the stored text.
			selfAssessmentEditIntent.putExtra("content",selfassessment);
			startActivity(selfAssessmentEditIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_selfassessmentnodatelayout:
			Intent selfAssessmentListIntent = new Intent(this,ResumeCreateEditorSelfAssessmentActivity.class);
			selfAssessmentListIntent.putExtra("rid", rid);
			// The placeholder is shown only when there is no text, so it passes an empty string.
			selfAssessmentListIntent.putExtra("content","");
			startActivity(selfAssessmentListIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			dismissUserPpw();
			break;
		case R.id.activity_resumeeditor_morelayout:
			// isan starts false, so the first tap shows the four optional sections and switches
			// the caption to 收起更多模块; the next tap hides them again.
			if (!isan) {
				projectlayout.setVisibility(View.VISIBLE);
				trainedexperiencelayout.setVisibility(View.VISIBLE);
				skillsshowlayout.setVisibility(View.VISIBLE);
				selfassessmentlayout.setVisibility(View.VISIBLE);
				isan = true;
				showmoretv.setText("收起更多模块");
				showmoreiv.setBackgroundResource(R.drawable.editor_bg4);
			} else {
				projectlayout.setVisibility(View.GONE);
				trainedexperiencelayout.setVisibility(View.GONE);
				skillsshowlayout.setVisibility(View.GONE);
				selfassessmentlayout.setVisibility(View.GONE);
				isan = false;
				showmoretv.setText("展开更多模块");
				showmoreiv.setBackgroundResource(R.drawable.editor_bg3);
			}
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_localbtn:
			// Opens any app that returns an image. The result comes back to onActivityResult under
			// ALBUM.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, ALBUM);
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_camerabtn:
			// The camera is given no output location, so a returned bitmap arrives in the data
			// extra, which the CAMERA case reads.
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, CAMERA);
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_cancalbtn:
			dismissUserPpw();
			break;
		}
	}

	private TextView changepictv;
	/**
	 * Request codes that route picker and camera results in onActivityResult.
	 */
	public static final int ALBUM = 1111;
	public static final int CAMERA = 2222;
	/**
	 * Filled from the current time parts, written without zero padding.
	 */
	public String saveimgname;
	/**
	 * Kept in fields, not locals, so onDestroy can recycle whichever scaled bitmap is still alive.
	 */
	private Bitmap smallBitmap;
	private Bitmap newBitmap;
	/**
	 * The base64 text of the last scaled avatar, sent as the img body parameter.
	 */
	private String bitmaptobase64;

	/**
	 * Results are routed by request code only. Null data takes the toast branch of either case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALBUM:
			if (data != null) {
				ContentResolver resolver = this.getContentResolver();
				Uri originalUri = data.getData();
				try {
					// Decodes the full-size image. A missing or unreadable URI throws one of the
					// two exceptions caught below, which are only logged.
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (photo != null) {
						// Each side is halved before upload; for example, 4000×3000 becomes
						// 2000×1500, a quarter of the pixels.
						smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
						// The full-size bitmap is recycled once the scaled copy exists. Only the
						// copy is shown and encoded.
						photo.recycle();
						// The new image is shown before the upload finishes, so a failed upload
						// still leaves it on screen until the next reload.
						hostiv.setImageBitmap(smallBitmap);
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = year + "" + month + day + hour + minute + second;
						bitmaptobase64 = BitmapToBase.bitmapToBase64(smallBitmap);
						// The upload also sends rid, so the avatar change is tied to this resume.
						requestCreateResumePicObject(bitmaptobase64);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				toast.showToast("未选取任何手机相册作为头像");
			}
			break;
		case CAMERA:
			if (data != null) {
				Uri uri = data.getData();
				// The thumbnail path runs only when the result has no URI. When a URI is present,
				// this case does nothing.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Read from the data extra, where the camera puts a small bitmap when no
						// output location was given.
						Bitmap photo = (Bitmap) bundle.get("data");
						newBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						hostiv.setImageBitmap(newBitmap);
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = year + "" + month + day + hour + minute + second;
						bitmaptobase64 = BitmapToBase.bitmapToBase64(newBitmap);
						requestCreateResumePicObject(bitmaptobase64);
					}

				}
			}else{
				toast.showToast("未拍取任何图片作为头像");
			}
			break;
		}
	}

	// 头像更换请求
	public void requestCreateResumePicObject(String img) {

		// 开启一个线程请求
		new Thread() {
			@Override
			public void run() {
				// 重置上次请求状态
				hasError2 = false;
				lresult2 = null;
				// 获取uid
				uid = BridgeApplication.getKey();

				// URL
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/changeAvatar.json";
				RequestParams params = new RequestParams(urlss);
				// The image, uid and rid go as POST body parameters, not query parameters, so the
				// base64 text stays out of the URL.
				params.addBodyParameter("img", img);
				params.addBodyParameter("uid", uid);// 用户id
				params.addBodyParameter("rid", rid);
				// 以post方式请求
				x.http().post(params, new Callback.CommonCallback<String>() {

					// 请求成功是
					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}

					// 请求出错
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Same decision as the load: an error or a missing body, including a
						// cancel, ends in the generic failure toast.
						if (!hasError2 && lresult2 != null) {
							// 解析数据
							parseCreateResumePicJson(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	// 解析头像更换结果
	public void parseCreateResumePicJson(String context) {
		try {
			// 初始化json数据,未解析状态
			JSONObject resultObject = new JSONObject(context);
			// 获取服务器报错信息
			boolean error = resultObject.getBoolean("error");
			// "main" is read before error is checked, so a reply without it throws even on
			// success, and the failure toast is shown.
			String msg = resultObject.getString("main");
			// On success a fixed message is shown; on error, the server's main text.
			if (!error) {
				toast.showToast("头像更换成功");
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}

	}

	// 用户点击图片在屏幕底部弹出的PopupWindow
	private Button localbtn, camerabtn, cancalbtn;
	/**
	 * Null until the first avatar tap. getUserPopupWindowInstance creates it, and dismissUserPpw
	 * checks for null before use.
	 */
	private PopupWindow userimg_ppw;

	// 初始化用户头像popupWindow
	public void initUserPopuptWindow() {
		// pop的布局
		View userView = View.inflate(this, R.layout.userimagepopupview, null);

		// button
		localbtn = (Button) userView.findViewById(R.id.userimagepopuview_localbtn);
		camerabtn = (Button) userView.findViewById(R.id.userimagepopuview_camerabtn);
		cancalbtn = (Button) userView.findViewById(R.id.userimagepopuview_cancalbtn);

		// 为button添加事件
		localbtn.setOnClickListener(this);
		camerabtn.setOnClickListener(this);
		cancalbtn.setOnClickListener(this);

		// 将view添加到popupWindow
		userimg_ppw = new PopupWindow(userView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The BitmapDrawable is replaced by the ColorDrawable a few lines below. Having some
		// background set lets a PopupWindow close on an outside touch.
		userimg_ppw.setBackgroundDrawable(new BitmapDrawable());
		userimg_ppw.setOutsideTouchable(true);
		userimg_ppw.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0xb0 is 176 of 255, about 69 percent opaque black, behind the buttons.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		userimg_ppw.setBackgroundDrawable(dw);
	}

	// 获取userimagepopupViewPopuWindow的实例
	public void getUserPopupWindowInstance() {
		if (null != userimg_ppw) {
			userimg_ppw.dismiss();
		} else {
			initUserPopuptWindow();
		}
	}

	// 销毁userimagepopupViewPopuWindow弹窗
	public void dismissUserPpw() {
		// Dismissing a popup that is not showing does nothing, so this is called from most click
		// paths without checking.
		if (null != userimg_ppw) {
			userimg_ppw.dismiss();
		}
	}
	
	// 简历更改请求
	public void requestCreateResumeObject(String rn) {

		// 开启一个线程请求
		new Thread() {
			@Override
			public void run() {
				// 重置上次请求状态
				hasError3 = false;
				lresult3 = null;
				// 获取uid
				uid = BridgeApplication.getKey();

				// URL
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/updateResume.json";
				RequestParams params = new RequestParams(urlss);
				// 用户id
				params.addQueryStringParameter("uid", uid);
				// 简历id
				params.addQueryStringParameter("rid", rid);
				// 简历名称
				params.addQueryStringParameter("rn", rn);
				// 以get方式请求
				x.http().get(params, new Callback.CommonCallback<String>() {

					// 请求成功是
					@Override
					public void onSuccess(String result) {
						lresult3 = result;
					}

					// 请求出错
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!hasError3 && lresult3 != null) {
							// 解析数据
							parseCreateResumeJson(lresult3);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	// 解析简历更名结果
	public void parseCreateResumeJson(String context) {
		// On success the screen finishes with the exit animation and shows the server's main text.
		// On error the text is shown and the screen stays, so the user can change the name.
		try {
			// 初始化json数据,未解析状态
			JSONObject resultObject = new JSONObject(context);
			// 获取服务器报错信息
			boolean error = resultObject.getBoolean("error");
			String msg = resultObject.getString("main");
			if (!error) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast(msg);
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}

	}
	
	/**
	 * false means the four optional sections are collapsed; onClick keeps it matched to their
	 * visibility.
	 */
	private boolean isan = false;

	/**
	 * Back closes the screen with the same exit animation as the back arrow.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		// Returns false for every key, so the event is reported as not handled.
		return false;
	}
	
	//==================================UI设计===========================================

	private ImageView editorbaseiv;
	/**
	 * Each row layout is hidden by parseJson when its value is empty, and the paired TextView
	 * holds the label.
	 */
	private RelativeLayout namelayout;// 用户名
	private TextView nametv;
	private RelativeLayout sexlayout;// 用户性别
	private TextView sextv;
	private RelativeLayout agelayout;// 用户年龄
	private TextView agetv;
	private RelativeLayout educationlayout;// 用户学历
	private TextView educationtv;
	private RelativeLayout experiencelayout;// 用户经验
	private TextView experiencetv;
	private RelativeLayout arealayout;// 用户地址
	private TextView areatv;
	private RelativeLayout phonelayout;// 用户电话
	private TextView phonetv;
	private RelativeLayout emaillayout;// 用户邮箱
	private TextView emailtv;

	private TextView objectivepositiontv;
	private TextView objectiveareatv;
	private TextView objectivetypetv;
	private TextView objectivesalarytv;
	private ImageView objectiveeditoriv;

	/**
	 * Each section keeps five related members: list view, backing list, adapter, edit icon and
	 * empty placeholder. parseJson shows either the list and icon, or the placeholder.
	 */
	private ListViewForScrollView experiencelistview;
	private List<ResumeCreate> experiencelist;
	private ExperienceAdapter experienceadapter;
	private ImageView experienceiv;
	private RelativeLayout noexperiencelayout;

	private ListViewForScrollView educationlistview;
	private List<ResumeCreate> educationlist;
	private EducationAdapter educationadapter;
	private ImageView educationiv;
	private RelativeLayout noeducationlayout;

	private RelativeLayout projectlayout;
	private ListViewForScrollView projectlistview;
	private List<ResumeCreate> projectlist;
	private ProjectAdapter projectadapter;
	private ImageView projectiv;
	private RelativeLayout noprojectlayout;

	private RelativeLayout trainedexperiencelayout;
	private ListViewForScrollView trainedexperiencelistview;
	private List<ResumeCreate> trainedexperiencelist;
	private TrainedExperienceAdapter trainedexperienceadapter;
	private ImageView trainedexperienceiv;
	private RelativeLayout notrainedexperiencelayout;

	private RelativeLayout skillsshowlayout;
	private ListViewForScrollView skillsshowlistview;
	private List<ResumeCreate> skillsshowlist;
	private SkillsShowAdapter skillsshowadapter;
	private ImageView skillsshowiv;
	private RelativeLayout noskillsshowlayout;

	private RelativeLayout selfassessmentlayout;
	private TextView selfassessmenttv;
	private RelativeLayout noselfassessmentlayout;
	private ImageView selfassessmentiv;
	
	private ImageView showmoreiv;
	private TextView showmoretv;
	private RelativeLayout showmorelayout;
	
	// ====================================================================
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;

	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;

	// ====================================================================
	private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
	/**
	 * Set once from the intent in initView and read by every request thread and most edit intents.
	 */
	private String rid;//简历ID
	private String rname;//简历名称
	
	/**
	 * Raw values from the base object, with sex, education and experience kept as codes. name,
	 * sex, phone and email are forwarded to the basic editor.
	 */
	private String name;
	private String sex;
	private String age;
	private String education;
	private String experience;
	private String area;
	private String phone;
	private String email;
	
	/**
	 * Objective values as received. Type and salary stay codes and are mapped to labels only on
	 * screen.
	 */
	private String objectiveposition;
	private String objectivearea;
	private String objectivetype;
	private String objectivesalary;
	
	/**
	 * Raw self-assessment, without the display prefix, forwarded to the self-assessment editor.
	 */
	private String selfassessment;
	
	/**
	 * Image-loader listener that fades an image in on its first successful display and sets the
	 * default background when loading fails.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one record of shown URLs for the life of
		 * the process. It gains one entry for each new URL.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL already in the list is shown at once, without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms, then records the URL so later displays skip the
					// animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView scheduleimageView = (ImageView) view;
			// The fallback is set as the background, the same way parseJson handles an empty
			// avatar URL.
			scheduleimageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}

	}

	// ====================================================================

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The isRecycled checks avoid recycling twice. Both fields may be null if no image was
		// picked.
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}

		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
		// Dismissing here keeps an open popup from outliving its window.
		dismissUserPpw();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the Umeng analytics session covers exactly the time this
		// screen is in front.
		MobclickAgent.onResume(this);
		// Reloading on every resume is how edits saved in the section screens appear here after
		// returning.
		requestResumeObject();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics session that onResume opened.
		MobclickAgent.onPause(this);
	}

}
