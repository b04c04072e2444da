/*
 * Loads or creates a resume for the signed-in user, shows its sections, and lets the user fill
 * them in, rename the resume or discard it. Each onResume calls requestResumeObject, and parseJson
 * uses the reply to store rid, fill the basic-info and objective text views, refill the five
 * section lists and bind a fresh adapter to each. Once rid is set, it gates nearly every click:
 * section clicks open editor activities, mostly with rid as an extra. The avatar popup leads to
 * onActivityResult, which scales the picture and posts it as Base64, and the save icon sends the
 * new name and finishes the screen on success. Leaving by the back icon or back key with a rid
 * goes through showDialogs, and choosing to give up sends requestCancelObject, whose reply closes
 * the screen.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps the deprecated framework calls used here, such as the no-argument BitmapDrawable
 * constructor and MediaStore.Images.Media.getBitmap, from raising warnings.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class ResumeCreateActivity extends Activity implements View.OnClickListener {

	// Toast helper created in initView; failure messages and server replies from the request
	// callbacks and parse methods are shown through it, so it must exist before any request is
	// started.
	private ToastUtils toast;
	public SdcardUtils sd;
	// Outer scroll view of the page; initView scrolls it to the top once the views are bound.
	public ScrollView sv;
	// 标题栏
	private ImageView backiv;
	private ImageView createiv;
	// Holds the resume name typed by the user; only the save branch of onClick reads it, cleans it
	// and sends it to the server.
	private EditText createet;
	// 创建简历底部弹窗（选取本地相册或现场拍摄）
	public static final int ALBUM = 1111;
	public static final int CAMERA = 2222;
	// Avatar source popup with album, camera and cancel buttons. It stays null until the avatar
	// text is tapped with a rid and a logged-in user, is built once by initUserPopuptWindow, and
	// is dismissed by most onClick branches and by onDestroy.
	private PopupWindow userimg_ppw;
	private Button localbtn, camerabtn, cancalbtn;
	// Scaled avatars from the album and camera paths. They stay alive while hostiv displays them
	// and are recycled only in onDestroy.
	private Bitmap smallBitmap;
	private Bitmap newBitmap;
	// Base64 text of the latest scaled avatar, used as the img body parameter of the upload
	// request.
	private String bitmaptobase64;
	public String host;
	// Digit string built from the current year, month, day, hour, minute and second whenever an
	// avatar is picked or taken.
	public String saveimgname;
	// 头像操作
	private CircleImageView hostiv;// 头像
	private TextView changepictv;// 更换头像
	// Filled by the SkillsShowAdapter constructor: width is the screen width in pixels and
	// fDensity is the number of pixels per percent of skill level, used to place each level label
	// under its bar.
	private DisplayMetrics displaysMetrics;
	private double width;
	private double fDensity;
	// 更多模块展开与收起
	private RelativeLayout showmorelayout;
	private TextView showmoretv;
	private ImageView showmoreiv;
	// True while the four optional sections (projects, training, skills, self assessment) are
	// expanded; it starts false and flips on each tap of showmorelayout.
	private boolean isan = false;
	// 基本信息栏
	private RelativeLayout namelayout, sexlayout, agelayout, educationlayout,
			experiencelayout, arealayout, phonelayout, emaillayout;
	// Basic-info rows and their values. parseJson hides the row of any field whose value is empty
	// or the text "null", and otherwise shows the value or the decoded label for it.
	private TextView nametv, sextv, agetv, educationtv, experiencetv, areatv,
			phonetv, emailtv;
	private ImageView editorbaseiv;
	// 求职意向
	private TextView objectivepositiontv, objectiveareatv, objectivetypetv,
			objectivesalarytv;
	private ImageView objectiveeditoriv;
	// 工作经验
	private ListViewForScrollView experiencelistview;
	private ExperienceAdapter experienceadapter;
	// Each section list lives for the whole activity. parseJson empties it at the start of every
	// parse and binds a new adapter to the same instance afterwards.
	private List<ResumeCreate> experiencelist;
	private ImageView experienceiv;
	// No-data placeholder. parseJson shows it only when the list is empty and swaps it with the
	// list view and edit icon; tapping it opens an editor just like the edit icon.
	private RelativeLayout noexperiencelayout;
	// 教育经历
	private ListViewForScrollView educationlistview;
	private EducationAdapter educationadapter;
	private List<ResumeCreate> educationlist;
	private ImageView educationiv;
	private RelativeLayout noeducationlayout;
	// 项目经验
	private RelativeLayout projectlayout;
	private ListViewForScrollView projectlistview;
	private ProjectAdapter projectadapter;
	private List<ResumeCreate> projectlist;
	private ImageView projectiv;
	private RelativeLayout noprojectlayout;
	// 培训经历
	private RelativeLayout trainedexperiencelayout;
	private ListViewForScrollView trainedexperiencelistview;
	private TrainedExperienceAdapter trainedexperienceadapter;
	private List<ResumeCreate> trainedexperiencelist;
	private ImageView trainedexperienceiv;
	private RelativeLayout notrainedexperiencelayout;
	// 技能展示
	private RelativeLayout skillsshowlayout;
	private ListViewForScrollView skillsshowlistview;
	private SkillsShowAdapter skillsshowadapter;
	private List<ResumeCreate> skillsshowlist;
	private ImageView skillsshowiv;
	private RelativeLayout noskillsshowlayout;
	// 自我评价
	private RelativeLayout selfassessmentlayout, noselfassessmentlayout;
	private TextView selfassessmenttv;
	private ImageView selfassessmentiv;
	// Self-assessment text as returned by the server; the edit-icon branch passes it unchanged to
	// the editor as the content extra.
	private String selfassessment;
	// uid,rid
	private String uid, rid;
	// 基本信息
	private String name, sex, age, education, experience, phone, email, area;
	// 求职意向
	private String objectiveposition, objectivearea, objectivetype,
			objectivesalary;
	// 技能等级文字的布局参数
	private LinearLayout.LayoutParams paramsStrength;
	// 是否联网成功
	private boolean resumeError = false, picError = false, updateError = false,
			cancelError = false;
	// Error flag and reply slots for each request type. The picture, rename and cancel requests
	// reset theirs, fill them in onError and onSuccess, and read them back in onFinished. The
	// resume load keeps its own copies inside the callback instead.
	private String resumeResult = null, picResult = null, updateResult = null,
			cancelResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreate);
		// Only binds views here. The first load happens in onResume, which follows onCreate, so
		// the first display and every return from an editor screen go through the same
		// requestResumeObject path.
		initView();
	}

	// Looks up the views of activity_resumecreate and registers this activity as click listener on
	// the tappable ones, so each tap ends in onClick's switch on the view id. It also creates the
	// five empty section lists; they must exist before the first reply arrives, because parseJson
	// empties them without a null check.
	public void initView() {
		toast = new ToastUtils(this);
		sd = new SdcardUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_resumecreate_back);
		backiv.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.activity_resumecreate_scrollview);
		// Starts the page at the top.
		sv.smoothScrollTo(0, 0);
		createiv = (ImageView) findViewById(R.id.activity_resumecreate_createiv);
		createiv.setOnClickListener(this);
		createet = (EditText) findViewById(R.id.activity_resumecreate_createet);
		changepictv = (TextView) findViewById(R.id.activity_resumecreate_headportraittvs);
		changepictv.setOnClickListener(this);
		hostiv = (CircleImageView) findViewById(R.id.activity_resumecreate_headportraitiv);
		// 基本信息栏
		namelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout2);
		sexlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout3);
		agelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout33);
		educationlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout4);
		experiencelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout5);
		arealayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout6);
		phonelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout7);
		emaillayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_basiclayout8);
		nametv = (TextView) findViewById(R.id.activity_resumecreate_basicnametv);
		sextv = (TextView) findViewById(R.id.activity_resumecreate_basicsextv);
		agetv = (TextView) findViewById(R.id.activity_resumecreate_basicagetv);
		educationtv = (TextView) findViewById(R.id.activity_resumecreate_basiceducationtv);
		experiencetv = (TextView) findViewById(R.id.activity_resumecreate_basicexperiencetv);
		areatv = (TextView) findViewById(R.id.activity_resumecreate_basicareatv);
		phonetv = (TextView) findViewById(R.id.activity_resumecreate_basicphonetv);
		emailtv = (TextView) findViewById(R.id.activity_resumecreate_basicemailtv);
		editorbaseiv = (ImageView) findViewById(R.id.activity_resumecreate_basiceditoriv);
		editorbaseiv.setOnClickListener(this);
		// 求职意向
		objectivepositiontv = (TextView) findViewById(R.id.activity_resumecreate_objectivepositiontv);
		objectiveareatv = (TextView) findViewById(R.id.activity_resumecreate_objectiveareatv);
		objectivetypetv = (TextView) findViewById(R.id.activity_resumecreate_objectivetypetv);
		objectivesalarytv = (TextView) findViewById(R.id.activity_resumecreate_objectivesalarytv);
		objectiveeditoriv = (ImageView) findViewById(R.id.activity_resumecreate_objectiveeditoriv);
		objectiveeditoriv.setOnClickListener(this);
		// 工作经验
		experiencelistview = (ListViewForScrollView) findViewById(R.id.activity_resumecreate_experiencelistview);
		// The list starts empty and the list view has no adapter until parseJson has handled a
		// reply.
		experiencelist = new ArrayList<ResumeCreate>();
		noexperiencelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_experiencenodatelayout);
		noexperiencelayout.setOnClickListener(this);
		experienceiv = (ImageView) findViewById(R.id.activity_resumecreate_experienceeditoriv);
		experienceiv.setOnClickListener(this);
		// 教育经历
		educationlistview = (ListViewForScrollView) findViewById(R.id.activity_resumecreate_educationlistview);
		educationlist = new ArrayList<ResumeCreate>();
		noeducationlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_educationnodatelayout);
		noeducationlayout.setOnClickListener(this);
		educationiv = (ImageView) findViewById(R.id.activity_resumecreate_educationeditoriv);
		educationiv.setOnClickListener(this);
		// 项目经验
		projectlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_projectlayout);
		projectlistview = (ListViewForScrollView) findViewById(R.id.activity_resumecreate_projectlistview);
		projectlist = new ArrayList<ResumeCreate>();
		noprojectlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_projectnodatelayout);
		noprojectlayout.setOnClickListener(this);
		projectiv = (ImageView) findViewById(R.id.activity_resumecreate_projecteditoriv);
		projectiv.setOnClickListener(this);
		// 培训经历
		trainedexperiencelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_trainedexperiencelayout);
		trainedexperiencelistview = (ListViewForScrollView) findViewById(R.id.activity_resumecreate_trainedexperiencelistview);
		trainedexperiencelist = new ArrayList<ResumeCreate>();
		notrainedexperiencelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_trainedexperiencenodatelayout);
		notrainedexperiencelayout.setOnClickListener(this);
		trainedexperienceiv = (ImageView) findViewById(R.id.activity_resumecreate_trainedexperienceeditoriv);
		trainedexperienceiv.setOnClickListener(this);
		// 技能展示
		skillsshowlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_skillsshowlayout);
		skillsshowlistview = (ListViewForScrollView) findViewById(R.id.activity_resumecreate_skillsshowlistview);
		skillsshowlist = new ArrayList<ResumeCreate>();
		noskillsshowlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_skillsshownodatelayout);
		noskillsshowlayout.setOnClickListener(this);
		skillsshowiv = (ImageView) findViewById(R.id.activity_resumecreate_skillsshoweditoriv);
		skillsshowiv.setOnClickListener(this);
		// 自我评价
		selfassessmentlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_selfassessmentlayout);
		selfassessmenttv = (TextView) findViewById(R.id.activity_resumecreate_selfassessmenttv);
		noselfassessmentlayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_selfassessmentnodatelayout);
		noselfassessmentlayout.setOnClickListener(this);
		selfassessmentiv = (ImageView) findViewById(R.id.activity_resumecreate_selfassessmenteditoriv);
		selfassessmentiv.setOnClickListener(this);
		// 展开
		showmorelayout = (RelativeLayout) findViewById(R.id.activity_resumecreate_morelayout);
		showmorelayout.setOnClickListener(this);
		showmoretv = (TextView) findViewById(R.id.activity_resumecreate_showmoretv1);
		showmoreiv = (ImageView) findViewById(R.id.activity_resumecreate_showmoreiv);
	}

	// 请求简历详情
	public void requestResumeObject() {
		// The HTTP call is started from a new thread and reports back through the callback. On the
		// first call rid is still null. parseJson then stores the rid from the reply, so every
		// later load, for example after returning from an editor, sends that rid back.
		new Thread() {
			@Override
			public void run() {
				// The shared flag and result fields are reset before each request, but each
				// callback keeps its own copies, so overlapping loads do not affect each other.
				resumeError = false;
				resumeResult = null;
				// The uid is read from BridgeApplication on every request rather than cached when
				// the screen opens.
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/resumeCreate.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				x.http().get(params, new Callback.CommonCallback<String>() {
					// Per-callback copies: onError sets error, onSuccess stores the reply, and
					// onFinished reads both.
					private boolean error = false;
					private String result = null;

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						error = true;
					}

					@Override
					public void onFinished() {
						// xUtils calls onFinished after onSuccess or onError, so this callback's
						// result and error are settled here. A cancelled request leaves the result
						// null and is reported as a failure as well.
						if (error == false && result != null) {
							parseJson(result);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						result = arg0;
					}
				});
			}
		}.start();
	}

	// 解析简历详情数据
	public void parseJson(String json) {
		// 清空各模块列表
		experiencelist.removeAll(experiencelist);
		// Calling removeAll with the list itself as argument empties it. All five lists are
		// emptied before parsing, so a reload never appends to the previous rows, and the lists
		// stay empty if the reply cannot be parsed at all.
		educationlist.removeAll(educationlist);
		projectlist.removeAll(projectlist);
		trainedexperiencelist.removeAll(trainedexperiencelist);
		skillsshowlist.removeAll(skillsshowlist);
		// One catch covers the whole parse. A missing key or wrong type anywhere stops parsing at
		// that point, keeps the list entries already added, and still reaches the section
		// visibility code below the catch.
		try {
			JSONObject object = new JSONObject(json);
			boolean error = object.getBoolean("error");
			// rid is read before the error flag is tested, so an error reply must also carry rid,
			// and that rid is kept. When error is true, nothing else is read: the basic and
			// objective views keep their old text, all five lists stay empty, and every section
			// shows its placeholder.
			rid = object.getString("rid");
			if (error == false) {
				// 基本信息
				JSONObject object1 = object.getJSONObject("base");
				// 姓名
				name = object1.getString("m_name");
				// These checks treat empty text and the literal "null" as missing. org.json's
				// getString turns a JSON null into the text "null" and throws for an absent key,
				// so a missing m_name aborts the parse instead of hiding the row.
				if (!"".equals(name) && !"null".equals(name) && name != null) {
					namelayout.setVisibility(View.VISIBLE);
					nametv.setText(name);
				} else {
					namelayout.setVisibility(View.GONE);
				}
				// 性别
				sex = object1.getString("m_sex");
				if (!"".equals(sex) && !"null".equals(sex) && sex != null) {
					sexlayout.setVisibility(View.VISIBLE);
					// Sex arrives as a code: "1" shows 男, "2" shows 女, and any other non-empty
					// value keeps the row visible with the not-filled label.
					if ("1".equals(sex)) {
						sextv.setText("男");
					} else if ("2".equals(sex)) {
						sextv.setText("女");
					} else {
						sextv.setText("未填写");
					}
				} else {
					sexlayout.setVisibility(View.GONE);
				}
				// 年龄
				age = object1.getString("m_birth");
				// The row shows m_birth exactly as sent; no age is calculated from it.
				if (!"".equals(age) && !"null".equals(age) && age != null) {
					agelayout.setVisibility(View.VISIBLE);
					agetv.setText(age);
				} else {
					agelayout.setVisibility(View.GONE);
				}
				// 地区
				area = object1.getString("m_addr");
				if (!"".equals(area) && !"null".equals(area) && area != null) {
					arealayout.setVisibility(View.VISIBLE);
					areatv.setText(area);
				} else {
					arealayout.setVisibility(View.GONE);
				}
				// 手机号码
				phone = object1.getString("m_tel");
				if (!"".equals(phone) && !"null".equals(phone) && phone != null) {
					phonelayout.setVisibility(View.VISIBLE);
					phonetv.setText(phone);
				} else {
					phonelayout.setVisibility(View.GONE);
				}
				// 邮箱
				email = object1.getString("m_mail");
				if (!"".equals(email) && !"null".equals(email) && email != null) {
					emaillayout.setVisibility(View.VISIBLE);
					emailtv.setText(email);
				} else {
					emaillayout.setVisibility(View.GONE);
				}
				// 学历
				education = object1.getString("m_degree");
				if (!"".equals(education) && !"null".equals(education)
						&& education != null) {
					educationlayout.setVisibility(View.VISIBLE);
					// Degree codes 1 to 11 map to fixed labels; any other non-empty code, for
					// example "12", keeps the row visible and shows the not-filled label.
					if ("1".equals(education)) {
						educationtv.setText("大专");
					} else if ("2".equals(education)) {
						educationtv.setText("本科");
					} else if ("3".equals(education)) {
						educationtv.setText("硕士");
					} else if ("4".equals(education)) {
						educationtv.setText("博士");
					} else if ("5".equals(education)) {
						educationtv.setText("MBA");
					} else if ("6".equals(education)) {
						educationtv.setText("EMBA");
					} else if ("7".equals(education)) {
						educationtv.setText("中专");
					} else if ("8".equals(education)) {
						educationtv.setText("中技");
					} else if ("9".equals(education)) {
						educationtv.setText("高中");
					} else if ("10".equals(education)) {
						educationtv.setText("初中");
					} else if ("11".equals(education)) {
						educationtv.setText("其他");
					} else {
						educationtv.setText("未填写");
					}
				} else {
					educationlayout.setVisibility(View.GONE);
				}
				// 工作经验
				experience = object1.getString("m_experience");
				if (!"".equals(experience) && !"null".equals(experience)
						&& experience != null) {
					experiencelayout.setVisibility(View.VISIBLE);
					// 1:应届 2:1年以下 3：1-3年 4：3-5年 5:5-10 6:10年以上
					if ("1".equals(experience)) {
						experiencetv.setText("应届");
					} else if ("2".equals(experience)) {
						experiencetv.setText("1年以下");
					} else if ("3".equals(experience)) {
						experiencetv.setText("1-3年");
					} else if ("4".equals(experience)) {
						experiencetv.setText("3-5年");
					} else if ("5".equals(experience)) {
						experiencetv.setText("5-10年");
					} else if ("6".equals(experience)) {
						experiencetv.setText("10年以上");
					} else {
						experiencetv.setText("未填写");
					}
				} else {
					experiencelayout.setVisibility(View.GONE);
				}
				// 求职意向
				JSONObject object2 = object.getJSONObject("object");
				// 职位
				objectiveposition = object2.getString("item");
				// Unlike the basic fields, the objective rows are never hidden: a missing value
				// shows a fallback text in the same view.
				if (!"".equals(objectiveposition)
						&& !"null".equals(objectiveposition)
						&& objectiveposition != null) {
					objectivepositiontv.setText(objectiveposition);
				} else {
					objectivepositiontv.setText("职位未填写");
				}
				// 地区
				objectivearea = object2.getString("work_addr");
				if (!"".equals(objectivearea) && !"null".equals(objectivearea)
						&& objectivearea != null) {
					objectiveareatv.setText(objectivearea);
				} else {
					objectiveareatv.setText("地区未填写");
				}
				// 工作类型
				objectivetype = object2.getString("work_type");
				// 1:全职 2:兼职 3:实习
				if ("1".equals(objectivetype)) {
					objectivetypetv.setText("全职");
				} else if ("2".equals(objectivetype)) {
					objectivetypetv.setText("兼职");
				} else if ("3".equals(objectivetype)) {
					objectivetypetv.setText("实习");
				} else if ("".equals(objectivetype)
						|| "null".equals(objectivetype) || objectivetype == null) {
					objectivetypetv.setText("未填写");
				} else {
					objectivetypetv.setText("未填写");
				}
				// 薪水
				objectivesalary = object2.getString("salary");
				// 1:面议 2:1K一下 3:1K-2K 4:2K-4K 5:4K-6K 6:6K-8K 7:8K-10K 8:10K-15K
				// 9:15K-25K 10:25K以上
				if ("1".equals(objectivesalary)) {
					objectivesalarytv.setText("面议");
				} else if ("2".equals(objectivesalary)) {
					objectivesalarytv.setText("1K一下");
				} else if ("3".equals(objectivesalary)) {
					objectivesalarytv.setText("1K-2K");
				} else if ("4".equals(objectivesalary)) {
					objectivesalarytv.setText("2K-4K");
				} else if ("5".equals(objectivesalary)) {
					objectivesalarytv.setText("4K-6K");
				} else if ("6".equals(objectivesalary)) {
					objectivesalarytv.setText("6K-8K");
				} else if ("7".equals(objectivesalary)) {
					objectivesalarytv.setText("8K-10K");
				} else if ("8".equals(objectivesalary)) {
					objectivesalarytv.setText("10K-15K");
				} else if ("9".equals(objectivesalary)) {
					objectivesalarytv.setText("15K-25K");
				} else if ("10".equals(objectivesalary)) {
					objectivesalarytv.setText("25K以上");
				} else if ("".equals(objectivesalary)
						|| "null".equals(objectivesalary)
						|| objectivesalary == null) {
					// As with work type, a missing salary and an unknown code such as "11" both
					// show the same not-filled salary text.
					objectivesalarytv.setText("薪水未填写");
				} else {
					objectivesalarytv.setText("薪水未填写");
				}
				// 工作经验
				JSONArray array1 = object.getJSONArray("we");
				// Each "we" element becomes one ResumeCreate row. Company and position pass
				// through StringUtils.splitTimeName, while start time, end time and intro are
				// stored as received.
				for (int i = 0; i < array1.length(); i++) {
					JSONObject object3 = (JSONObject) array1.opt(i);
					ResumeCreate rc = new ResumeCreate();
					// 单位
					String experiencecompany = object3.getString("work_company");
					// The setters store display text, so the adapter can show each field without
					// further conversion.
					rc.setExperiencecompany(StringUtils.splitTimeName(experiencecompany));
					// 职位
					String experienceposition = object3
							.getString("work_position");
					rc.setExperienceposition(StringUtils.splitTimeName(experienceposition));
					// 开始时间
					rc.setExperiencectime(object3.getString("start_time"));
					// 结束时间
					rc.setExperienceetime(object3.getString("end_time"));
					// 工作内容
					rc.setExperiencecontent(object3.getString("intro"));
					experiencelist.add(rc);
				}
				// 教育经历
				JSONArray array2 = object.getJSONArray("ep");
				for (int i = 0; i < array2.length(); i++) {
					// For education entries, both times go through StringUtils.splitTimeName. The
					// degree code is compared separately against 1 to 11; for any other code no
					// setter runs, and the entry keeps whatever ResumeCreate holds by default.
					JSONObject object4 = (JSONObject) array2.opt(i);
					ResumeCreate rc = new ResumeCreate();
					// 开始时间
					String educationctime = object4.getString("start_time");
					rc.setEducationctime(StringUtils.splitTimeName(educationctime));
					// 学历
					if ("1".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("大专");
					}
					if ("2".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("本科");
					}
					if ("3".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("硕士");
					}
					if ("4".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("博士");
					}
					if ("5".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("MBA");
					}
					if ("6".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("EMBA");
					}
					if ("7".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("中专");
					}
					if ("8".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("中技");
					}
					if ("9".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("高中");
					}
					if ("10".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("初中");
					}
					if ("11".equals(object4.getString("school_degree"))) {
						rc.setEducationeducation("其他");
					}
					// 结束时间
					String educationetime = object4.getString("end_time");
					rc.setEducationetime(StringUtils.splitTimeName(educationetime));
					// 专业
					rc.setEducationprofessional(object4
							.getString("school_depart"));
					// 学校
					rc.setEducationschool(object4.getString("school_name"));
					educationlist.add(rc);
				}
				// 项目经验
				JSONArray array3 = object.getJSONArray("pm");
				// Every project key is read with getString, including project_link. An entry
				// missing any of them ends parsing there, leaving the later project entries and
				// the training, skill and self-assessment data unread.
				for (int i = 0; i < array3.length(); i++) {
					JSONObject object5 = (JSONObject) array3.opt(i);
					ResumeCreate rc = new ResumeCreate();
					// 项目描述
					rc.setProjectcontent(object5.getString("project_desc"));
					// 开始时间
					String projectctime = object5.getString("start_time");
					rc.setProjectctime(StringUtils.splitTimeName(projectctime));
					// 结束时间
					String projectetime = object5.getString("end_time");
					rc.setProjectetime(StringUtils.splitTimeName(projectetime));
					// 在项目中职位
					rc.setProjectposition(object5.getString("project_position"));
					// 项目名称
					rc.setProjectproject(object5.getString("project_name"));
					// 项目链接
					rc.setProjectlink(object5.getString("project_link"));
					projectlist.add(rc);
				}
				// 培训经历
				JSONArray array4 = object.getJSONArray("train");
				for (int i = 0; i < array4.length(); i++) {
					JSONObject object6 = (JSONObject) array4.opt(i);
					ResumeCreate rc = new ResumeCreate();
					// 培训单位
					rc.setTrainedexperiencecompany(object6
							.getString("train_company"));
					// 内容描述
					rc.setTrainedexperiencecontent(object6.getString("intro"));
					// 开始时间
					String trainedexperiencectime = object6.getString("start");
					// Training entries use the keys start and end instead of the start_time and
					// end_time used by the other sections.
					rc.setTrainedexperiencectime(StringUtils.splitTimeName(trainedexperiencectime));
					// 结束时间
					String trainedexperienceetime = object6.getString("end");
					rc.setTrainedexperienceetime(StringUtils.splitTimeName(trainedexperienceetime));
					// 培训职位
					rc.setTrainedexperienceposition(object6
							.getString("train_object"));
					trainedexperiencelist.add(rc);
				}
				// 技能展示
				JSONArray array5 = object.getJSONArray("skill");
				// The skill level is kept as its raw code string; SkillsShowAdapter turns it into
				// a bar position and label.
				for (int i = 0; i < array5.length(); i++) {
					JSONObject object7 = (JSONObject) array5.opt(i);
					ResumeCreate rc = new ResumeCreate();
					// 百分比值
					rc.setSkillsshowpercentage(object7.getString("level"));
					// 展示职位
					rc.setSkillsshowposition(object7.getString("skill"));
					skillsshowlist.add(rc);
				}
				// 自我评价
				JSONObject object8 = object.getJSONObject("intro");
				selfassessment = object8.getString("desp");
				// The visibility of the self-assessment views is set only in this branch. After an
				// error reply, they keep the state from the previous parse.
				if (!"".equals(selfassessment)
						&& !"null".equals(selfassessment)
						&& selfassessment != null) {
					selfassessmenttv.setVisibility(View.VISIBLE);
					selfassessmentiv.setVisibility(View.VISIBLE);
					noselfassessmentlayout.setVisibility(View.GONE);
					// Two leading spaces indent the first line. When the text is missing, the text
					// view and its edit icon hide and the placeholder takes their place; the
					// placeholder also opens the editor.
					selfassessmenttv.setText("  " + selfassessment);
				} else {
					noselfassessmentlayout.setVisibility(View.VISIBLE);
					selfassessmenttv.setVisibility(View.GONE);
					selfassessmentiv.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs whether or not parsing succeeded. A non-empty list shows the list view and its edit
		// icon and gets a fresh adapter; an empty one shows only the placeholder. For example, a
		// reply with two "we" entries and an empty "ep" array shows two work rows and the
		// education placeholder.
		if (experiencelist.size() > 0) {
			experiencelistview.setVisibility(View.VISIBLE);
			experienceiv.setVisibility(View.VISIBLE);
			noexperiencelayout.setVisibility(View.GONE);
			// A new adapter is built on each parse instead of notifying the previous one; it wraps
			// the same experiencelist instance.
			experienceadapter = new ExperienceAdapter(ResumeCreateActivity.this, experiencelist);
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
			educationadapter = new EducationAdapter(ResumeCreateActivity.this, educationlist);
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
			projectadapter = new ProjectAdapter(ResumeCreateActivity.this, projectlist);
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
			trainedexperienceadapter = new TrainedExperienceAdapter(ResumeCreateActivity.this, trainedexperiencelist);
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
			skillsshowadapter = new SkillsShowAdapter(ResumeCreateActivity.this, skillsshowlist);
			skillsshowlistview.setAdapter(skillsshowadapter);
		} else {
			noskillsshowlayout.setVisibility(View.VISIBLE);
			skillsshowlistview.setVisibility(View.GONE);
			skillsshowiv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for the page views registered in initView and for the popup buttons.
		// Most branches first require a usable rid, meaning a reply has been parsed, and show the
		// request-failed toast otherwise. Nearly every branch ends by dismissing the avatar popup.
		switch (v.getId()) {
		// 返回
		case R.id.activity_resumecreate_back:
			// With no rid there is nothing to discard on the server, so the screen closes at once.
			// Otherwise the confirmation dialog decides whether requestCancelObject runs.
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				finish();
				// No enter animation, and activity_right_open as the exit animation. It has to be
				// called right after finish to apply to this transition.
				overridePendingTransition(0, R.anim.activity_right_open);
				dismissUserPpw();
			} else {
				showDialogs("简历还未保存，确定要返回？");
			}
			break;
		// 保存
		case R.id.activity_resumecreate_createiv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// The text goes through StringUtils.removeSpaceEditText, and line breaks are then
				// removed, so a name made only of newlines becomes empty here.
				String createetstring = StringUtils.removeSpaceEditText(createet.getText().toString());
				createetstring = createetstring.replace("\n", "");
				// b is true only when the raw field is non-empty and the cleaned name still has at
				// least one character. Otherwise the empty-name toast is shown and nothing is
				// sent.
				boolean b;
				if (!TextUtils.isEmpty(createet.getText())
						&& createetstring.length() > 0) {
					b = true;
				} else {
					b = false;
				}
				if (b == true) {
					requestCreateResumeObject(createetstring);
				} else {
					toast.showToast("简历名称不可为空");
				}
			}
			dismissUserPpw();
			break;
		// 设置头像
		case R.id.activity_resumecreate_headportraittvs:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// Login is checked only in this branch. A logged-out user is sent to
				// LoginActivity, started by class name, instead of seeing the popup.
				if (BridgeApplication.isLoginState() == true) {
					// On the first call this builds the popup; on later calls it dismisses the
					// existing one, so the showAtLocation below always starts from a hidden popup,
					// anchored at the bottom centre of the root layout.
					getUserPopupWindowInstance();
					userimg_ppw.showAtLocation((View) findViewById(R.id.activity_resumecreate_relativelayout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					Intent createintent = new Intent();
					createintent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
					startActivity(createintent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					dismissUserPpw();
				}
			}
			break;
		// 基本信息编辑
		case R.id.activity_resumecreate_basiceditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// Only rid, name, sex, phone and email are passed. Age, education, experience and
				// area are not sent as extras.
				Intent basicintent = new Intent(this, ResumeCreateEditorBasicActivity.class);
				basicintent.putExtra("rid", rid);
				basicintent.putExtra("name", name);
				basicintent.putExtra("sex", sex);
				basicintent.putExtra("phone", phone);
				basicintent.putExtra("email", email);
				startActivity(basicintent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 求职意向编辑
		case R.id.activity_resumecreate_objectiveeditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// The objective editor is opened with no extras at all, not even rid.
				Intent objectiveintent = new Intent(this, ResumeCreateEditorObjectiveActivity.class);
				startActivity(objectiveintent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 工作经验列表
		case R.id.activity_resumecreate_experienceeditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				Intent experienceintents = new Intent(this, ResumeCreateEditorWorkExperienceListActivity.class);
				experienceintents.putExtra("rid", rid);
				startActivity(experienceintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 工作经验
		case R.id.activity_resumecreate_experiencenodatelayout:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// The work-experience placeholder opens the same list editor as the edit icon.
				Intent eintent = new Intent(this, ResumeCreateEditorWorkExperienceListActivity.class);
				eintent.putExtra("rid", rid);
				startActivity(eintent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 教育经历编辑
		case R.id.activity_resumecreate_educationeditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				Intent eduintents = new Intent(this, ResumeCreateEditorEducationExperienceListActivity.class);
				eduintents.putExtra("rid", rid);
				startActivity(eduintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		case R.id.activity_resumecreate_educationnodatelayout:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// Unlike the education edit icon, which opens the list editor, the empty-education
				// placeholder opens ResumeCreateEditorEducationExperienceActivity directly.
				Intent eintents = new Intent(this, ResumeCreateEditorEducationExperienceActivity.class);
				eintents.putExtra("rid", rid);
				startActivity(eintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 项目经验编辑
		case R.id.activity_resumecreate_projecteditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				Intent projectintents = new Intent(this, ResumeCreateEditorProjectExperienceListActivity.class);
				projectintents.putExtra("rid", rid);
				startActivity(projectintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		case R.id.activity_resumecreate_projectnodatelayout:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// The project placeholder likewise opens the single project editor rather than the
				// project list editor.
				Intent pintent = new Intent(this, ResumeCreateEditorProjectExperienceActivity.class);
				pintent.putExtra("rid", rid);
				startActivity(pintent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 培训经历编辑
		case R.id.activity_resumecreate_trainedexperienceeditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				Intent trainedintents = new Intent(this, ResumeCreateEditorTrainedExperienceListActivity.class);
				trainedintents.putExtra("rid", rid);
				startActivity(trainedintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		case R.id.activity_resumecreate_trainedexperiencenodatelayout:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// The training placeholder opens the single training editor, while the edit icon
				// above opens the training list editor.
				Intent tintent = new Intent(this, ResumeCreateEditorTrainedExperienceActivity.class);
				tintent.putExtra("rid", rid);
				startActivity(tintent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 技能展示编辑
		case R.id.activity_resumecreate_skillsshoweditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				Intent skillintents = new Intent(this, ResumeCreateEditorSkillShowActivity.class);
				skillintents.putExtra("rid", rid);
				startActivity(skillintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		case R.id.activity_resumecreate_skillsshownodatelayout:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// For skills, the placeholder and the edit icon open the same editor with rid.
				Intent sintent = new Intent(this, ResumeCreateEditorSkillShowActivity.class);
				sintent.putExtra("rid", rid);
				startActivity(sintent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 自我评价编辑
		case R.id.activity_resumecreate_selfassessmenteditoriv:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// Passes the current self-assessment text as content. The placeholder branch below
				// passes no extras.
				Intent selfintents = new Intent(this, ResumeCreateEditorSelfAssessmentActivity.class);
				selfintents.putExtra("content", selfassessment);
				startActivity(selfintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		case R.id.activity_resumecreate_selfassessmentnodatelayout:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// The editor opened from the placeholder gets no content or rid extras.
				Intent sintents = new Intent(this, ResumeCreateEditorSelfAssessmentActivity.class);
				startActivity(sintents);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			dismissUserPpw();
			break;
		// 展开
		case R.id.activity_resumecreate_morelayout:
			// Shows or hides the four optional sections together and swaps the label and arrow
			// image to match the new state.
			if (isan == false) {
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
		// 选取本地相册
		case R.id.userimagepopuview_localbtn:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				Intent localintent = new Intent(Intent.ACTION_GET_CONTENT);
				localintent.setType("image/*");
				startActivityForResult(localintent, ALBUM);
			}
			dismissUserPpw();
			break;
		// 现场拍摄
		case R.id.userimagepopuview_camerabtn:
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				toast.showToast("请求简历失败");
			} else {
				// Without EXTRA_OUTPUT, the camera app returns a small bitmap under the "data"
				// extra, which is what the CAMERA branch reads.
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera, CAMERA);
			}
			dismissUserPpw();
			break;
		// 取消
		case R.id.userimagepopuview_cancalbtn:
			dismissUserPpw();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never checked. A pick that returns no Intent takes the toast branch, and
		// any Intent with data is processed.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALBUM:
			// Decoding can throw for an unreadable or missing Uri; both IOException types end in
			// the read-failed toast without changing the avatar.
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						// The picture is scaled to half its width and height; for example,
						// 1200x800 is asked for at 600x400. The full-size original is then
						// recycled, since only the scaled copy is shown and uploaded.
						smallBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						hostiv.setImageBitmap(smallBitmap);
						// 当前时间
						Calendar calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH) + 1;
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);
						// The parts are joined with no zero padding; for example, hour 9, minute 5
						// and second 7 add "957" to the end.
						saveimgname = String.valueOf(year) + month + day + hour + minute + second;
						// The upload starts as soon as the picture is chosen; there is no separate
						// confirm step.
						bitmaptobase64 = BitmapToBase.bitmapToBase64(smallBitmap);
						requestCreateResumePicObject(bitmaptobase64);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					toast.showToast("头像读取失败");
				} catch (IOException e) {
					e.printStackTrace();
					toast.showToast("头像读取失败");
				}
			} else {
				toast.showToast("未选取任何手机相册作为头像");
			}
			break;
		case CAMERA:
			if (data != null) {
				Uri uri = data.getData();
				// Only the thumbnail path is handled. When the result carries a Uri, nothing is
				// shown or uploaded.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The thumbnail is halved in the same way as the album picture, and the
						// original is then recycled.
						Bitmap photo = (Bitmap) bundle.get("data");
						newBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						hostiv.setImageBitmap(newBitmap);
						// 当前时间
						Calendar calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH) + 1;
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);
						saveimgname = String.valueOf(year) + month + day + hour + minute + second;
						bitmaptobase64 = BitmapToBase.bitmapToBase64(newBitmap);
						requestCreateResumePicObject(bitmaptobase64);
					}
				}
			} else {
				toast.showToast("未拍取任何图片作为头像");
			}
			break;
		}
	}

	// 请求修改简历头像
	public void requestCreateResumePicObject(final String bitmapimg) {
		new Thread() {
			@Override
			public void run() {
				// picError and picResult are activity fields shared by all uploads and reset at
				// the start of each. The Base64 image goes in the POST body together with uid and
				// rid.
				picError = false;
				picResult = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/changeAvatar.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("img", bitmapimg);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("rid", rid);
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						picError = true;
					}

					@Override
					public void onFinished() {
						// Runs after onSuccess or onError. A cancelled upload leaves picResult
						// null, so it is reported as a failure.
						if (picError == false && picResult != null) {
							parseCreateResumePicJson(picResult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						picResult = arg0;
					}
				});
			}
		}.start();
	}

	// 解析简历头像数据
	public void parseCreateResumePicJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			boolean error = object.getBoolean("error");
			// "main" is read before error is checked, so a reply without it throws and the
			// failure toast is shown.
			String main = object.getString("main");
			// The server's main text is shown only on failure; success shows a fixed message.
			if (error == false) {
				toast.showToast("头像更换成功");
			} else {
				toast.showToast(main);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	// 初始化选取本地相册或现场拍摄
	public void initUserPopuptWindow() {
		// Inflates the three-button sheet and wires each button to this activity's onClick, so
		// their ids are handled in the same switch as the page views.
		View view = View.inflate(this, R.layout.userimagepopupview, null);
		localbtn = (Button) view.findViewById(R.id.userimagepopuview_localbtn);
		camerabtn = (Button) view.findViewById(R.id.userimagepopuview_camerabtn);
		cancalbtn = (Button) view.findViewById(R.id.userimagepopuview_cancalbtn);
		localbtn.setOnClickListener(this);
		camerabtn.setOnClickListener(this);
		cancalbtn.setOnClickListener(this);
		// The popup spans the full width and wraps its content height; AnimBottom animates it in
		// from the bottom.
		userimg_ppw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		userimg_ppw.setBackgroundDrawable(new BitmapDrawable());
		userimg_ppw.setOutsideTouchable(true);
		userimg_ppw.setAnimationStyle(R.style.AnimBottom);
		// This second background replaces the BitmapDrawable set above. 0xb0000000 is black with
		// alpha 0xb0, 176 of 255, so about 69 percent opaque. A background drawable is what lets
		// setOutsideTouchable dismiss the popup on older platform versions.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		userimg_ppw.setBackgroundDrawable(dw);
	}

	public void getUserPopupWindowInstance() {
		// Only the first call builds the popup; later calls just hide it so the caller can show it
		// again.
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		} else {
			initUserPopuptWindow();
		}
	}

	public void dismissUserPpw() {
		// The null check is needed because most onClick branches call this before the popup has
		// ever been built.
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		}
	}

	// 请求简历编辑（修改简历名称）
	public void requestCreateResumeObject(final String resumename) {
		new Thread() {
			@Override
			public void run() {
				// updateError and updateResult are shared activity fields, reset before each
				// rename request.
				updateError = false;
				updateResult = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/updateResume.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				// The new name is sent as the query parameter rn, together with uid and rid.
				params.addQueryStringParameter("rn", resumename);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						updateError = true;
					}

					@Override
					public void onFinished() {
						if (updateError == false && updateResult != null) {
							parseCreateResumeJson(updateResult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						updateResult = arg0;
					}
				});
			}
		}.start();
	}

	// 解析简历编辑数据
	public void parseCreateResumeJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			boolean error = object.getBoolean("error");
			String main = object.getString("main");
			// A successful rename closes the screen and shows the server's message; on failure the
			// screen stays open and shows that message.
			if (error == false) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast(main);
			} else {
				toast.showToast(main);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	// 按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same handling as the back icon. The method returns false for every
		// key, including a back key already handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("".equals(rid) || "null".equals(rid) || rid == null) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				dismissUserPpw();
			} else {
				showDialogs("简历还未保存，确定要返回？");
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scaled avatars are recycled only if still alive, and only here, because hostiv
		// displays them until the activity ends.
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}
		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
		dismissUserPpw();
		// Clears rid, so nothing that runs after destruction still sees a usable resume id.
		rid = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
		// Reloads the resume on every resume, so changes saved in the editor activities appear
		// when the user returns.
		requestResumeObject();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showDialogs(String mesg) {
		// Builds the leave-confirmation dialog. The positive button (继续创建) just closes it; the
		// negative button (放弃创建) starts requestCancelObject and closes it. The screen finishes
		// later, when the cancel reply is parsed.
		AlertDialog.Builder builder = new AlertDialog.Builder(ResumeCreateActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage(mesg);
		builder.setPositiveButton("继续创建", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("放弃创建", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestCancelObject();
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		// Not cancelable, so the back key and outside taps cannot close the dialog; only its two
		// buttons do.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	// 请求取消简历编辑
	public void requestCancelObject() {
		new Thread() {
			@Override
			public void run() {
				// cancelError and cancelResult are shared activity fields, reset before each
				// cancel request.
				cancelError = false;
				cancelResult = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/resumeCancel.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				// Sends the current rid; the reply is handled by parseCancelJson.
				params.addQueryStringParameter("rid", rid);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						cancelError = true;
					}

					@Override
					public void onFinished() {
						if (cancelError == false && cancelResult != null) {
							parseCancelJson(cancelResult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						cancelResult = arg0;
					}
				});
			}
		}.start();
	}

	// 解析取消编辑简历数据
	public void parseCancelJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			String main = object.getString("main");
			toast.showToast(main);
			// Closes regardless of the server's error flag, as long as the reply has a "main"
			// field. A reply without it throws, shows the failure toast and the screen stays open.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissUserPpw();
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	// 工作经验适配器
	public class ExperienceAdapter extends BaseAdapter {
		/**
		 * Inner adapter over experiencelist. It keeps the list reference that parseJson passes in,
		 * so getCount follows that list's current size.
		 */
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
			// The row id is just the position; this adapter has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExperienceViewHolder experiencevh;
			// View-holder pattern: a new row is inflated and its five text views looked up once,
			// then stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				experiencevh = new ExperienceViewHolder();
				experiencevh.experiencetimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				experiencevh.experienceendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				experiencevh.experiencecompanytv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				experiencevh.experiencepositiontv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				experiencevh.experiencecontenttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(experiencevh);
			} else {
				experiencevh = (ExperienceViewHolder) convertView.getTag();
			}
			// The five slots of the shared row layout are filled with start time, "至" plus end
			// time, company, position, and the intro text with the work-content label.
			experiencevh.experiencetimetv.setText(list.get(position).getExperiencectime());
			experiencevh.experienceendtimetv.setText("至" + list.get(position).getExperienceetime());
			experiencevh.experiencecompanytv.setText(list.get(position).getExperiencecompany());
			experiencevh.experiencepositiontv.setText(list.get(position).getExperienceposition());
			experiencevh.experiencecontenttv.setText("工作内容：" + list.get(position).getExperiencecontent());
			return convertView;
		}
	}

	// 工作经验设置标题
	public static class ExperienceViewHolder {
		/**
		 * Cached text views of one work-experience row, in the same order as the slots of
		 * resumecreatelistview_item.
		 */
		private TextView experiencetimetv, experienceendtimetv,
				experiencecompanytv, experiencepositiontv, experiencecontenttv;
	}

	// 教育经历适配器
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
			EducationViewHolder educationvh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				educationvh = new EducationViewHolder();
				educationvh.educationtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				educationvh.educationendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				// The same row layout is reused: the school goes into the company slot, the degree
				// into the position slot and the major into the content slot.
				educationvh.educationschooltv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				educationvh.educationeducationtv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				educationvh.educationprofessionaltv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(educationvh);
			} else {
				educationvh = (EducationViewHolder) convertView.getTag();
			}
			educationvh.educationtimetv.setText(list.get(position).getEducationctime());
			educationvh.educationendtimetv.setText("至" + list.get(position).getEducationetime());
			educationvh.educationschooltv.setText(list.get(position).getEducationschool());
			// The degree label set in parseJson is shown as is; for codes outside 1 to 11 it is
			// whatever ResumeCreate held by default.
			educationvh.educationeducationtv.setText(list.get(position).getEducationeducation());
			educationvh.educationprofessionaltv.setText("所学专业：" + list.get(position).getEducationprofessional());
			return convertView;
		}
	}

	// 教育经历设置标题
	public static class EducationViewHolder {
		private TextView educationtimetv, educationendtimetv,
				educationschooltv, educationeducationtv, educationprofessionaltv;
	}

	// 项目经验适配器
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
			ProjectViewHolder projectvh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				projectvh = new ProjectViewHolder();
				projectvh.projecttimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				projectvh.projectendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				projectvh.projectprojecttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				projectvh.projectpositiontv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				projectvh.projectcontenttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(projectvh);
			} else {
				projectvh = (ProjectViewHolder) convertView.getTag();
			}
			projectvh.projecttimetv.setText(list.get(position).getProjectctime());
			projectvh.projectendtimetv.setText("至" + list.get(position).getProjectetime());
			projectvh.projectprojecttv.setText(list.get(position).getProjectproject());
			projectvh.projectpositiontv.setText(list.get(position).getProjectposition());
			// The description and the link share the content slot, on two lines.
			projectvh.projectcontenttv.setText("工作内容：" + list.get(position).getProjectcontent() + "\n项目链接：" + list.get(position).getProjectlink());
			return convertView;
		}
	}

	// 项目经验内容
	public static class ProjectViewHolder {
		private TextView projecttimetv, projectendtimetv, projectprojecttv,
				projectpositiontv, projectcontenttv;
	}

	// 培训经历适配器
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
			TrainedExperienceViewHolder trainedexperiencevh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				trainedexperiencevh = new TrainedExperienceViewHolder();
				trainedexperiencevh.trainedexperiencetimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				trainedexperiencevh.trainedexperienceendtimetv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				trainedexperiencevh.trainedexperiencecompanytv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				trainedexperiencevh.trainedexperiencepositiontv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				trainedexperiencevh.trainedexperiencecontenttv = (TextView) convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(trainedexperiencevh);
			} else {
				trainedexperiencevh = (TrainedExperienceViewHolder) convertView.getTag();
			}
			trainedexperiencevh.trainedexperiencetimetv.setText(list.get(position).getTrainedexperiencectime());
			trainedexperiencevh.trainedexperienceendtimetv.setText("至" + list.get(position).getTrainedexperienceetime());
			trainedexperiencevh.trainedexperiencecompanytv.setText(list
					.get(position).getTrainedexperiencecompany());
			trainedexperiencevh.trainedexperiencepositiontv.setText(list
					.get(position).getTrainedexperienceposition());
			// Training rows put the training company, the training object and the labelled outcome
			// into the company, position and content slots.
			trainedexperiencevh.trainedexperiencecontenttv.setText("培训成果："
					+ list.get(position).getTrainedexperiencecontent());
			return convertView;
		}
	}

	// 培训经历内容
	public static class TrainedExperienceViewHolder {
		private TextView trainedexperiencetimetv, trainedexperienceendtimetv,
				trainedexperiencecompanytv, trainedexperiencepositiontv,
				trainedexperiencecontenttv;
	}

	// 技能展示适配器
	public class SkillsShowAdapter extends BaseAdapter {
		/**
		 * Adapter for the skills list. Its constructor also writes the activity's width and
		 * fDensity fields, which getView reads.
		 */
		private Context context;
		private List<ResumeCreate> list;

		public SkillsShowAdapter(Context context, List<ResumeCreate> list) {
			this.context = context;
			this.list = list;
			// 获取用户屏幕宽度
			displaysMetrics = getResources().getDisplayMetrics();
			width = displaysMetrics.widthPixels;
			// Pixels per percent: the screen width minus the value that Utils.dip2px returns for
			// 51 dp, divided by 100. For example, on a 1080-pixel-wide screen where that call
			// returns 153, fDensity is 9.27.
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
			SkillsShowViewHolder skiillsshowvh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreateeditorskillshow_listviewitemsss, null);
				skiillsshowvh = new SkillsShowViewHolder();
				skiillsshowvh.skillshowpositiontv = (TextView) convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_positiontv);
				skiillsshowvh.skillshowshowtv = (TextView) convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_showtv);
				skiillsshowvh.skillshowseekbar = (SeekBar) convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_seekbar);
				convertView.setTag(skiillsshowvh);
			} else {
				skiillsshowvh = (SkillsShowViewHolder) convertView.getTag();
			}
			skiillsshowvh.skillshowpositiontv.setText(list.get(position).getSkillsshowposition());
			// The bar only displays the level; disabling it stops the user from dragging it.
			skiillsshowvh.skillshowseekbar.setEnabled(false);
			String skillsshowpercentage = list.get(position).getSkillsshowpercentage();
			// 按等级设置进度与文字位置
			if ("1".equals(skillsshowpercentage)) {
				// Level codes 1 to 5 map to 20, 40, 60, 80 and 100 percent. The label's left
				// margin is that same percent times fDensity, so with fDensity 9.27, level 3
				// places the label at (int)(60 * 9.27) = 556 pixels, in step with the bar.
				skiillsshowvh.skillshowseekbar.setProgress(20);
				// A new LayoutParams is created for every bind and assigned to the shared
				// paramsStrength field before being applied to this row's label.
				paramsStrength = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (20 * fDensity);
				skiillsshowvh.skillshowshowtv.setLayoutParams(paramsStrength);
				skiillsshowvh.skillshowshowtv.setText("了解");
			}
			if ("2".equals(skillsshowpercentage)) {
				skiillsshowvh.skillshowseekbar.setProgress(40);
				paramsStrength = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (40 * fDensity);
				skiillsshowvh.skillshowshowtv.setLayoutParams(paramsStrength);
				skiillsshowvh.skillshowshowtv.setText("熟悉");
			}
			if ("3".equals(skillsshowpercentage)) {
				skiillsshowvh.skillshowseekbar.setProgress(60);
				paramsStrength = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (60 * fDensity);
				skiillsshowvh.skillshowshowtv.setLayoutParams(paramsStrength);
				skiillsshowvh.skillshowshowtv.setText("掌握");
			}
			if ("4".equals(skillsshowpercentage)) {
				skiillsshowvh.skillshowseekbar.setProgress(80);
				paramsStrength = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (80 * fDensity);
				skiillsshowvh.skillshowshowtv.setLayoutParams(paramsStrength);
				skiillsshowvh.skillshowshowtv.setText("精通");
			}
			if ("5".equals(skillsshowpercentage)) {
				skiillsshowvh.skillshowseekbar.setProgress(100);
				paramsStrength = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (100 * fDensity);
				skiillsshowvh.skillshowshowtv.setLayoutParams(paramsStrength);
				skiillsshowvh.skillshowshowtv.setText("专家");
			}
			// A code outside 1 to 5 matches no branch. A recycled row then keeps the progress and
			// label of the item it showed before, and a fresh row keeps its layout defaults.
			return convertView;
		}
	}

	// 技能展示内容
	public static class SkillsShowViewHolder {
		/**
		 * Cached views of one skill row: the skill name, the level label and the disabled progress
		 * bar.
		 */
		private TextView skillshowpositiontv, skillshowshowtv;
		private SeekBar skillshowseekbar;
	}

}
