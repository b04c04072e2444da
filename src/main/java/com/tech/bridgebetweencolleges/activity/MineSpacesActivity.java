/*
 * Shows another member's space page for the uid passed in the Intent: it fetches that member's
 * profile summary, latest dynamic and article list from the server, and lets the viewer follow
 * them. initView binds the views, sets up image options and starts requestJsonObject. Its network
 * callback hands the response body to parseJson, which fills the views and builds the article
 * adapter. Articles are kept as a full list and a four-item preview, and the footer toggle swaps
 * the adapter between the two. Following runs through requestAddFocusObject and then
 * parseAddFocusJson, using the member_id that profile parsing stores.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineSpacesActivity extends Activity implements View.OnClickListener
{
	private TextView textview;
	private TextView nametv;
	private TextView signaturetv;
	private TextView fanstv;
	private TextView focustv;
	private TextView agetv;
	private TextView signaturestv;
	private TextView professionaltv;
	private TextView schooltv;
	private TextView schoolprofessionaltv;
	private TextView dynamictitletv;
	private TextView dynamictimetv;
	private TextView postlistnotv;
	private TextView errortv;
	
	private ImageView backiv;
	private ImageView dynamiciv;
	private CircleImageView hostiv;
	
	private RelativeLayout errorlayout;
	private RelativeLayout dynamiclayout;
	private RelativeLayout lovelayout;
	private RelativeLayout friendlayout;
	private RelativeLayout addfriendlayout;
	
	private DisplayImageOptions options;
	private DisplayImageOptions optionss;
	private ScrollView sv;
	/**
	 * Key from BridgeApplication.getKey(), sent as the "pay" query parameter of the profile
	 * request.
	 */
	private String pay;
	/**
	 * Text shown in errortv when parsing fails; it starts as the generic error string and
	 * parseJson replaces it with the server's "main" message when the response's error flag is
	 * true.
	 */
	private String result = StringUtils.getErrorString();
	private String uid;
	private ToastUtils toast;
	private ImageView basiceditorivs;
	private ImageView basiceditorivss;
	private ImageView basiceditorivsss;
	private TextView postlistmoretv;
	private RelativeLayout postlistmorelayout;
	/**
	 * Server-side id of the viewed member, taken from the profile response and used as the follow
	 * target; it stays null until parseJson reaches it.
	 */
	private String member_id;
	private String schoolprofessional;
	private String school;
	private String professional;
	
	private ListViewForScrollView postlistlistview;
	/**
	 * Every parsed article, in server order; the preview list below holds only its first four
	 * entries when there are more than five.
	 */
	private List<Forum> postlistlist;
	private List<Forum> postlistdefaultlist;
	private PostListAdapter postlistadapter;
	/**
	 * True while the full article list is in the adapter, or when the list is short enough that no
	 * toggle is offered; the footer click flips it.
	 */
	private boolean postlistmore = false;
	private String age;
	private String signatures;
	private String fans;
	private String focus;
	/**
	 * Outcome slots written by the xUtils callbacks of the two requests and read back in their
	 * onFinished handlers.
	 */
	private boolean hasError1 = false;;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	/**
	 * Follow flag from the profile; "1" means the viewer already follows this member.
	 */
	private String isf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_minespace);
		
		initView();
	}
	
	public void initView()
	{
		// Identifies the member whose space is shown; it goes to surface.json and is passed on to
		// the dynamics list screen.
		uid = getIntent().getStringExtra("uid");
		
			basiceditorivs = (ImageView) findViewById(R.id.activity_minespace_basiceditoriv);
			basiceditorivss = (ImageView) findViewById(R.id.activity_minespace_postlist_basiceditoriv);
			basiceditorivsss = (ImageView) findViewById(R.id.activity_minespace_postlove_basiceditoriv);
			
			lovelayout = (RelativeLayout) findViewById(R.id.activity_minespace_postlovelayout);
			friendlayout = (RelativeLayout) findViewById(R.id.activity_minespace_hostrightlayout);
			addfriendlayout = (RelativeLayout) findViewById(R.id.activity_minespace_hostrightlayoutss);
			textview = (TextView) findViewById(R.id.activity_minespace_managementtvss);
			
			addfriendlayout.setOnClickListener(this);
			
			// Hides the editing icons and own-space layouts, leaving only the follow control,
			// since this page shows someone else's space.
			basiceditorivs.setVisibility(View.GONE);
			basiceditorivss.setVisibility(View.GONE);
			basiceditorivsss.setVisibility(View.GONE);
			lovelayout.setVisibility(View.GONE);
			friendlayout.setVisibility(View.GONE);
			addfriendlayout.setVisibility(View.VISIBLE);
		
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);  
		BridgeApplication.imageLoader.init(configuration); 
		// Avatar options: a loading stub while fetching, the default host image for an empty URI
		// or a failure, and RGB_565 decoding, which uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_avatar_loading)  
		.showImageForEmptyUri(R.drawable.videos_defaulthost)  
		.showImageOnFail(R.drawable.videos_defaulthost)    
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build();
		
		ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(this);  
		BridgeApplication.imageLoader.init(configurationss); 
		// Options for the latest-dynamic picture; unlike the avatar there is no stub, only the
		// default dynamic background for empty or failed loads.
		optionss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.dynamic_default_bg)  
		.showImageOnFail(R.drawable.dynamic_default_bg)    
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build();
		
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_minespace_backiv);
		backiv.setOnClickListener(this);
		
		errorlayout = (RelativeLayout) findViewById(R.id.activity_minespace_errorlayout);
		errortv = (TextView) findViewById(R.id.activity_minespace_errortv);
		
		sv = (ScrollView) findViewById(R.id.activity_minespace_scrollview);
		sv.smoothScrollTo(0, 0);
		
		hostiv = (CircleImageView) findViewById(R.id.activity_minespace_hostiv);
		nametv = (TextView) findViewById(R.id.activity_minespace_hosttv);
		signaturetv = (TextView) findViewById(R.id.activity_minespace_hosttitletv);
		fanstv = (TextView) findViewById(R.id.activity_minespace_fanstv);
		focustv = (TextView) findViewById(R.id.activity_minespace_focustv);
		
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
		
		postlistlistview = (ListViewForScrollView) findViewById(R.id.activity_minespace_postlistlistview);
		postlistlist = new ArrayList<Forum>();
		postlistdefaultlist = new ArrayList<Forum>();
		postlistnotv = (TextView) findViewById(R.id.activity_minespace_postlistnodatetv);
		
		LayoutInflater lif = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		// The footer is inflated against the list for its layout params but not attached, because
		// addFooterView attaches it; its "more" text is the expand/collapse toggle.
		View bottomView = lif.inflate(R.layout.minespace_listview_bottom, postlistlistview, false);
		postlistlistview.addFooterView(bottomView);
		postlistmorelayout = (RelativeLayout) bottomView.findViewById(R.id.minespace_listview_bottom_layout);
		postlistmoretv = (TextView) bottomView.findViewById(R.id.minespace_listview_bottom_moretv);
		postlistmoretv.setOnClickListener(this);
		
		// Starts loading the page; the scroll view stays hidden behind the loading text until
		// parseJson runs.
		requestJsonObject();
		
		postlistlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The footer row's position equals the adapter count, so this check keeps footer
				// taps from opening a post. Indexing postlistlist works for the preview too,
				// because the preview holds the first four entries of that list in the same order.
				if(postlistadapter == null || position >= postlistadapter.getCount())
				{
					return;
				}
				Intent intent = new Intent(MineSpacesActivity.this,CommunicationSquareDetailsActivity.class);
				intent.putExtra("tid", postlistlist.get(position).getIds());
				intent.putExtra("rid", postlistlist.get(position).getId());
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Back arrow: closes the page with the same exit animation the hardware back key uses
			// in onKeyDown.
			case R.id.activity_minespace_backiv:
				finish();
				overridePendingTransition(0,R.anim.activity_right_open);
				break;
				
			case R.id.activity_minespace_hostrightlayoutss:
				//已登录则关注该用户，否则跳转登录页
				if(BridgeApplication.isLoginState())
				{
					requestAddFocusObject(member_id);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				break;
				
			// Opens the full dynamics list for the same uid.
			case R.id.activity_minespace_dynamiclayout:
				Intent intentss = new Intent(this, MineSpaceBasicDynamicListsActivity.class);
				intentss.putExtra("uid", uid);
				startActivity(intentss);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				break;
				
			// Expand/collapse toggle: with postlistmore false it shows all articles and the
			// collapse label; otherwise it goes back to the four-item preview and the expand
			// label. Each tap builds a new adapter over the chosen list.
			case R.id.minespace_listview_bottom_moretv:
				if(!postlistmore)
				{
					postlistmoretv.setText("收起更多");
					postlistmore = true;
					postlistadapter = new PostListAdapter(this, postlistlist);
					postlistlistview.setAdapter(postlistadapter);
				}
				else
				{
					postlistmoretv.setText("展开更多");
					postlistmore = false;
					postlistadapter = new PostListAdapter(this, postlistdefaultlist);
					postlistlistview.setAdapter(postlistadapter);
				}
				break;
			default:
				break;
		}
	}
	
	private void requestJsonObject()
	{
		// Loading state: hides the page content and shows the loading text in the error area until
		// the request finishes.
		sv.setVisibility(View.GONE);
		errorlayout.setVisibility(View.VISIBLE);
		errortv.setVisibility(View.VISIBLE);
		errortv.setText("数据加载中...");
		
		// The thread only builds and submits the request; x.http().get delivers its result through
		// the callback below.
		new Thread()
		{
			public void run()
			{
				pay = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/surface.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("pay", pay);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// onFinished follows success, error or cancellation; after a cancellation
						// neither flag nor body is set, so the null check shows the failure text.
						if(hasError1 || lresult1 == null) {
							sv.setVisibility(View.GONE);
							errorlayout.setVisibility(View.VISIBLE);
							errortv.setVisibility(View.VISIBLE);
							errortv.setText(StringUtils.getFailureString());
						}
						else {
							parseJson(lresult1);
						}
							
					}
				});
				
			};
		}.start();
	}

	/**
	 * Parses the surface.json body. If "error" is false, it fills the profile, the latest dynamic
	 * and the article lists. If "error" is true, it stores the server message in result. Any
	 * JSONException, such as a missing key, also counts as an error. The final block picks the
	 * page or the error view from that flag.
	 */
	private void parseJson(String content)
	{
		sv.setVisibility(View.VISIBLE);
		errorlayout.setVisibility(View.GONE);
		errortv.setVisibility(View.GONE);
		
		boolean error = false;
		
		// Empties both lists before refilling, so a repeated parse starts fresh rather than
		// appending to old entries.
		postlistlist.removeAll(postlistlist);
		postlistdefaultlist.removeAll(postlistdefaultlist);
		
		try
		{
			JSONObject object = new JSONObject(content);
			
			// getBoolean throws if "error" is missing or not a boolean, which leads to the catch
			// and the error view.
			error = object.getBoolean("error");
			
			if(!error)
			{
				JSONObject userobject = object.getJSONObject("user");
				//用户名
				String name = userobject.getString("nick_name");
				// Android's org.json getString returns the text "null" for a JSON null, so every
				// field is checked for empty and "null" before use; failing fields show the "not
				// filled in" label.
				if(name!= null && !"".equals(name) && !"null".equals(name))
				{
					nametv.setText(name);
				}
				else
				{
					nametv.setText("未填写");
				}
				//用户头像
				String path = userobject.getString("avatar");
				if(path!= null && !"".equals(path) && !"null".equals(path))
				{
					BridgeApplication.imageLoader.displayImage(path,hostiv, options, new AnimateFirstDisplayListener()); 
				}
				else
				{
					hostiv.setImageResource(R.drawable.videos_defaulthost);
				}
				//用户签名
				signatures = userobject.getString("signature");
				if(!("".equals(signatures)) && !("null".equals(signatures)) && signatures!= null)
				{
					signaturetv.setText(signatures);
					signaturestv.setText(signatures);
				}
				else
				{
					signaturetv.setText("未填写");
					signaturestv.setText("未填写");
				}
				//用户被关注度
				fans = userobject.getString("fri");
				if(!("".equals(fans)) && !("null".equals(fans)) && fans!= null)
				{
					fanstv.setText("粉丝" + "   " + StringUtils.changeNumber(fans));
				}
				else
				{
					fanstv.setText("粉丝" + "   0");
				}
				//用户关注度
				focus = userobject.getString("att");
				if(!("".equals(focus)) && !("null".equals(focus)) && focus!= null)
				{
					focustv.setText("关注" + "   " + StringUtils.changeNumber(focus));
				}
				else
				{
					focustv.setText("关注" + "   0");
				}
				
				member_id = userobject.getString("member_id");
				
				isf = userobject.getString("isf");
				// Only the exact string "1" sets the followed label; any other value shows the
				// follow prompt.
				if("1".equals(isf))
				{
					textview.setText("已关注");
				}
				else
				{
					textview.setText("关注他/她");
				}
				
				//年龄
				age = userobject.getString("birth");
				if(!("".equals(age)) && !("null".equals(age)) && age!= null)
				{
					agetv.setText(age);
				}
				else
				{
					agetv.setText("未填写");
				}
				
				//职业
				professional = userobject.getString("job");
				if(!("".equals(professional)) && !("null".equals(professional)) && professional!= null)
				{
					professionaltv.setText(professional);
				}
				else
				{
					professionaltv.setText("未填写");
				}
				
				//学校
				school = userobject.getString("graduate");
				if(!("".equals(school)) && !("null".equals(school)) && school!= null)
				{
					schooltv.setText(school);
				}
				else
				{
					schooltv.setText("未填写");
				}
				
				//专业
				schoolprofessional = userobject.getString("major");
				if(!("".equals(schoolprofessional)) && !("null".equals(schoolprofessional)) && schoolprofessional!= null)
				{
					schoolprofessionaltv.setText(schoolprofessional);
				}
				else
				{
					schoolprofessionaltv.setText("未填写");
				}
						
				// The "dyna" object is required, since getJSONObject throws when it is absent and
				// the whole page then shows the error text.
				JSONObject dynaobject = object.getJSONObject("dyna");
				String dynamicpic = dynaobject.getString("url");
				if(!("".equals(dynamicpic)) && !("null".equals(dynamicpic)) && dynamicpic!= null)
				{
					BridgeApplication.imageLoader.displayImage(dynamicpic,dynamiciv, optionss, new AnimateFirstDisplayListeners()); 
				}
				else
				{
					// The fallback is set as the view's background, not its image source, as
					// AnimateFirstDisplayListeners also does on a load failure.
					dynamiciv.setBackgroundResource(R.drawable.dynamic_default_bg);
				}
				String title = dynaobject.getString("content");
				if(!("".equals(title)) && !("null".equals(title)) && title!= null)
				{
					dynamictitletv.setText(title);
				}
				else
				{
					dynamictitletv.setText("动态内容未填写");
				}
				// The time string is shown as received, with no empty or "null" fallback.
				dynamictimetv.setText(dynaobject.getString("c_time"));
				
				JSONArray articlearray = object.getJSONArray("article");
				for(int i = 0;i < articlearray.length();i++)
				{
					// Each entry must be a JSON object with all four keys; a missing key ends
					// parsing and the error text is shown instead of the page.
					JSONObject ob = (JSONObject) articlearray.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setIds(ob.getString("pt_id"));
					f.setTitle(ob.getString("title"));
					f.setTime(ob.getString("c_time"));
					postlistlist.add(f);
				}
			}
			else
			{
				// Server-reported failure: its "main" message becomes the error text.
				result = object.getString("main");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// On a parse failure, result keeps whatever it held before, which is the generic error
			// string unless an earlier response replaced it. Views already filled before the
			// failure keep their new values but stay hidden.
			error = true;
		}
		
		if(!error)
		{
			sv.setVisibility(View.VISIBLE);
			errorlayout.setVisibility(View.GONE);
			errortv.setVisibility(View.GONE);
			// Example: 7 articles means more than 5, so the preview gets entries 0 to 3, the
			// footer appears and the label reads expand. Exactly 5 articles shows all 5 with no
			// footer. So 6 articles shows 4 at first, but 5 shows 5.
			if(postlistlist.size()> 0)
			{
				postlistlistview.setVisibility(View.VISIBLE);
				postlistnotv.setVisibility(View.GONE);	
				//超过5条时先只显示前4条，可展开查看全部
				if(postlistlist.size()>5)
				{
					postlistmorelayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < 4; i++) 
					{
						postlistdefaultlist.add(postlistlist.get(i));
					}
					
					postlistadapter = new PostListAdapter(this, postlistdefaultlist);
					postlistlistview.setAdapter(postlistadapter);
					postlistmoretv.setText("展开更多");
					postlistmore = false;
				}
				else
				{				
					postlistadapter = new PostListAdapter(this, postlistlist);
					postlistlistview.setAdapter(postlistadapter);
					
					postlistmorelayout.setVisibility(View.GONE);
					// No toggle is needed, so the full list already counts as expanded.
					postlistmore = true;
				}
			}
			else
			{
				// No articles: the list is hidden and the "no blog posts yet" text is shown.
				postlistnotv.setVisibility(View.VISIBLE);
				postlistlistview.setVisibility(View.GONE);
				postlistnotv.setText("博文日志暂无");
			}
		}
		else
		{
			sv.setVisibility(View.GONE);
			errorlayout.setVisibility(View.VISIBLE);
			errortv.setVisibility(View.VISIBLE);
			errortv.setText(result);
		}
	}
	
	/**
	 * Fades an avatar in over 500 ms the first time each URI finishes loading; later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		/**
		 * Static, so the record of seen URIs is shared by every listener instance for as long as
		 * the process lives; the synchronized wrapper guards the add and contains calls.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
		@Override  
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
			if (loadedImage != null)   
			{  
				ImageView imageView = (ImageView) view;  
				boolean firstDisplay = !displayedImages.contains(imageUri);  
				if (firstDisplay)   
				{  
					FadeInBitmapDisplayer.animate(imageView, 500);  
					displayedImages.add(imageUri);  
				}  
			}  
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
		{
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			// On failure the default avatar is set as the background, under whatever image the
			// loader itself applied.
			imageView.setBackgroundResource(R.drawable.videos_defaulthost);
		}
	} 

	/**
	 * Same first-load fade as the avatar listener, with its own record of seen URIs and the
	 * dynamic default background on failure.
	 */
	private static class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {  
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
		@Override  
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
			if (loadedImage != null)   
			{  
				ImageView imageView = (ImageView) view;  
				boolean firstDisplay = !displayedImages.contains(imageUri);  
				if (firstDisplay)   
				{  
					FadeInBitmapDisplayer.animate(imageView, 500);  
					displayedImages.add(imageUri);  
				}  
			}  
		}  

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
		{
			super.onLoadingFailed(imageUri, view, failReason);
			ImageView imageView = (ImageView) view;
			imageView.setBackgroundResource(R.drawable.dynamic_default_bg);
		}
	}
	
	/**
	 * Sends a follow request for fid through dealRel.json with deal=add. The result appears as a
	 * toast, and the follow label changes only when the server reply parses.
	 */
	private void requestAddFocusObject(final String fid)
	{
		// Cleared on each tap so an earlier failure does not mark this request as failed.
		hasError2 = false;
		new Thread()
		{
			public void run()
			{
				// the viewer's key; the uid field keeps the viewed member for the dynamics
				String uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/dealRel.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("deal", "add");
				params.addQueryStringParameter("fid", fid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Network failure or no body: only a toast appears and the follow label
						// stays unchanged.
						if(hasError2 || lresult2 == null) {
							toast.showToast(StringUtils.getFailureString());
						}
						else {
							parseAddFocusJson(lresult2);
						}
					}
				});
			};
		}.start();
	}
	
	/**
	 * Both branches toast the server's "main" message. Success sets the followed label; a
	 * server-side error puts back the follow prompt. If the body is missing "error" or "main", the
	 * exception is only logged and the label stays as it was.
	 */
	private void parseAddFocusJson(String content)
	{
		try
		{
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			
			if(!error)
			{
				toast.showToast(msg);
				textview.setText("已关注");
			}
			else
			{
				toast.showToast(msg);
				textview.setText("关注他/她");
				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Caches a row's two text views in the row's tag so recycled rows skip findViewById.
	 */
	public static class PostListViewHolder
	{
		private TextView titletv;
		private TextView timetv;
	}
	
	/**
	 * Adapter over whichever Forum list it is given, held by reference; the activity builds a new
	 * one whenever it switches between the full and preview lists.
	 */
	public class PostListAdapter extends BaseAdapter
	{
		private Context context;
		private List<Forum> list;
		
		public PostListAdapter(Context context,List<Forum> list)
		{
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PostListViewHolder vh = null;
			
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if(convertView == null)
			{			
				convertView = View.inflate(context, R.layout.postlist_listviewitem, null);
				vh = new PostListViewHolder();
				vh.titletv = (TextView) convertView.findViewById(R.id.postlist_listviewitem_titletv);
				vh.timetv = (TextView) convertView.findViewById(R.id.postlist_listviewitem_timetv);
	
				convertView.setTag(vh);
			}
			else
			{
				vh = (PostListViewHolder) convertView.getTag();
			}
			
			vh.titletv.setText(list.get(position).getTitle());

			vh.timetv.setText(list.get(position).getTime());

			return convertView;
		}
	}
	
	/**
	 * The back key closes the page with the back arrow's exit animation and returns false; every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean z = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
		}
		else
		{
			z = super.onKeyDown(keyCode, event);
		}
		
		return z;
	}

	@Override  
	protected void onResume() {  
		super.onResume();  
		// Umeng analytics page tracking; onResume and onPause are paired so each visit is recorded
		// as one session.
		MobclickAgent.onResume(this);  
	}  

	@Override  
	protected void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this);  
	}
}
