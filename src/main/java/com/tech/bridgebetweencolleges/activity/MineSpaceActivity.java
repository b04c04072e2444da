/*
 * Shows a personal space page for the user whose key BridgeApplication.getKey returns: a profile
 * header, basic details, the latest dynamic, a list of the user's own posts and a list of saved
 * favorites. All of it comes from one surface.json request, and parseJson spreads that response
 * across the views and the backing lists. Each list longer than five entries starts collapsed to a
 * shorter default list, and a footer link swaps between the short and full lists by installing a
 * new adapter. In favorites edit mode, row checkboxes collect record ids into dellist, and the
 * handler turns the running count into the delete label. The delete button sends those ids to
 * storeDel.json and reloads the whole page on success; a static success flag from the basic
 * information editor also triggers a reload when this window regains focus.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.CircleImageView;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every tappable view registers this activity as its listener, so all taps are dispatched in
 * onClick by view id.
 */
public class MineSpaceActivity extends Activity implements View.OnClickListener{
	
	private ScrollView sv;
	private ImageView backiv;
	/**
	 *错误提示 
	 */
	private RelativeLayout errorlayout;
	private TextView errortv;
	
	private CircleImageView hostiv;//头像
	private TextView nametv;//名字
	private TextView signaturetv;//个性签名
	private TextView fanstv;//粉丝
	private TextView focustv;//关注
	/**
	 * Re-read from BridgeApplication.getKey at the start of each request thread, not once at
	 * creation.
	 */
	private String uid;//用户id
	
	private TextView signaturestv;//基本资料里面的个性签名
	private TextView professionaltv;//基本资料里面的职业
	private TextView schooltv;//基本资料毕业院校
	
	private RelativeLayout dynamiclayout;//动态
	private ImageView dynamiciv;//动态图片
	private TextView dynamictitletv;//动态标题
	private TextView dynamictimetv;//动态时间
	private DisplayImageOptions options;//加载个人头像
	private DisplayImageOptions dynamicOptions;//加载动态图片
	private TextView agetv;//年龄
	private TextView schoolprofessionaltv;//学校专业
	private ImageView baseiv;//基本编辑器
	
	private RelativeLayout managementlayout;//管理好友
	/**
	 * These four values, together with nickname, are kept from the last parse so the basic
	 * information editor can be opened already filled in.
	 */
	private String signatures;//个性签名
	private String professional;//职业
	private String school;//学校
	private String schoolprofessional;//学校专业
	
	
	private ListViewForScrollView postlistlistview;//博文日志
	private PostListAdapter postlistadapter;
	private List<Forum> postlistlist;
	/**
	 * Collapsed view of postlistlist, holding its first four entries; it is filled only when the
	 * full list has more than five entries.
	 */
	private List<Forum> postlistdefaultlist;
	private TextView postlistnotv;
	private ImageView postlistiv;
	
	private ListViewForScrollView postlovelistview;//博文收藏
	private PostLoveAdapter postloveadapter;
	private List<Forum> postlovelist;
	private List<Forum> postlovedefaultlist;
	private TextView postlovenotv;
	private ImageView postloveiv;
	private TextView postlovedeltv;
	
	
	/**
	 * 博文日志更多
	 */
	private RelativeLayout postlistmorelayout;
	private TextView postlistmoretv;
	/**
	 * True while the footer shows the full post list; flipped by the footer link and reset to
	 * false whenever parseJson builds the collapsed list.
	 */
	private boolean postlistmore = false;
	/**
	 * 博文收藏更多
	 */
	private RelativeLayout postlovemorelayout;
	private TextView postlovemoretv;
	private boolean postlovemore = false;
	/**
	 * True while favorites rows show checkboxes; getView reads it, so it must be set before a new
	 * adapter is installed.
	 */
	private boolean postlovedel = false;//删除博文收藏
	
	private ToastUtils toast;
	private String nickname;//昵称
	//多选
	private List<String> dellist;
	
