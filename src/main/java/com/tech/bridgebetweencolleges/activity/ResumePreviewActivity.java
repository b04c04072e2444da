/*
 * Shows a read-only preview of one resume loaded from the server. initView binds the views and the
 * avatar image options, reads the resume id from the launching intent, and calls
 * requestResumeObject. That method sends a GET with the user key and the resume id. Its callbacks
 * store the response body or record an error, and onFinished then either shows the scroll view and
 * passes the body to parseJson or shows a failure message. parseJson fills the header text views
 * directly, turns numeric codes into labels, and rebuilds five lists of ResumeCreate rows that
 * back five nested adapters. Each section is switched between its list and its empty placeholder.
 * The skills adapter also writes the screen width and a per-percent pixel scale into activity
 * fields, which its rows use to place their level labels.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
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
 * The activity is its own click listener so the back image can register it; onClick and onKeyDown
 * close the screen with the same exit animation.
 */
public class ResumePreviewActivity extends Activity implements View.OnClickListener{
	/********初始化控件*********/
	public ToastUtils toast;
	/********请求网络数据后返回的数据********/
	private String lresult = null;
	/**
	 * Set only by onError, and only ever to true; onFinished checks it together with lresult to
	 * choose between parsing and the failure message.
	 */
	private boolean hasError = false;
	/********无数据提示********/
	private TextView nodatetv;
	/********返回键********/
	private ImageView backiv;
	/********用户id/简历id********/
	private String host;
	/**
	 * Raw strings copied from the "base" object in parseJson; each is read there only to choose
	 * between showing it and showing the 未填写 placeholder.
	 */
	private String name;
	private String age;
	private String area;
	private String phone;
	private String email;
	private String education;
	private String experience;
	private String uid;
	/**
	 * Resume id read from the "rid" intent extra in initView and sent with uid as a query
	 * parameter.
	 */
	private String rid;
	/********用户信息********/
	private CircleImageView hostiv;
	private TextView hosttv;
	private TextView educationtv;
	private TextView experiencetv;
	private TextView agetv;
	private TextView areatv;
	private TextView phonetv;
	private TextView emailtv;
	/********用户求职意向********/
	private String objectiveposition;
	private String objectivearea;
	private String objectivetype;
	private String objectivesalary;
	private TextView objectivepositiontv;
	private TextView objectiveareatv;
	private TextView objectivetypetv;
	private TextView objectivesalarytv;
	/********工作经历********/
	private RelativeLayout noexperiencelayout;
	/**
	 * Each section has a list view, its adapter, its backing list and a placeholder layout; after
	 * parsing, one of the list view and the placeholder is visible and the other is gone.
	 */
	private ListViewForScrollView experiencelistview;
	private ExperienceAdapter experienceadapter;
	private List<ResumeCreate> experiencelist;
	/********教育经历********/
	private RelativeLayout noeducationlayout;
	private ListViewForScrollView educationlistview;
	private EducationAdapter educationadapter;
	private List<ResumeCreate> educationlist;
	/********项目经历********/
	private RelativeLayout noprojectlayout;
	private ListViewForScrollView projectlistview;
	private ProjectAdapter projectadapter;
	private List<ResumeCreate> projectlist;
	/********培训经历********/
	private RelativeLayout notrainedexperiencelayout;
	private ListViewForScrollView trainedexperiencelistview;
	private TrainedExperienceAdapter trainedexperienceadapter;
	private List<ResumeCreate> trainedexperiencelist;
	/********技能展示********/
	private LinearLayout.LayoutParams paramsStrength;
	private RelativeLayout noskillsshowlayout;
	private ListViewForScrollView skillsshowlistview;
	private SkillsShowAdapter skillsshowadapter;
	private List<ResumeCreate> skillsshowlist;
	/********自我评价********/
	private RelativeLayout noselfassessmentlayout;
	private TextView selfassessmenttv;
	private String selfassessment;
	/********动态载入图片********/
	private DisplayImageOptions options;//DisplayImageOptions是用于设置图片显示的类
	/********手机分辨率********/
	private DisplayMetrics displaysMetrics;
	/**
	 * Screen width in pixels, set each time a SkillsShowAdapter is constructed.
	 */
	private double width;
	/**
	 * Pixels per skill percentage point: the width minus the value Utils.dip2px returns for 51,
	 * divided by 100. Set in the SkillsShowAdapter constructor and read when each level label is
	 * positioned.
	 */
	private double fDensity;
	/********简历子控件********/
	private ScrollView sv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumepreview);
		// The layout has to be set before initView, because initView looks up every view by id and
		// the later parse writes into those views.
		initView();
	}
	
	/**
	 * Order matters here: every view and all five empty lists are bound before requestResumeObject
	 * runs, because its callbacks and parseJson use them.
	 */
	public void initView() {
		// Initialises the shared image loader with default settings before parseJson makes any
		// displayImage call.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);//创建默认配置
		BridgeApplication.imageLoader.init(config);//初始化ImageLoader
		// Avatar options: a loading stub both while loading and for an empty URI, a separate
		// default image on failure, memory and disk caching, and RGB_565, which uses two bytes per
		// pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()//显示图片的参数
		.showStubImage(R.drawable.ic_avatar_loading)	//加载开始默认的图片
		.showImageForEmptyUri(R.drawable.ic_avatar_loading)//图片地址为空时的图片
		.showImageOnFail(R.drawable.videos_defaulthost)	//加载失败图片
		.cacheInMemory(true)  //是否在内存中加载缓存
		.cacheOnDisc(true)    //是否在SD卡中加载缓存
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		nodatetv = (TextView)findViewById(R.id.activity_resumepreview_nodatetv);
		sv = (ScrollView)findViewById(R.id.activity_resumepreview_scrollview);
		// Puts the scroll position at the top; requestResumeObject hides the scroll view right
		// after this until data arrives.
		sv.smoothScrollTo(0, 0);
		toast = new ToastUtils(ResumePreviewActivity.this);//全局提示框
		backiv = (ImageView)this.findViewById(R.id.activity_resumepreview_back);
		backiv.setOnClickListener(this);
		
		rid = getIntent().getStringExtra("rid");
		
		hostiv = (CircleImageView)findViewById(R.id.activity_resumepreview_hostiv);
		hosttv = (TextView)findViewById(R.id.activity_resumepreview_hosttv);
		educationtv = (TextView)findViewById(R.id.activity_resumepreview_educationtv);
		experiencetv = (TextView)findViewById(R.id.activity_resumepreview_experiencetv);
		agetv = (TextView)findViewById(R.id.activity_resumepreview_agetv);
		areatv = (TextView)findViewById(R.id.activity_resumepreview_areatv);
		phonetv = (TextView)findViewById(R.id.activity_resumepreview_phonetv);
		emailtv = (TextView)findViewById(R.id.activity_resumepreview_emailtv);
		
		objectivepositiontv = (TextView)findViewById(R.id.activity_resumepreview_objectivepositiontv);
		objectiveareatv = (TextView)findViewById(R.id.activity_resumepreview_objectiveareatv);
		objectivetypetv = (TextView)findViewById(R.id.activity_resumepreview_objectivetypetv);
		objectivesalarytv = (TextView)findViewById(R.id.activity_resumepreview_objectivesalarytv);
		
		experiencelistview = (ListViewForScrollView)findViewById(R.id.activity_resumepreview_experiencelistview);
		experiencelist = new ArrayList<ResumeCreate>();
		noexperiencelayout = (RelativeLayout)findViewById(R.id.activity_resumepreview_experiencenodatelayout);
		educationlistview = (ListViewForScrollView)findViewById(R.id.activity_resumepreview_educationlistview);
		educationlist = new ArrayList<ResumeCreate>();
		noeducationlayout = (RelativeLayout)findViewById(R.id.activity_resumepreview_educationnodatelayout);
		projectlistview = (ListViewForScrollView)findViewById(R.id.activity_resumepreview_projectlistview);
		projectlist = new ArrayList<ResumeCreate>();
		noprojectlayout = (RelativeLayout)findViewById(R.id.activity_resumepreview_projectnodatelayout);
		trainedexperiencelistview = (ListViewForScrollView)findViewById(R.id.activity_resumepreview_trainedexperiencelistview);
		trainedexperiencelist = new ArrayList<ResumeCreate>();
		notrainedexperiencelayout = (RelativeLayout)findViewById(R.id.activity_resumepreview_trainedexperiencenodatelayout);
		skillsshowlistview = (ListViewForScrollView)findViewById(R.id.activity_resumepreview_skillsshowlistview);
		skillsshowlist = new ArrayList<ResumeCreate>();
		noskillsshowlayout = (RelativeLayout)findViewById(R.id.activity_resumepreview_skillsshownodatelayout);
		selfassessmenttv = (TextView)findViewById(R.id.activity_resumepreview_selfassessmenttv);
		noselfassessmentlayout = (RelativeLayout)findViewById(R.id.activity_resumepreview_selfassessmentnodatelayout);
		
		// The load starts last, once every target view and list exists.
		requestResumeObject();
	}
	
	/**
	 * Swaps the resume area for the loading text, then starts a thread that builds and sends an
	 * asynchronous xUtils GET. Results arrive later through the callbacks below, so this method
	 * returns before any data exists.
	 */
	public void requestResumeObject() {
		sv.setVisibility(View.GONE);
		nodatetv.setVisibility(View.VISIBLE);
		nodatetv.setText("数据加载中...");
		new Thread() {
			public void run() {
				// The user key is read inside the thread and kept in the uid field; uid and rid
				// both go into the query string.
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerUresume/resumeCreate.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				x.http().get(params,new Callback.CommonCallback<String>() {
					// Cancellation sets neither field. If onFinished runs afterwards, lresult is
					// still null, so the failure branch is taken.
					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Only records the failure; the visible change happens in onFinished.
						hasError = true;
					}
					@Override
					public void onFinished() {
						// Both checks are needed: a null body counts as a failure even when
						// onError never ran.
						if (!hasError && lresult != null) {
			    			sv.setVisibility(View.VISIBLE);
			    			nodatetv.setVisibility(View.GONE);
							// The content area is made visible before parsing, so parseJson only
							// has to fill in content and switch sections.
							parseJson(lresult);
						} else {
							sv.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							// Leaves the resume hidden and replaces the loading text with the
							// shared failure string.
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
					@Override
					public void onSuccess(String result) {
						// Only stores the body; parsing waits for onFinished so that one place
						// decides between content and failure.
						lresult = result;
					}
				});
			}
		}.start();
	}
	
	/**
	 * Clears the five section lists. Only when "error" is false does it fill the header views and
	 * lists from the JSON. A JSONException, for example from a missing key, stops the filling at
	 * that point. The section switches after the try block still run, using whatever rows were
	 * added before the exception.
	 */
	public void parseJson(String context) {
		// removeAll with the list itself empties it. The same list instances are reused, so each
		// adapter built at the end of this method holds them.
		experiencelist.removeAll(experiencelist);
		educationlist.removeAll(educationlist);
		projectlist.removeAll(projectlist);
		trainedexperiencelist.removeAll(trainedexperiencelist);
		skillsshowlist.removeAll(skillsshowlist);
		try {
			JSONObject object = new JSONObject(context);
			// When "error" is true, no header view changes and every list stays empty, so all five
			// placeholders show.
			if (object.getBoolean("error") == false) {
				JSONObject baseobject = object.getJSONObject("base");
				//用户基本信息
				name = baseobject.getString("m_name");
				// The check against the text "null" catches a JSON null, which getString returns
				// as that four-letter string; both empty and null show 未填写.
				if (!"".equals(name) && !"null".equals(name) && name != null) {
					hosttv.setText(name);
				} else {
					hosttv.setText("未填写");
				}
				// A usable photo URL goes through the shared image loader with the fade-in
				// listener; otherwise the default avatar is set as the view's background.
				host = baseobject.getString("m_photo");
				if (!"".equals(host) && !"null".equals(host) && host != null) {
					BridgeApplication.imageLoader.displayImage(host, hostiv, options, new AnimateFirstDisplayListener());
				} else {
					hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
				}
				// m_birth is shown as the age text exactly as received, with no conversion.
				age = baseobject.getString("m_birth");
				if (!"".equals(age) && !"null".equals(age) && age != null) {
					agetv.setText(age);
				} else {
					agetv.setText("未填写");
				}
				area = baseobject.getString("m_addr");
				if (!"".equals(area) && !"null".equals(area) && area != null) {
					areatv.setText(area);
				} else {
					areatv.setText("未填写");
				}
				phone = baseobject.getString("m_tel");
				if (!"".equals(phone) && !"null".equals(phone) && phone != null) {
					phonetv.setText(phone);
				} else {
					phonetv.setText("未填写");
				}
				email = baseobject.getString("m_mail");
				if (!"".equals(email) && !"null".equals(email) && email != null) {
					emailtv.setText(email);
				} else {
					emailtv.setText("未填写");
				}
				// Codes 1 to 11 map to degree labels; for example, "3" gives 硕士. A non-empty code
				// outside that range matches no branch and leaves educationtv with the text it
				// already had.
				education = baseobject.getString("m_degree");
				if (!"".equals(education) && !"null".equals(education) && education != null) {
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
				} else {
					educationtv.setText("未填写");
				}
				// Codes 1 to 6 map to experience ranges; for example, "4" gives 3-5年. Any other
				// non-empty code leaves the text unchanged.
				experience = baseobject.getString("m_experience");
				if (!"".equals(experience) && !"null".equals(experience) && experience != null) {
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
				} else {
					experiencetv.setText("未填写");
				}
				//用户求职意向
				JSONObject objectiveobject = object.getJSONObject("object");
				objectiveposition = objectiveobject.getString("item");
				if (!"".equals(objectiveposition) && !"null".equals(objectiveposition) && objectiveposition != null) {
					objectivepositiontv.setText(objectiveposition);
				} else {
					objectivepositiontv.setText("职位未填写");
				}
				objectivearea = objectiveobject.getString("work_addr");
				if (!"".equals(objectivearea) && !"null".equals(objectivearea) && objectivearea != null) {
					objectiveareatv.setText(objectivearea);
				} else {
					objectiveareatv.setText("地区未填写");
				}
				// Here the empty check comes after the code checks, but the cases cannot overlap,
				// so the order has no effect. Codes other than 1 to 3, if not empty or null, leave
				// the text unchanged.
				objectivetype = objectiveobject.getString("work_type");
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
				// Codes 1 to 10 map to salary ranges; for example, "5" gives 4K-6K. Empty or null
				// shows 薪水未填写, and any other value leaves the text unchanged.
				objectivesalary = objectiveobject.getString("salary");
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
				//工作经历
				JSONArray exparray = object.getJSONArray("we");
				for (int i = 0;i < exparray.length();i++) {
					// opt returns the element at index i; the cast assumes every element of the
					// array is an object.
					JSONObject expob = (JSONObject)exparray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setExperiencecompany(expob.getString("work_company"));
					rc.setExperienceposition(expob.getString("work_position"));
					rc.setExperiencectime(StringUtils.splitTimeName(expob.getString("start_time")));
					rc.setExperienceetime(StringUtils.splitTimeName(expob.getString("end_time")));
					rc.setExperiencecontent(expob.getString("intro"));
					experiencelist.add(rc);
				}
				//教育经历
				JSONArray eduarray = object.getJSONArray("ep");
				for (int i = 0;i < eduarray.length();i++) {
					JSONObject eduob = (JSONObject)eduarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setEducationctime(StringUtils.splitTimeName(eduob.getString("start_time")));
					// school_degree is read again for each comparison. If the key is missing, the
					// first read throws, and no later section is parsed.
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
					rc.setEducationetime(StringUtils.splitTimeName(eduob.getString("end_time")));
					rc.setEducationprofessional(eduob.getString("school_depart"));
					rc.setEducationschool(eduob.getString("school_name"));
					educationlist.add(rc);
				}
				//项目经历
				JSONArray proarray = object.getJSONArray("pm");
				for (int i = 0;i < proarray.length();i++) {
					JSONObject proob = (JSONObject)proarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setProjectcontent(proob.getString("project_desc"));
					rc.setProjectctime(StringUtils.splitTimeName(proob.getString("start_time")));
					rc.setProjectetime(StringUtils.splitTimeName(proob.getString("end_time")));
					rc.setProjectposition(proob.getString("project_position"));
					rc.setProjectproject(proob.getString("project_name"));
					rc.setProjectlink(proob.getString("project_link"));
					projectlist.add(rc);
				}
				//培训经历
				JSONArray insarray = object.getJSONArray("train");
				for (int i = 0;i < insarray.length();i++) {
					JSONObject insob = (JSONObject)insarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setTrainedexperiencecompany(insob.getString("train_company"));
					rc.setTrainedexperiencecontent(insob.getString("intro"));
					rc.setTrainedexperiencectime(StringUtils.splitTimeName(insob.getString("start")));
					rc.setTrainedexperienceetime(StringUtils.splitTimeName(insob.getString("end")));
					rc.setTrainedexperienceposition(insob.getString("train_object"));
					trainedexperiencelist.add(rc);
				}
				//技能展示
				JSONArray skiarray = object.getJSONArray("skill");
				for (int i = 0;i < skiarray.length();i++) {
					JSONObject skiob = (JSONObject)skiarray.opt(i);
					ResumeCreate rc = new ResumeCreate();
					rc.setSkillsshowpercentage(skiob.getString("level"));
					rc.setSkillsshowposition(skiob.getString("skill"));
					skillsshowlist.add(rc);
				}
				//自我评价
				JSONObject selobject = object.getJSONObject("intro");
				selfassessment = selobject.getString("desp");
				if (!"".equals(selfassessment) && !"null".equals(selfassessment) && selfassessment != null) {
					selfassessmenttv.setVisibility(View.VISIBLE);
					noselfassessmentlayout.setVisibility(View.GONE);
					selfassessmenttv.setText("  "+selfassessment);
				} else {
					noselfassessmentlayout.setVisibility(View.VISIBLE);
					selfassessmenttv.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These switches run even after a JSONException or an error response. A section with no
		// rows shows its placeholder instead of its list, and a new adapter is built on every
		// parse rather than the old one being notified.
		if (experiencelist.size() > 0) {
			experiencelistview.setVisibility(View.VISIBLE);
			noexperiencelayout.setVisibility(View.GONE);
			experienceadapter = new ExperienceAdapter(ResumePreviewActivity.this, experiencelist);
			experiencelistview.setAdapter(experienceadapter);
		} else {
			noexperiencelayout.setVisibility(View.VISIBLE);
			experiencelistview.setVisibility(View.GONE);
		}
		if (educationlist.size() > 0) {
			educationlistview.setVisibility(View.VISIBLE);
			noeducationlayout.setVisibility(View.GONE);
			educationadapter = new EducationAdapter(ResumePreviewActivity.this, educationlist);
			educationlistview.setAdapter(educationadapter);
		} else {
			noeducationlayout.setVisibility(View.VISIBLE);
			educationlistview.setVisibility(View.GONE);
		}
		if (projectlist.size() > 0) {
			projectlistview.setVisibility(View.VISIBLE);
			noprojectlayout.setVisibility(View.GONE);
			projectadapter = new ProjectAdapter(ResumePreviewActivity.this, projectlist);
			projectlistview.setAdapter(projectadapter);
		} else {
			noprojectlayout.setVisibility(View.VISIBLE);
			projectlistview.setVisibility(View.GONE);
		}
		if (trainedexperiencelist.size() > 0) {
			trainedexperiencelistview.setVisibility(View.VISIBLE);
			notrainedexperiencelayout.setVisibility(View.GONE);
			trainedexperienceadapter = new TrainedExperienceAdapter(ResumePreviewActivity.this, trainedexperiencelist);
			trainedexperiencelistview.setAdapter(trainedexperienceadapter);
		} else {
			notrainedexperiencelayout.setVisibility(View.VISIBLE);
			trainedexperiencelistview.setVisibility(View.GONE);
		}
		if (skillsshowlist.size() > 0) {
			skillsshowlistview.setVisibility(View.VISIBLE);
			noskillsshowlayout.setVisibility(View.GONE);
			// Building this adapter also recomputes width and fDensity in the activity before any
			// skill row is drawn.
			skillsshowadapter = new SkillsShowAdapter(ResumePreviewActivity.this, skillsshowlist);
			skillsshowlistview.setAdapter(skillsshowadapter);
		} else {
			noskillsshowlayout.setVisibility(View.VISIBLE);
			skillsshowlistview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the back image uses this listener. It finishes the activity, then passes 0 as the enter
	 * animation and activity_right_open as the exit animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumepreview_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		}
	}
	
    /**
     * Back closes the activity with the same exit animation as the back image. Every key, back
     * included, returns false without calling the superclass, so this method never marks a key
     * event as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
			overridePendingTransition(0, R.anim.activity_right_open);
    	}
		return false;
    }
	
	/**
	 * Adds nothing beyond the superclass; the image loader and adapters are not released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 统计回到这个Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);			
	}
	
	/**
	 * 统计跳转到别的Activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/************监听图片加载过程********************/
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static, so every listener instance shares it: an image fades in only the first time its
         * URI finishes loading in this process. The synchronized wrapper makes each single
         * contains or add call atomic.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the animation and is not recorded, so a later successful load of
            // the same URI can still fade in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Applies a 500 ms fade to the bitmap the loader has already set on the view.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        		// After the default handling, sets the fallback avatar as the background, as
        		// parseJson does when there is no photo URL.
        		super.onLoadingFailed(imageUri, view, failReason);
        		ImageView imageView = (ImageView) view;
        		imageView.setBackgroundResource(R.drawable.videos_defaulthost);
        }
    }
    
	/********************简历内容控件加载************************/
	
    /*****************工作经历*******************/
    public class ExperienceAdapter extends BaseAdapter {
    	
    	private Context context;
    	private List<ResumeCreate> list;
    	
    	/**
    	 * Stores the given list reference, not a copy, so changes to that list appear the next
    	 * time getView runs.
    	 */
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
			// Positions double as ids, because rows carry no stable id of their own.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a newly inflated row stores its holder as the tag, and a recycled
			// row reads it back, so findViewById runs once per row view.
			ExperienceViewHolder holder = null;
			if (convertView == null) {
				// The shared row layout has generic time, end time, company, position and content
				// slots; each section's adapter maps its own fields onto them.
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				holder = new ExperienceViewHolder();
				holder.experiencetimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				holder.experienceendtimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				holder.experiencecompanytv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				holder.experiencepositiontv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				holder.experiencecontenttv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(holder);
			} else {
				holder = (ExperienceViewHolder)convertView.getTag();
			}
			
			holder.experiencetimetv.setText(list.get(position).getExperiencectime());
			// The end time is prefixed with 至 so the two time views read as a range.
			holder.experienceendtimetv.setText("至"+list.get(position).getExperienceetime());
			holder.experiencecompanytv.setText(list.get(position).getExperiencecompany());
			holder.experiencepositiontv.setText(list.get(position).getExperienceposition());
			holder.experiencecontenttv.setText("工作内容："+list.get(position).getExperiencecontent());
			
			return convertView;
		}
    	
    }
    
    /**
     * Caches the five text views of one work row so recycled rows skip the lookups.
     */
    public static class ExperienceViewHolder {
    	private TextView experiencetimetv;
    	private TextView experienceendtimetv;
    	private TextView experiencecompanytv;
    	private TextView experiencepositiontv;
    	private TextView experiencecontenttv;
    }
    
    /************************教育经历**********************/
    public class EducationAdapter extends BaseAdapter {
    	
    	private Context context;
    	private List<ResumeCreate> list;
    	
    	/**
    	 * Same structure as ExperienceAdapter, with education fields mapped onto the shared row
    	 * layout.
    	 */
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
			EducationViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				holder = new EducationViewHolder();
				holder.educationtimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				holder.educationendtimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				// The school goes in the company slot, the degree label in the position slot, and
				// the major in the content slot with a 所学专业 prefix.
				holder.educationschooltv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				holder.educationeducationtv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				holder.educationprofessionaltv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(holder);
			} else {
				holder = (EducationViewHolder)convertView.getTag();
			}
			
			holder.educationtimetv.setText(list.get(position).getEducationctime());
			holder.educationendtimetv.setText("至"+list.get(position).getEducationetime());
			holder.educationschooltv.setText(list.get(position).getEducationschool());
			holder.educationeducationtv.setText(list.get(position).getEducationeducation());
			holder.educationprofessionaltv.setText("所学专业："+list.get(position).getEducationprofessional());
			
			return convertView;
		}
    	
    }
    
    /**
     * Caches the five text views of one education row.
     */
    public static class EducationViewHolder {
    	private TextView educationtimetv;
    	private TextView educationendtimetv;
    	private TextView educationschooltv;
    	private TextView educationeducationtv;
    	private TextView educationprofessionaltv;
    }
    
    /************************项目经验*************************/
    public class ProjectAdapter extends BaseAdapter {
    	
    	private Context context;
    	private List<ResumeCreate> list;
    	
    	/**
    	 * Same structure as ExperienceAdapter, with project fields mapped onto the shared row
    	 * layout.
    	 */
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
			ProjectViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				holder = new ProjectViewHolder();
				holder.projecttimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				holder.projectendtimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				// The project name fills the company slot and the role fills the position slot.
				holder.projectprojecttv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				holder.projectpositiontv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				holder.projectcontenttv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(holder);
			} else {
				holder = (ProjectViewHolder)convertView.getTag();
			}
			
			holder.projecttimetv.setText(list.get(position).getProjectctime());
			holder.projectendtimetv.setText("至"+list.get(position).getProjectetime());
			holder.projectprojecttv.setText(list.get(position).getProjectproject());
			holder.projectpositiontv.setText(list.get(position).getProjectposition());
			// The link is added on a second line only when it is non-empty and not the text
			// "null"; otherwise the row shows only the description.
			String link = list.get(position).getProjectlink();
			if (!"".equals(link) && !"null".equals(link) && link != null) {
				holder.projectcontenttv.setText("工作内容："+list.get(position).getProjectcontent()+"\n项目链接："+link);
			} else{
				holder.projectcontenttv.setText("工作内容："+list.get(position).getProjectcontent());
			}
			
			return convertView;
		}
    	
    }
    
    /**
     * Caches the five text views of one project row.
     */
    public static class ProjectViewHolder {
    	private TextView projecttimetv;
    	private TextView projectendtimetv;
    	private TextView projectprojecttv;
    	private TextView projectpositiontv;
    	private TextView projectcontenttv;
    }
    
    /************************培训经历***********************/
    public class TrainedExperienceAdapter extends BaseAdapter {
    	
    	private Context context;
    	private List<ResumeCreate> list;
    	
    	/**
    	 * Same structure as ExperienceAdapter, with training fields mapped onto the shared row
    	 * layout.
    	 */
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
			TrainedExperienceViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.resumecreatelistview_item, null);
				holder = new TrainedExperienceViewHolder();
				holder.trainedexperiencetimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_timetv);
				holder.trainedexperienceendtimetv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_endtimetv);
				// The training company fills the company slot, train_object fills the position
				// slot, and intro appears after the 培训成果 prefix.
				holder.trainedexperiencecompanytv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_companytv);
				holder.trainedexperiencepositiontv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_positiontv);
				holder.trainedexperiencecontenttv = (TextView)convertView.findViewById(R.id.resumecreatelistview_item_contenttv);
				convertView.setTag(holder);
			} else {
				holder = (TrainedExperienceViewHolder)convertView.getTag();
			}
			
			holder.trainedexperiencetimetv.setText(list.get(position).getTrainedexperiencectime());
			holder.trainedexperienceendtimetv.setText("至"+list.get(position).getTrainedexperienceetime());
			holder.trainedexperiencecompanytv.setText(list.get(position).getTrainedexperiencecompany());
			holder.trainedexperiencepositiontv.setText(list.get(position).getTrainedexperienceposition());
			holder.trainedexperiencecontenttv.setText("培训成果："+list.get(position).getTrainedexperiencecontent());
			
			return convertView;
		}
    	
    }
    
    /**
     * Caches the five text views of one training row.
     */
    public static class TrainedExperienceViewHolder {
    	private TextView trainedexperiencetimetv;
    	private TextView trainedexperienceendtimetv;
    	private TextView trainedexperiencecompanytv;
    	private TextView trainedexperiencepositiontv;
    	private TextView trainedexperiencecontenttv;
    }
    
    /***********************技能特长************************/
    public class SkillsShowAdapter extends BaseAdapter {
    	
    	private Context context;
    	private List<ResumeCreate> list;
    	
    	/**
    	 * Besides storing its inputs, reads the screen width and computes fDensity in the
    	 * activity. For example, if widthPixels is 1080 and Utils.dip2px returns 153 for 51,
    	 * fDensity is (1080 - 153) / 100 = 9.27.
    	 */
    	public SkillsShowAdapter(Context context, List<ResumeCreate> list) {
    		this.context = context;
    		this.list = list;
    		displaysMetrics = getResources().getDisplayMetrics();
    		width = displaysMetrics.widthPixels;
    		fDensity = (width-Utils.dip2px(context, 51.0F))/100.0;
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
			SkillsShowViewHolder holder = null;
			if (convertView == null) {
				// Skill rows use their own layout, which has a name, a level label and a seek bar.
				convertView = View.inflate(context, R.layout.resumecreateeditorskillshow_listviewitemsss, null);
				holder = new SkillsShowViewHolder();
				holder.skillshowpositiontv = (TextView)convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_positiontv);
				holder.skillshowshowtv = (TextView)convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_showtv);
				holder.skillshowseekbar = (SeekBar)convertView.findViewById(R.id.resumecreateeditorskillshow_listviewitemsss_seekbar);
				convertView.setTag(holder);
			} else {
				holder = (SkillsShowViewHolder)convertView.getTag();
			}
			
			holder.skillshowpositiontv.setText(list.get(position).getSkillsshowposition());
			// The seek bar only displays the level; disabling it stops the user from dragging it.
			holder.skillshowseekbar.setEnabled(false);
			
			// Levels 1 to 5 map to progress 20, 40, 60, 80 and 100, with labels 了解, 熟悉, 掌握, 精通 and
			// 专家. The label's left margin is that same percentage times fDensity, so the label
			// moves with the progress. With fDensity 9.27, level 3 gives progress 60 and a margin
			// of (int)(60 * 9.27) = 556 px. Any other code changes none of the three, so a
			// recycled row keeps the previous row's values.
			String result = list.get(position).getSkillsshowpercentage();
			if ("1".equals(result)) {
				holder.skillshowseekbar.setProgress(20);
				// WRAP_CONTENT in both directions keeps the label its natural size; only the left
				// margin varies between levels.
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (20*fDensity);
				holder.skillshowshowtv.setLayoutParams(paramsStrength);
				holder.skillshowshowtv.setText("了解");
			}
			if ("2".equals(result)) {
				holder.skillshowseekbar.setProgress(40);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (40*fDensity);
				holder.skillshowshowtv.setLayoutParams(paramsStrength);
				holder.skillshowshowtv.setText("熟悉");
			}
			if ("3".equals(result)) {
				holder.skillshowseekbar.setProgress(60);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (60*fDensity);
				holder.skillshowshowtv.setLayoutParams(paramsStrength);
				holder.skillshowshowtv.setText("掌握");
			}
			if ("4".equals(result)) {
				holder.skillshowseekbar.setProgress(80);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (80*fDensity);
				holder.skillshowshowtv.setLayoutParams(paramsStrength);
				holder.skillshowshowtv.setText("精通");
			}
			if ("5".equals(result)) {
				holder.skillshowseekbar.setProgress(100);
				paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsStrength.leftMargin = (int) (100*fDensity);
				holder.skillshowshowtv.setLayoutParams(paramsStrength);
				holder.skillshowshowtv.setText("专家");
			}
			
			return convertView;
		}
    	
    }
    
    /**
     * Caches the name view, level label and seek bar of one skill row.
     */
    public static class SkillsShowViewHolder {
    	private TextView skillshowpositiontv;
    	private TextView skillshowshowtv;
    	private SeekBar skillshowseekbar;
    }
	
}