	private String age;//年龄
	//粉丝
	private String fans;
	//关注
	private String focus;
	
	/**
	 * Last selected count delivered through the handler; set back to 0 after a successful delete.
	 */
	private Integer num = 0;
	/**
	 * Each flag is reset just before its request starts and set in onError, so onFinished can tell
	 * a failed request from a finished one.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	
	/**
	 * Raw response bodies stored by onSuccess and parsed later in onFinished.
	 */
	private String lresult1 = null;
	private String lresult2 = null;
	/**
	 * Receives the checkbox count from PostLoveAdapter rows and updates the delete label.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 123 is handled, which is the code the checkbox listener sends; for
			// example, obj 2 gives a label with (2) appended, and obj 0 gives the plain label.
			if(msg.what == 123){
				num = (Integer) msg.obj;
				if(num>0){
					postlovedeltv.setText("删除("+String.valueOf(num)+")");
				}else{
					postlovedeltv.setText("删除");
				}
			}
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespace);
		// All view lookup, list setup and the first data request happen inside initView.
		initView();
	}
	public void initView(){
		// The loader is initialized with default configuration before either set of display
		// options is built or used.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration);
		// Avatar options show a loading stub, a different drawable on failure, cache in memory and
		// on disk, and decode as RGB_565 to use two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_avatar_loading)
		.showImageForEmptyUri(R.drawable.ic_avatar_loading)
		.showImageOnFail(R.drawable.videos_defaulthost)
		.cacheInMemory(true) 
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		
		ImageLoaderConfiguration configuration2 = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configuration2);
		// Dynamic image options have no loading stub, so only an empty URI or a failure shows the
		// default background.
		dynamicOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.dynamic_default_bg)
		.showImageOnFail(R.drawable.dynamic_default_bg)
		.cacheInMemory(true) 
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		toast = new ToastUtils(MineSpaceActivity.this);
		backiv = (ImageView) findViewById(R.id.activity_minespace_backiv);
		backiv.setOnClickListener(this);
		
		errorlayout = (RelativeLayout) findViewById(R.id.activity_minespace_errorlayout);
		errortv = (TextView) findViewById(R.id.activity_minespace_errortv);
		
		sv = (ScrollView) findViewById(R.id.activity_minespace_scrollview);
		// Keeps the page at its top; the nested list views otherwise can pull the scroll position
		// down.
		sv.smoothScrollTo(0, 0);
		hostiv = (CircleImageView) findViewById(R.id.activity_minespace_hostiv);
		
		nametv = (TextView) findViewById(R.id.activity_minespace_hosttv);
		signaturetv = (TextView) findViewById(R.id.activity_minespace_hosttitletv);
		fanstv = (TextView) findViewById(R.id.activity_minespace_fanstv);
		focustv = (TextView) findViewById(R.id.activity_minespace_focustv);
		
		managementlayout = (RelativeLayout) findViewById(R.id.activity_minespace_hostrightlayout);
		managementlayout.setOnClickListener(this);
		
		dynamiclayout = (RelativeLayout) findViewById(R.id.activity_minespace_dynamiclayout);
		dynamiclayout.setOnClickListener(this);
		dynamiciv = (ImageView) findViewById(R.id.activity_minespace_dynamiciv);
		dynamictitletv = (TextView) findViewById(R.id.activity_minespace_dynamicstitletv);
		dynamictimetv = (TextView) findViewById(R.id.activity_minespace_dynamicstimetv);
		agetv = (TextView) findViewById(R.id.activity_minespace_agetv);
		signaturestv = (TextView) findViewById(R.id.activity_minespace_signaturetv);
		professionaltv = (TextView) findViewById(R.id.activity_minespace_professionaltv);
		schooltv = (TextView) findViewById(R.id.activity_minespace_schooltv);
		schoolprofessionaltv = (TextView) findViewById(R.id.activity_minespace_schoolprofessionaltv);
		
		baseiv = (ImageView) findViewById(R.id.activity_minespace_basiceditoriv);
		baseiv.setOnClickListener(this);
		
		postlistlistview = (ListViewForScrollView) findViewById(R.id.activity_minespace_postlistlistview);
		postlistlist = new ArrayList<Forum>();
		postlistdefaultlist = new ArrayList<Forum>();
		postlistnotv = (TextView) findViewById(R.id.activity_minespace_postlistnodatetv);
		postlistiv = (ImageView) findViewById(R.id.activity_minespace_postlist_basiceditoriv);
		postlistiv.setOnClickListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list for its layout params but not attached, because addFooterView
		// adds it below the rows.
		View lv = inflater.inflate(R.layout.minespace_listview_bottom, postlistlistview,false);
		// The footer takes the position just after the last row, which is why the item click
		// listeners compare the position with the adapter count.
		postlistlistview.addFooterView(lv);
		postlistmorelayout = (RelativeLayout) lv.findViewById(R.id.minespace_listview_bottom_layout);
		postlistmoretv = (TextView) lv.findViewById(R.id.minespace_listview_bottom_moretv);
		postlistmoretv.setOnClickListener(this);
		
		postlovelistview = (ListViewForScrollView) findViewById(R.id.activity_minespace_postlovelistview);
		postlovelist = new ArrayList<Forum>();
		postlovedefaultlist = new ArrayList<Forum>();
		dellist = new ArrayList<String>();
		postlovenotv = (TextView) findViewById(R.id.activity_minespace_postlovenodatetv);
		postloveiv = (ImageView) findViewById(R.id.activity_minespace_postlove_basiceditoriv);
		postloveiv.setOnClickListener(this);
		postlovedeltv = (TextView) findViewById(R.id.activity_minespace_postlove_deltv);
		postlovedeltv.setOnClickListener(this);
		LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View postlovelv = inflater2.inflate(R.layout.minespace_listview_bottoms, postlovelistview,false);
		postlovelistview.addFooterView(postlovelv);
		postlovemorelayout = (RelativeLayout) postlovelv.findViewById(R.id.minespace_listview_bottoms_layout);
		postlovemoretv = (TextView) postlovelv.findViewById(R.id.minespace_listview_bottoms_moretv);
		postlovemoretv.setOnClickListener(this);
		// Loading starts before the item click listeners are attached; the lists stay hidden until
		// parseJson succeeds.
		requestJsonObject();
		
		postlistlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap on the footer arrives with a position equal to the row count and is
				// ignored here, so the list lookup below stays in range.
				if(arg2 >= postlistadapter.getCount()) return;
				Intent intent =  new Intent(MineSpaceActivity.this,CommunicationSquareDetailsActivity.class);
				// Posts pass pt_id as tid and the article id as rid to the detail screen.
				intent.putExtra("tid", postlistlist.get(arg2).getIds());
				intent.putExtra("rid", postlistlist.get(arg2).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		postlovelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same footer guard as the post list; position indexes postlovelist even while the
				// collapsed list is shown, because the collapsed list is its first four entries in
				// the same order.
				if(arg2 >= postloveadapter.getCount()) return;
				// The pointer value chooses the target: posts open the forum detail, elite opens
				// one of two detail screens based on atype, and any other value does nothing.
				String types = postlovelist.get(arg2).getTypes();
				if ("posts".equals(types)) {
					Intent intent =  new Intent(MineSpaceActivity.this,CommunicationSquareDetailsActivity.class);
					intent.putExtra("tid", postlovelist.get(arg2).getIds());
					intent.putExtra("rid", postlovelist.get(arg2).getId());
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				if ("elite".equals(types)) {//精英圈
					String type = postlovelist.get(arg2).getType();
					if ("精英问答".equals(type)) {
						Intent intent =  new Intent(MineSpaceActivity.this,EliteCircleQuestionAnswerDetailedActivity.class);
						intent.putExtra("pid", postlovelist.get(arg2).getId());
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}else if ("众包项目".equals(type)) {
						Intent intent =  new Intent(MineSpaceActivity.this,EliteCircleCrowdsourcingProjectDetailedActivity.class);
						intent.putExtra("pid", postlovelist.get(arg2).getId());
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_minespace_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_minespace_hostrightlayout://头像右边布局点击事件
			Intent intent = new Intent(MineSpaceActivity.this,MineFriendListActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_minespace_dynamiclayout://动态布局点击事件
			Intent dynamicintent = new Intent(MineSpaceActivity.this,MineSpaceBasicDynamicListActivity.class);
			startActivity(dynamicintent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_minespace_basiceditoriv://头像基本编辑器
			Intent basicintent = new Intent(MineSpaceActivity.this,MineSpaceBasicInformationActivity.class);
			basicintent.putExtra("signature", signatures);
			basicintent.putExtra("professional", professional);
			basicintent.putExtra("school", school);
			basicintent.putExtra("schoolprofessional", schoolprofessional);
			basicintent.putExtra("nickname", nickname);
			startActivity(basicintent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_minespace_postlist_basiceditoriv://博文列表管理器
			Intent postlistintent = new Intent(MineSpaceActivity.this,MineSpaceBasicForumEditorActivity.class);
			startActivity(postlistintent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_minespace_postlove_basiceditoriv://博文收藏编辑器
			// Entering or leaving edit mode always shows the full favorites list and marks it
			// expanded, so every checkbox row is reachable.
			postlovemoretv.setText("收起更多");
			postlovemore = true;
			// Removing the list from itself empties it, so selections from an earlier edit session
			// never carry over.
			dellist.removeAll(dellist);
			if(postlovelist.size()>0){
				if(!postlovedel){
					postlovedel = true;
					postlovedeltv.setVisibility(View.VISIBLE);
				}else{
					postlovedel = false;
					postlovedeltv.setVisibility(View.GONE);
				}
				// A new adapter is installed so every row is bound again and picks up the new
				// postlovedel value for its checkbox.
				postloveadapter = new PostLoveAdapter(MineSpaceActivity.this, postlovelist);
			postlovelistview.setAdapter(postloveadapter);
			}else{
				toast.showToast("博文收藏列表暂为空，不可删除");
			}
			break;
		case R.id.activity_minespace_postlove_deltv://删除钮
			// Selected ids are joined with commas; for example, dellist ["3","8"] builds "3,8,"
			// and the substring step trims it to "3,8".
			String sid = "";
			if(postlovelist.size()>0){
				if(dellist.size()>0){
					for(int i = 0;i<dellist.size();i++){
						sid = sid+dellist.get(i)+",";
					}
					// Runs only when dellist is non-empty, so sid has at least one character to
					// trim.
					sid = sid.substring(0,sid.length()-1);
					requestDelJsonObject(sid);
				}else{
					toast.showToast("请先选择要删除的博文");
				}
			}else{
				toast.showToast("博文收藏列表暂为空，不可删除");
			}
			
			break;
		case R.id.minespace_listview_bottom_moretv://博文日志点击事件
				// Each tap swaps the adapter between the full list and the first-four list and
				// flips the label and flag to match.
				if(!postlistmore){
					postlistmoretv.setText("收起更多");
					postlistmore = true;
					postlistadapter = new PostListAdapter(MineSpaceActivity.this, postlistlist);
					postlistlistview.setAdapter(postlistadapter);
				}else{
					postlistmoretv.setText("展开更多");
					postlistmore = false;
					postlistadapter = new PostListAdapter(MineSpaceActivity.this, postlistdefaultlist);
					postlistlistview.setAdapter(postlistadapter);
				}
			break;
		case R.id.minespace_listview_bottoms_moretv://博文收藏点击事件
			// Any expand or collapse tap leaves delete mode first, so rows bound by the new
			// adapter hide their checkboxes.
			postlovedel = false;
			postlovedeltv.setVisibility(View.GONE);
			if(!postlovemore){
				postlovemoretv.setText("收起更多");
				postlovemore = true;
				postloveadapter = new PostLoveAdapter(MineSpaceActivity.this, postlovelist);
				postlovelistview.setAdapter(postloveadapter);
			}else{
				postlovemoretv.setText("展开更多");
				postlovemore = false;
				postloveadapter = new PostLoveAdapter(MineSpaceActivity.this, postlovedefaultlist);
				postlovelistview.setAdapter(postloveadapter);
			}
			break;
		default:
			break;
		}
		
	}
	private void requestJsonObject(){
		// The scroll content stays hidden behind the loading message until parseJson makes it
		// visible again.
		sv.setVisibility(View.GONE);
		errorlayout.setVisibility(View.VISIBLE);
		errortv.setVisibility(View.VISIBLE);
		errortv.setText("数据加载中...");
		// The thread only reads the key, builds the parameters and starts the request; the result
		// is handled in the callbacks.
		new Thread(){
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String url = Bridge_URL.BASE_URL+"NewVerUspace/surface.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				// Cleared before the request so an error from an earlier load does not block this
				// one.
				hasError1 = false;
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
						
					}
					@Override
					public void onFinished() {
						// onFinished runs after either onSuccess or onError, so the decision to
						// parse or to show the failure text is made here, once both outcomes are
						// known.
						if(!hasError1&&lresult1!=null){
							//对服务器返回的数据进行解析
							parseJson(lresult1);
						}else{
							sv.setVisibility(View.GONE);
							errorlayout.setVisibility(View.VISIBLE);
							errortv.setVisibility(View.VISIBLE);
							errortv.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	private void parseJson(String result){
		// Content is shown even when the server reports an error; the two list areas then show the
		// error text instead of rows.
		sv.setVisibility(View.VISIBLE);
		errorlayout.setVisibility(View.GONE);
		errortv.setVisibility(View.GONE);
		boolean error = false;
		// All four lists are emptied before parsing so a reload replaces entries instead of
		// appending duplicates.
		postlistlist.removeAll(postlistlist);
		postlistdefaultlist.removeAll(postlistdefaultlist);
		postlovelist.removeAll(postlovelist);
		postlovedefaultlist.removeAll(postlovedefaultlist);
		try {
			JSONObject object = new JSONObject(result);
			// When error is true, none of the user, dynamic or list fields are read.
			error = object.getBoolean("error");
			if(!error){
				JSONObject userobject = object.getJSONObject("user");
				nickname = userobject.getString("nick_name");
				// Besides null and the empty string, the text "null" is treated as missing,
				// because a JSON null read with getString arrives as that text.
				if(nickname!=null&&!"".equals(nickname)&&!"null".equals(nickname)){
					nametv.setText(nickname);
				}else{
					nametv.setText("昵称未填写");
				}
				 String path =userobject.getString("avatar");
				if(path!=null&&!"".equals(path)&&!"null".equals(path)){
					// AnimateFirstDisplayListener fades the avatar in only the first time its URL
					// loads and falls back to the default avatar background on failure.
					BridgeApplication.imageLoader.displayImage(path, hostiv, options, new AnimateFirstDisplayListener());
				}else{
					hostiv.setImageResource(R.drawable.videos_defaulthost);
				}
				signatures =userobject.getString("signature"); 
				if("".equals(signatures)||"null".equals(signatures)||signatures==null){
					signaturetv.setText("未填写");
					signaturestv.setText("未填写");
				}else{
					signaturetv.setText(signatures);
					signaturestv.setText(signatures);
				}
				fans = userobject.getString("fri");
				if("".equals(fans)||"null".equals(fans)||fans==null){
					fanstv.setText("粉丝   0");
				}else{
					fanstv.setText("粉丝   "+StringUtils.changeNumber(fans));
				}
				focus = userobject.getString("att");
				if("".equals(focus)||"null".equals(focus)||focus==null){
					focustv.setText("关注   0");
				}else{
					focustv.setText("关注   "+StringUtils.changeNumber(focus));
				}
				age = userobject.getString("birth");
				if("".equals(age)||"null".equals(age)||age==null){
					agetv.setText("未填写");
				}else{
					agetv.setText(age);
				}
				professional = userobject.getString("job");
				if("".equals(professional)||"null".equals(professional)||professional==null){
					professionaltv.setText("未填写");
				}else{
					professionaltv.setText(professional);
				}
				school = userobject.getString("graduate");
				if("".equals(school)||"null".equals(school)||school==null){
					schooltv.setText("未填写");
				}else{
					schooltv.setText(school);
				}
				schoolprofessional = userobject.getString("major");
				if("".equals(schoolprofessional)||"null".equals(schoolprofessional)||schoolprofessional==null){
					schoolprofessionaltv.setText("未填写");
				}else{
					schoolprofessionaltv.setText(schoolprofessional);
				}
				// The dyna object supplies the picture url, the content text and c_time; c_time is
				// shown as received, without the missing-value check.
				JSONObject dynaobject = object.getJSONObject("dyna");
				String dynamicpic = dynaobject.getString("url");
				if(!"".equals(dynamicpic)&&!"null".equals(dynamicpic)&&dynamicpic!=null){
					BridgeApplication.imageLoader.displayImage(dynamicpic, dynamiciv, dynamicOptions,new AnimateFirstDisplayListeners());
				}else{
					dynamiciv.setBackgroundResource(R.drawable.dynamic_default_bg);
				}
				String title = dynaobject.getString("content");
				if("".equals(title)||"null".equals(title)||title==null){
					dynamictitletv.setText("动态内容未填写");
				}else{
					dynamictitletv.setText(title);
				}
				dynamictimetv.setText(dynaobject.getString("c_time"));
				// Each article entry maps id to id, pt_id to ids, and title and c_time to title
				// and time.
				JSONArray articlearray = object.getJSONArray("article");
				for(int i = 0;i<articlearray.length();i++){
					JSONObject ob = (JSONObject) articlearray.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					postlistlist.add(f);
				}
				// Each store entry keeps its own id as delid for deletion, and maps aid to id,
				// pointer to types, atype to type and typeid to ids, which the item click listener
				// uses to pick a screen.
				JSONArray lovearray = object.getJSONArray("store");
				for(int i = 0;i<lovearray.length();i++){
					JSONObject obs = (JSONObject) lovearray.opt(i);
					Forum f = new Forum();
					f.setDelid(obs.getString("id"));
					f.setId(obs.getString("aid"));
					f.setTypes(obs.getString("pointer"));
					f.setTitle(obs.getString("title"));
					f.setType(obs.getString("atype"));
					f.setIds(obs.getString("typeid"));
					postlovelist.add(f);
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged; error keeps the value it had, so entries added
			// before the failure are still rendered below.
			e.printStackTrace();
		}
		// The post list area has three outcomes: rows (possibly collapsed), the no-posts text, or
		// the server error text.
		if(!error){
			if(postlistlist.size()>0){
				postlistlistview.setVisibility(View.VISIBLE);
				postlistnotv.setVisibility(View.GONE);
				// For example, 7 posts show the first four with the footer set to expand, while 5
				// posts show all five with no footer.
				if(postlistlist.size()>5){
					postlistmorelayout.setVisibility(View.VISIBLE);
					for(int i = 0;i<4;i++){
						postlistdefaultlist.add(postlistlist.get(i));
					}
					postlistadapter = new PostListAdapter(MineSpaceActivity.this, postlistdefaultlist);
					postlistlistview.setAdapter(postlistadapter);
					postlistmoretv.setText("展开更多");
					postlistmore = false;
				}else{
					postlistadapter = new PostListAdapter(MineSpaceActivity.this, postlistlist);
					postlistlistview.setAdapter(postlistadapter);
					postlistmorelayout.setVisibility(View.GONE);
				}
			}else{
				postlistnotv.setVisibility(View.VISIBLE);
				postlistnotv.setText("博文日志暂无");
				postlistlistview.setVisibility(View.GONE);
				postlistmorelayout.setVisibility(View.GONE);
			}
		}else{
			postlistnotv.setVisibility(View.VISIBLE);
			postlistnotv.setText(StringUtils.getErrorString());
			postlistlistview.setVisibility(View.GONE);
			postlistmorelayout.setVisibility(View.GONE);
		}
		// The favorites area uses the same three outcomes and the same more-than-five rule as the
		// post list.
		if(!error){
			if(postlovelist.size()>0){
				postlovelistview.setVisibility(View.VISIBLE);
				postlovenotv.setVisibility(View.GONE);
				if(postlovelist.size()>5){
					postlovemorelayout.setVisibility(View.VISIBLE);
					for(int i = 0;i<4;i++){
						postlovedefaultlist.add(postlovelist.get(i));
					}
					postloveadapter = new PostLoveAdapter(MineSpaceActivity.this, postlovedefaultlist);
					postlovelistview.setAdapter(postloveadapter);
					postlovemoretv.setText("展开更多");
					postlovemore = false;
				}else{
					postloveadapter = new PostLoveAdapter(MineSpaceActivity.this, postlovelist);
					postlovelistview.setAdapter(postloveadapter);
					postlovemorelayout.setVisibility(View.GONE);
				}
			}else{
				postlovenotv.setVisibility(View.VISIBLE);
				postlovenotv.setText("博文收藏暂无");
				postlovelistview.setVisibility(View.GONE);
				postlovemorelayout.setVisibility(View.GONE);
			}
		}else{
			postlovenotv.setVisibility(View.VISIBLE);
			postlovenotv.setText(StringUtils.getErrorString());
			postlovelistview.setVisibility(View.GONE);
			postlovemorelayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 删除博文收藏
	 */
	private void requestDelJsonObject(final String sid){
		// Deletion runs the same way as loading: the key is read, the request is sent with uid and
		// the joined sid, and the outcome is settled in onFinished.
		new Thread(){
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String url = Bridge_URL.BASE_URL+"NewVerUspace/storeDel.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("sid", sid);
				// Reset so that a failure in an earlier delete does not suppress this result.
				hasError2 = false;
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}
					@Override
					public void onSuccess(String result) {
						lresult2 = result;
						
					}
					@Override
					public void onFinished() {
						// On a network failure only a toast is shown; the selection and delete
						// mode stay as they were.
						if(!hasError2&&lresult2!=null){
							//对服务器返回的数据进行解析
							parseDelJson(lresult2);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	/**
	 * 解析删除博文
	 * @param result
	 */
	private void parseDelJson(String result){
		try {
			JSONObject object = new JSONObject(result);
			boolean error = object.getBoolean("error");
			// The main text is shown as a toast whether or not the server reports an error.
			String msg = object.getString("main");
			if(!error){
				// After a successful delete, the count, delete mode and expanded flag are reset,
				// then the whole page reloads so both lists reflect the server.
				num = 0;
				postlovedeltv.setVisibility(View.GONE);
				postlovedel = false;
				postloveadapter.notifyDataSetChanged();
				postlovemore  = false;
				requestJsonObject();
			}
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean code = false;
		// Back closes the page with the same exit animation as the back icon and reports the key
		// as not consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}else{
			code = super.onKeyDown(keyCode, event);
		}
		return code;
	}
	/**
	 * 基本资料修改成功后重新加载
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Both conditions must hold: the editor reported a successful save and this window has
		// focus again; the flag is cleared so the reload happens once.
		if(MineSpaceBasicInformationActivity.issuccess&hasFocus){
			requestJsonObject();
			MineSpaceBasicInformationActivity.issuccess = false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static flag is cleared so a later instance of this page does not reload because of a
		// save made during this one.
		MineSpaceBasicInformationActivity.issuccess = false;
		if(handler!=null){
			// Dropping pending count messages keeps the handler from updating the label after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}
	/**
	 * Binds post rows from whichever list it was given, either the full list or the first-four
	 * list; switching lists means installing a new adapter.
	 */
	public class PostListAdapter extends BaseAdapter{
		private Context context;
		private List<Forum> list;
		public PostListAdapter(Context context,List<Forum> list){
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
			// The position doubles as the id; the click listeners index the backing lists directly
			// and do not use it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PostListViewHolder vh;
			// A recycled row already carries its holder in its tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.postlist_listviewitem, null);
				vh = new PostListViewHolder();
				vh.titletv = (TextView) convertView.findViewById(R.id.postlist_listviewitem_titletv);
				vh.timetv = (TextView) convertView.findViewById(R.id.postlist_listviewitem_timetv);
				convertView.setTag(vh);
			}else{
				vh = (PostListViewHolder) convertView.getTag();
			}
			vh.titletv.setText(list.get(position).getTitle());
			vh.timetv.setText(list.get(position).getTime());
			return convertView;
		}
		
	}
	public static class PostListViewHolder{
		private TextView timetv;
		private TextView titletv;
	}
	/**
	 * Favorites rows add a checkbox whose visibility follows postlovedel at bind time and whose
	 * changes update dellist.
	 */
	public class PostLoveAdapter extends BaseAdapter{
		private Context context;
		private List<Forum> list;
		public PostLoveAdapter(Context context,List<Forum> list){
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
			PostLoveViewHolder vh;
			if(convertView==null){
				convertView = View.inflate(context, R.layout.postlove_listviewitem, null);
				vh = new PostLoveViewHolder();
				vh.cb = (CheckBox) convertView.findViewById(R.id.postlove_listviewitem_cb);
				vh.titletv = (TextView) convertView.findViewById(R.id.postlove_listviewitem_titletv);
				vh.typetv = (TextView) convertView.findViewById(R.id.postlove_listviewitem_typetv);
				convertView.setTag(vh);
			}else{
				vh = (PostLoveViewHolder) convertView.getTag();
			}
			vh.titletv.setText(list.get(position).getTitle());
			vh.typetv.setText(list.get(position).getType());
			final int pp = position;
			// The checkbox is hidden outside delete mode; onClick installs a new adapter whenever
			// the mode changes, so all rows are bound again.
			if(postlovedel){
				vh.cb.setVisibility(View.VISIBLE);
			}else{
				vh.cb.setVisibility(View.GONE);
			}
			// A new listener replaces the previous one on each bind, so a recycled row always
			// reports the entry at its current position; the store record id is collected, not the
			// article id.
			vh.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						dellist.add(list.get(pp).getDelid());
					}else{
						dellist.remove(list.get(pp).getDelid());
					}
					// The count goes through the handler instead of setting the label directly;
					// the handler's label update depends on what being 123.
					Message message = Message.obtain();
					message.what = 123;
					message.obj = dellist.size();
					handler.sendMessage(message);
				}
			});
			return convertView;
		}
		
	}
	public static class PostLoveViewHolder{
		private CheckBox cb;
		private TextView titletv;
		private TextView typetv;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Fades an image in on its first successful load and sets a default avatar background when
	 * loading fails.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every instance shares one record of URLs already shown and
		 * the fade happens once per URL for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms; later loads of the same URL appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imgView = (ImageView) view;
			imgView.setBackgroundResource(R.drawable.videos_defaulthost); // 加载失败显示的默认图片
		}
	}
	/**
	 * Same fade-once behavior as the avatar listener with its own record of URLs, but a failure
	 * falls back to the default dynamic background.
	 */
	private static class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imgView = (ImageView) view;
			imgView.setBackgroundResource(R.drawable.dynamic_default_bg); // 加载失败显示的默认图片
		}
	}
}
