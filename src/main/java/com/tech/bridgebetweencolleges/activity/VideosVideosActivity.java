/*
 * Plays a course's videos in an embedded WebView and shows that course's comment thread beside a
 * chapter list. initView reads the course id and a cover image path from the launching Intent,
 * wires up the views, and requests the chapter list. The chapter and video JSON is parsed into a
 * chapter list plus per-chapter video lists that feed VideoExpandAdapter. Choosing a video,
 * through the play button or a child row, calls requestVideoUrl, and the parsed URL reaches the
 * WebView through a handler message. A tab bar switches to the comment panel, which loads comments
 * into the inner CommentAdapter; a successful post reloads that list.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.VideoExpandAdapter;
import com.tech.bridgebetweencolleges.domain.Comment;
import com.tech.bridgebetweencolleges.domain.Section;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;
import com.tech.bridgebetweencolleges.mywidget.ReplyDialog;
import com.tech.bridgebetweencolleges.mywidget.ReportDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.FullscreenableChromeClient;
import com.tech.bridgebetweencolleges.util.NetHelperUtils;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 视频视频播放的Activity,加入评论
 */
public class VideosVideosActivity extends Activity implements ExpandableListView.OnChildClickListener, View.OnClickListener {
	/**
	 * Course id taken from the Intent extra "albumId"; it is sent as the cid parameter in the
	 * chapter, comment and publish requests and is handed to the report and reply dialogs.
	 */
	private String albumId;
	/**
	 * Cover image URL from the Intent; an empty value, null or the literal text "null" makes
	 * initView show a built-in drawable instead.
	 */
	private String path;
	private TextView videotv, commenttv;
	private RelativeLayout commentlayout, videolayout;
	private ImageView videoiv, commentiv;
	private RelativeLayout commentdetailslayout, videodetailslayout;
	private ExpandableListView videolistview;
	private RelativeLayout toplayout;
	private EditText topcommentet, commentet;
	private TextView toppublishcommenttv, publishcommenttv;
	private CustomListView commentlistview;
	/**
	 * Chapters in server order; index i here and index i of mData describe the same chapter, which
	 * is the pairing VideoExpandAdapter receives.
	 */
	private List<Section> fatherlist;
	/**
	 * Maps a chapter id to its videos; parseCourseObject replaces it on every parse and then reads
	 * it in chapter order to build mData.
	 */
	private HashMap<String, List<Section>> fathermap;
	private List<Section> sonlist;
	private List<List<Section>> mData;
	private VideoExpandAdapter videoadapter;
	private TextView nodatetv, commentnodatetv;
	private WebView playwv;

	private ImageView playbg, playiv;
	private TextView playno_video;
	private ProgressBar playpb;
	/**
	 * Last URL delivered through the handler, kept even when it turned out to be blank.
	 */
	private String playurl;
	private RelativeLayout playloading;
	private ToastUtils toast;

	private ImageView startiv;
	private AnimationDrawable start_ad;
	/**
	 * Keeps every navigation inside the player by loading the requested URL itself and returning
	 * true, and hides the loading spinner once any page finishes.
	 */
	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			playpb.setVisibility(View.GONE);
		}
	};
	/**
	 * Static flag read in onWindowFocusChanged: when it is true and the window regains focus,
	 * comments are reloaded once and the flag is cleared; onDestroy also clears it.
	 */
	public static boolean replydialogs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videosvideos);
		// Must follow setContentView, because initView looks up views from that layout.
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "ShowToast" })
	private void initView() {
		Intent intent = getIntent();
		albumId = intent.getStringExtra("albumId");
		path = intent.getStringExtra("path");
		toast = new ToastUtils(this);
		// Bottom bar that onConfigurationChanged hides in landscape and shows in portrait.
		bottomlayout = (RelativeLayout) findViewById(R.id.activity_videosvideos_bottomlayout);
		nodatetv = (TextView) findViewById(R.id.activity_videosvideos_nodatetv);
		startiv = (ImageView) findViewById(R.id.activity_videosvideos_startiv);
		// The layout must give this ImageView an AnimationDrawable, or this cast throws
		// ClassCastException; it is the spinner shown while chapters load.
		start_ad = (AnimationDrawable) startiv.getDrawable();
		videolayout = (RelativeLayout) findViewById(R.id.activity_videosvideos_videolayout);
		videolayout.setOnClickListener(this);
		commentlayout = (RelativeLayout) findViewById(R.id.activity_videosvideos_commentlayout);
		commentlayout.setOnClickListener(this);
		videodetailslayout = (RelativeLayout) findViewById(R.id.activity_videosvideos_videodetailslayout);
		commentdetailslayout = (RelativeLayout) findViewById(R.id.activity_videosvideos_commentdetailslayout);
		videotv = (TextView) findViewById(R.id.activity_videosvideos_videotv);
		commenttv = (TextView) findViewById(R.id.activity_videosvideos_commenttv);
		videoiv = (ImageView) findViewById(R.id.activity_videosvideos_videoiv);
		videoiv.setBackgroundResource(R.drawable.course_play_line);
		commentiv = (ImageView) findViewById(R.id.activity_videosvideos_commentiv);
		videolistview = (ExpandableListView) findViewById(R.id.activity_videosvideos_videolistview);
		// The group gets focus only when none of its descendants take it, so focusable views
		// inside rows are reached first.
		videolistview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// A null indicator removes the default expand arrow drawn beside each chapter.
		videolistview.setGroupIndicator(null);
		videolistview.setOnChildClickListener(this);
		fatherlist = new ArrayList<Section>();
		fathermap = new HashMap<String, List<Section>>();
		sonlist = new ArrayList<Section>();
		mData = new ArrayList<List<Section>>();
		commentlistview = (CustomListView) findViewById(R.id.activity_videosvideos_commentlistview);
		// The shared loader is initialised with default settings before any displayImage call in
		// this class.
		ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(this);
		BridgeApplication.imageLoader.init(configurationss);
		// Avatar options: an empty URI or a failed load shows the default avatar drawable, and
		// RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.videos_defaulthost)
				.showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		adapter = new CommentAdapter(this);
		commentlistview.setAdapter(adapter);
		LayoutInflater lif = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list so its layout params resolve, but not attached, because
		// addHeaderView does the attaching; the header carries a second comment box above the
		// comments.
		View headerView = lif.inflate(R.layout.comment_header, commentlistview, false);
		commentlistview.addHeaderView(headerView);
		commentet = (EditText) headerView.findViewById(R.id.activity_videosvideos_commentdetailsetsssss);
		publishcommenttv = (TextView) headerView.findViewById(R.id.activity_videosvideos_commentdetailstvsssss);
		publishcommenttv.setOnClickListener(this);
		// Comment box outside the list; parseCommentObject shows it only when no comments are
		// listed, and otherwise the header box is used.
		toplayout = (RelativeLayout) findViewById(R.id.activity_videosvideos_commentdetailstoplayout);
		topcommentet = (EditText) findViewById(R.id.activity_videosvideos_commentdetailset);
		toppublishcommenttv = (TextView) findViewById(R.id.activity_videosvideos_commentdetailstv);
		toppublishcommenttv.setOnClickListener(this);
		commentnodatetv = (TextView) findViewById(R.id.activity_videosvideos_comment_nodatetv);
		playbg = (ImageView) findViewById(R.id.activity_videosvideos_playerbg);
		playiv = (ImageView) findViewById(R.id.activity_videosvideos_playerstatus);
		playiv.setOnClickListener(this);
		playpb = (ProgressBar) findViewById(R.id.activity_videosvideos_playerload);
		playloading = (RelativeLayout) findViewById(R.id.activity_videosvideos_playerloading);
		playno_video = (TextView) findViewById(R.id.activity_videosvideos_noplayervideo);
		playwv = (WebView) findViewById(R.id.activity_videosvideos_playerwv);
		// JavaScript, plugins and DOM storage are switched on for the player page, wide viewport
		// with overview mode fits the page to the view width, and zoom is supported with the
		// controls hidden.
		WebSettings settings = playwv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		settings.setDefaultTextEncodingName("UTF-8");
		// Chrome client set alongside viewClient; viewClient handles navigation and page-finished
		// events.
		FullscreenableChromeClient mFullscreenableChromeClient = new FullscreenableChromeClient(this);
		playwv.setWebViewClient(viewClient);
		playwv.setWebChromeClient(mFullscreenableChromeClient);
		// Each value from 0 to 4 selects its own toast describing the connection; any other value
		// shows nothing.
		int nettype = this.netType();
		if (nettype == 0) {
			Toast.makeText(this, "当前无网络连接", Toast.LENGTH_LONG).show();
		}
		if (nettype == 1) {
			Toast.makeText(this, "当前网络为wap网络连接\n横竖屏可切换视频", Toast.LENGTH_LONG).show();
		}
		if (nettype == 2) {
			Toast.makeText(this, "当前网络为2G网络\n横竖屏可切换视频", Toast.LENGTH_LONG).show();
		}
		if (nettype == 3) {
			Toast.makeText(this, "当前网络为3G或3G以上网络\n横竖屏可切换视频", Toast.LENGTH_LONG).show();
		}
		if (nettype == 4) {
			Toast.makeText(this, "当前网络为WIFI\n横竖屏可切换视频", Toast.LENGTH_LONG).show();
		}
		// Same blank check used throughout: an empty string, null or the text "null" all count as
		// missing.
		if (path != null && !"".equals(path) && !"null".equals(path)) {
			BridgeApplication.imageLoader.displayImage(path, playbg, optionbg, new AnimateFirstDisplayListenerBg());
		} else {
			playbg.setImageResource(R.drawable.videos_top);
		}
		// Started last, since its callback shows or hides views bound above.
		requserCourseObject();
	}

	/**
	 * Message code for a parsed play URL travelling from parseVideoUrl to the handler.
	 */
	public static final int playflage = 1111;
	@SuppressLint("HandlerLeak")
	private Handler handlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case playflage:
				playurl = (String) msg.obj;
				// A usable URL hides the loading overlay and loads the page; a blank one shows the
				// no-video icon, a no-video label and a toast instead.
				if (!"".equals(playurl) && playurl != null && !"null".equals(playurl)) {
					playloading.setVisibility(View.INVISIBLE);
					playwv.loadUrl(playurl);
				} else {
					playiv.setImageResource(R.drawable.ic_no_video);
					playno_video.setVisibility(View.VISIBLE);
					toast.showToast("视频播放路径为空");
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_videosvideos_playerstatus:
			// Finds the first chapter that has videos. For example, child counts [0, 3] give
			// defaultposition 1 and sonnum 3, so child 0 of chapter 1 plays. If no chapter has
			// videos, sonnum ends as the last chapter's count, which is 0.
			int sonnum = 0;
			if (fatherlist.size() > 0) {
				for (int i = 0; i < fatherlist.size(); i++) {
					sonnum = videoadapter.getChildrenCount(i);
					if (sonnum > 0) {
						defaultposition = i;
						break;
					}
				}
			}

			// Records the choice in the same fields onChildClick uses, expands that chapter and
			// redraws so the adapter can mark the playing row; tempvideoid is set before the
			// response arrives.
			if (sonnum > 0) {
				Section sec = videoadapter.getChild(defaultposition, 0);
				defaultvideoid = sec.getId();
				if (!"".equals(defaultvideoid) && !"null".equals(defaultvideoid) && defaultvideoid != null) {
					requestVideoUrl(defaultvideoid);
					videolistview.expandGroup(defaultposition);
					tempvideoid = defaultvideoid;
					f_positions = defaultposition;
					positions = 0;
					videoadapter.notifyDataSetChanged();
				} else {
					toast.showToast("请先选择视频章节");
				}
			} else {
				toast.showToast("抱歉，此课程无可看视频");
			}
			break;
		// Video tab: highlights its label and underline, greys out the comment tab and shows the
		// chapter panel.
		case R.id.activity_videosvideos_videolayout:
			videotv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_p));
			videoiv.setBackgroundResource(R.drawable.course_play_line);
			commenttv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_d));
			commentiv.setBackgroundColor(getResources().getColor(R.color.allcourse_listview_p));
			videodetailslayout.setVisibility(View.VISIBLE);
			videolistview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			commentdetailslayout.setVisibility(View.GONE);
			toast.showToast("切换到章节列表");
			break;
		// Comment tab: the comment list is fetched again from the server every time this tab is
		// chosen.
		case R.id.activity_videosvideos_commentlayout:
			commenttv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_p));
			commentiv.setBackgroundResource(R.drawable.course_play_line);
			videotv.setTextColor(getResources().getColor(R.color.VideosVideosActivity_d));
			videoiv.setBackgroundColor(getResources().getColor(R.color.allcourse_listview_p));
			commentdetailslayout.setVisibility(View.VISIBLE);
			videodetailslayout.setVisibility(View.GONE);
			requserCommentObject();
			toast.showToast("切换到评论列表");
			break;
		case R.id.activity_videosvideos_commentdetailstv:
			// Spaces are stripped by StringUtils and then newlines are removed, so input made only
			// of blanks counts as empty.
			topcomment = StringUtils.removeSpaceEditText(topcommentet.getText().toString());
			topcomment = topcomment.replace("\n", "");
			boolean hasText = true;
			if (!TextUtils.isEmpty(topcommentet.getText()) && topcomment.length() > 0) {
				hasText = true;
			} else {
				hasText = false;
			}
			if (hasText) {
				// Logged-in users post with repid "0", the value parseCommentObject treats as
				// carrying no quoted reply; others are sent to LoginActivity, which is named by
				// class string.
				if (BridgeApplication.isLoginState()) {
					requserPublishCommentObject("0", topcomment);
				} else {
					Intent intent = new Intent();
					intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			} else {
				toast.showToast("请先输入评论内容");
			}
			break;
		// Header comment box: the same check and posting flow as the top box, reading commentet
		// instead.
		case R.id.activity_videosvideos_commentdetailstvsssss:
			comment = StringUtils.removeSpaceEditText(commentet.getText().toString());
			comment = comment.replace("\n", "");
			if (!TextUtils.isEmpty(commentet.getText()) && comment.length() > 0) {
				hasText = true;
			} else {
				hasText = false;
			}
			if (hasText) {
				if (BridgeApplication.isLoginState()) {
					requserPublishCommentObject("0", comment);
				} else {
					Intent intent = new Intent();
					intent.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			} else {
				toast.showToast("请先输入评论内容");
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottomlayout.setVisibility(View.VISIBLE);
		} else {
			bottomlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the connection type code from NetHelperUtils; initView maps codes 0 to 4 to
	 * messages.
	 */
	public int netType() {
		int nettype = NetHelperUtils.getNetWorkType(this);
		return nettype;
	}

	/** 以下是对播放页面的初始化滴 **/
	private int defaultposition;
	/**
	 * tempvideoid holds the id of the video last chosen, which onChildClick compares against to
	 * skip a repeated tap.
	 */
	private String defaultvideoid, tempvideoid;
	private String key;
	/**
	 * Static group and child indices of the chosen video; -1 means nothing is chosen, and
	 * onDestroy resets them.
	 */
	public static int f_positions = -1;
	public static int positions = -1;

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the player and the WebView timers that onPause paused.
		playwv.onResume();
		playwv.resumeTimers();
		MobclickAgent.onResume(this);
	}

	/** 以下为获取播放地址的方法 **/
	public void requestVideoUrl(final String videoid) {
		new Thread() {
			@Override
			public void run() {
				// These flag and result fields are shared with any other pending video request, so
				// overlapping requests read the same slots.
				hasError1 = false;
				key = BridgeApplication.getKey();
				String urlss = new StringBuilder(String.valueOf(Bridge_URL.BASE_URL)).append("NewVerCourse/videoShow.json").toString();
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("vid", videoid);
				params.addQueryStringParameter("uid", key);
				params.addQueryStringParameter("type", "video");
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
						if (!hasError1 && lresult1 != null) {
							parseVideoUrl(lresult1);
							tempvideoid = videoid;
						} else {
							if (tempvideoid != null && tempvideoid.equals(videoid)) {
								tempvideoid = null;
							}
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Expects a JSON object whose "content" object holds a "swf_url" string. If a key is missing,
	 * a JSONException is printed and no message is sent, so the loading overlay stays up.
	 */
	private void parseVideoUrl(String result) {
		try {
			JSONObject ob = new JSONObject(result).getJSONObject("content");
			Message msg = Message.obtain();
			msg.what = playflage;
			msg.obj = ob.getString("swf_url");
			handlder.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 以下是对课程章节进行的请求 **/
	private String uid;
	/**
	 * Flag and response slots by request kind: 1 for the video URL, 2 for chapters, 3 for comments
	 * and 4 for publishing.
	 */
	private boolean hasError1 = false, hasError2 = false, hasError3 = false, hasError4 = false;
	private String lresult1 = null, lresult2 = null, lresult3 = null, lresult4 = null;

	/**
	 * Shows the chapter panel in its loading state and restarts the spinner from its first frame;
	 * stop before start is needed because start has no effect on an animation that is already
	 * running. It then fetches courseChapter.json with uid, cid and type=video.
	 */
	public void requserCourseObject() {
		videodetailslayout.setVisibility(View.VISIBLE);
		commentdetailslayout.setVisibility(View.GONE);
		startiv.setVisibility(View.VISIBLE);
		nodatetv.setVisibility(View.GONE);
		videolistview.setVisibility(View.GONE);
		if (start_ad.isRunning()) {
			start_ad.stop();
			start_ad.start();
		} else {
			start_ad.start();
		}
		new Thread() {
			@Override
			public void run() {
				hasError2 = false;
				uid = BridgeApplication.getKey();
				String url = new StringBuilder(String.valueOf(Bridge_URL.BASE_URL)).append("NewVerCourse/courseChapter.json").toString();
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("cid", albumId);
				params.addQueryStringParameter("type", "video");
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
						// A failed request replaces the spinner with the failure text in nodatetv.
						if (!hasError2 && lresult2 != null) {
							parseCourseObject(lresult2);
						} else {
							videodetailslayout.setVisibility(View.VISIBLE);
							commentdetailslayout.setVisibility(View.GONE);
							nodatetv.setVisibility(View.VISIBLE);
							startiv.setVisibility(View.GONE);
							videolistview.setVisibility(View.GONE);
							nodatetv.setText(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Expects "error", "content.is_null", a "content.section" array of id and title, and, when
	 * is_null is false, a "content.video" object keyed by chapter id holding arrays of id and
	 * video_name. For example, sections a and b with video {a:[v1,v2], b:[]} give fatherlist [a,
	 * b] and mData [[v1, v2], []].
	 */
	public void parseCourseObject(String content) {
		// removeAll with the list itself empties it.
		fatherlist.removeAll(fatherlist);
		sonlist.removeAll(sonlist);
		mData.remove(mData);
		fathermap = new HashMap<String, List<Section>>();
		try {
			JSONObject object = new JSONObject(content);
			// "content" and "is_null" are read before the error flag is checked, so a response
			// without them throws and no chapters are added.
			boolean error = object.getBoolean("error");
			JSONObject object1 = object.getJSONObject("content");
			boolean is_null = object1.getBoolean("is_null");
			if (!error) {
				JSONArray array2 = object1.getJSONArray("section");
				JSONObject ob;
				Section sec;
				int j;
				for (j = 0; j < array2.length(); j++) {
					ob = (JSONObject) array2.opt(j);
					sec = new Section();
					sec.setId(ob.getString("id"));
					sec.setTitle(ob.getString("title"));
					fatherlist.add(sec);
				}
				if (!is_null) {
					JSONObject oo = object1.getJSONObject("video");
					for (int i = 0; i < fatherlist.size(); i++) {
						String videoid = fatherlist.get(i).getId();
						// getJSONArray throws when a chapter id has no entry; the catch below then
						// ends parsing, keeping the chapters already read and the map entries
						// filled so far.
						JSONArray array3 = oo.getJSONArray(videoid);
						List<Section> listss = new ArrayList<Section>();
						Section sec1;
						JSONObject bb;
						for (j = 0; j < array3.length(); j++) {
							bb = (JSONObject) array3.opt(j);
							sec1 = new Section();
							sec1.setId(bb.getString("id"));
							sec1.setTitle(bb.getString("video_name"));
							listss.add(sec1);
						}
						fathermap.put(videoid, listss);
					}
				}

			} else {
				videodetailslayout.setVisibility(View.VISIBLE);
				commentdetailslayout.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("抱歉，此课程下暂无章节");
				startiv.setVisibility(View.GONE);
				videolistview.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 以下是对数据的添加操作
		if (fatherlist.size() > 0) {
			videodetailslayout.setVisibility(View.VISIBLE);
			commentdetailslayout.setVisibility(View.GONE);
			videolistview.setVisibility(View.VISIBLE);
			nodatetv.setVisibility(View.GONE);
			startiv.setVisibility(View.GONE);
			if (fatherlist.size() > 0) {
				for (int i = 0; i < fatherlist.size(); i++) {
					sonlist = fathermap.get(fatherlist.get(i).getId());
					mData.add(sonlist);
				}
			}
			videoadapter = new VideoExpandAdapter(this, fatherlist, mData);
			videolistview.setAdapter(videoadapter);
		}
	}

	/** 以下是对评论进行的请求 **/
	private CommentAdapter adapter;

	/**
	 * Fetches courseComment.json by course id alone, with no user key, and hands the body to
	 * parseCommentObject.
	 */
	public void requserCommentObject() {
		new Thread() {
			@Override
			public void run() {
				hasError3 = false;
				String url = new StringBuilder(String.valueOf(Bridge_URL.BASE_URL)).append("NewVerCourse/courseComment.json").toString();
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("cid", albumId);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult3 = result;
					}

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
							parseCommentObject(lresult3);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Clears the adapter's list and refills it from the "main" array in server order. The reply
	 * fields are read only when repid parses to a positive int: "12" reads rep_user, rep_time and
	 * rep_main, while "0" skips them. Only JSONException is caught, so repid has to be numeric or
	 * blank.
	 */
	public void parseCommentObject(String content) {
		adapter.list.removeAll(adapter.list);
		JSONObject object;
		JSONArray array;
		JSONObject ob;
		Comment c;
		boolean error = false;
		try {
			object = new JSONObject(content);
			error = object.getBoolean("error");
			if (!error) {
				array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					ob = (JSONObject) array.opt(i);
					c = new Comment();
					c.setId(ob.getString("id"));
					c.setCourse_id(ob.getString("course_id"));
					c.setPubid(ob.getString("pubid"));
					c.setRepid(ob.getString("repid"));
					c.setContent(ob.getString("content"));
					c.setC_time(ob.getString("c_time"));
					c.setAvatar(ob.getString("avatar"));
					c.setNick_name(ob.getString("nick_name"));
					String repid = ob.getString("repid");
					if ("".equals(repid) || "null".equals(repid) || repid == null) {

					} else {
						if (Integer.parseInt(repid) > 0) {
							c.setRep_user(ob.getString("rep_user"));
							c.setRep_time(ob.getString("rep_time"));
							c.setRep_main(ob.getString("rep_main"));
						}
					}
					adapter.list.add(c);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When comments exist, the list shows and the top box hides, because the header box takes
		// over. With no comments, the top box shows with an empty-course message, or with the
		// error text if the server flagged an error. A JSON failure leaves error false, so any
		// comments parsed before it are still shown.
		if (!error) {
			if (adapter.list.size() > 0) {
				commentlistview.setVisibility(View.VISIBLE);
				commentnodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				toplayout.setVisibility(View.GONE);
			} else {
				commentnodatetv.setVisibility(View.VISIBLE);
				commentnodatetv.setText("该课程暂无评论");
				commentlistview.setVisibility(View.GONE);
				toplayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (adapter.list.size() > 0) {
				commentlistview.setVisibility(View.VISIBLE);
				commentnodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				toplayout.setVisibility(View.GONE);
			} else {
				commentnodatetv.setVisibility(View.VISIBLE);
				commentnodatetv.setText(StringUtils.getErrorString());
				commentlistview.setVisibility(View.GONE);
				toplayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends course id, user key, reply target and text as query parameters of a GET to
	 * announce.json. repid "0" posts a new comment.
	 */
	public void requserPublishCommentObject(final String repid, final String main) {
		new Thread() {
			@Override
			public void run() {
				hasError4 = false;
				key = BridgeApplication.getKey();
				String url = new StringBuilder(String.valueOf(Bridge_URL.BASE_URL)).append("NewVerCourse/announce.json").toString();
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("cid", albumId);
				params.addQueryStringParameter("uid", key);
				params.addQueryStringParameter("repid", repid);
				params.addQueryStringParameter("main", main);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult4 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError4 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!hasError4 && lresult4 != null) {
							parsePublishCommentObject(lresult4);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * On success it clears the header box, shows a toast and reloads the comments so the new entry
	 * appears; a server error only shows a failure toast.
	 */
	public void parsePublishCommentObject(String content) {
		JSONObject object = null;
		try {
			object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				commentet.setText("");
				toast.showToast("发表成功");
				requserCommentObject();
			} else {
				toast.showToast("发表失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backs the comment list with a list that the activity fills directly; the row at position i
	 * is labelled floor i + 1.
	 */
	public class CommentAdapter extends BaseAdapter {
		private Context context;
		private List<Comment> list;

		public CommentAdapter(Context context) {
			this.context = context;
			list = new ArrayList<Comment>();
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
			// Uses the position as the id, so ids change when the list is refilled.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Final copy of the position captured by the click listeners, which are attached again
			// on each bind so they always act on the current row.
			final int pp = position;
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.comment_listviewitem, null);
				vh = new ViewHolder();
				vh.hostiv = (ImageView) convertView.findViewById(R.id.comment_listviewitem_piciv);
				vh.hosttv = (TextView) convertView.findViewById(R.id.comment_listviewitem_rentv);
				vh.timetv = (TextView) convertView.findViewById(R.id.comment_listviewitem_timetv);
				vh.numtv = (TextView) convertView.findViewById(R.id.comment_listviewitem_hosttv);
				vh.otherlayout = (RelativeLayout) convertView.findViewById(R.id.comment_listviewitem_hostorpostlayout);
				vh.othertv = (TextView) convertView.findViewById(R.id.comment_listviewitem_othertv);
				vh.othertimetv = (TextView) convertView.findViewById(R.id.comment_listviewitem_othertimetv);
				vh.othercontexttv = (TextView) convertView.findViewById(R.id.comment_listviewitem_othercontexttv);
				vh.myselftv = (TextView) convertView.findViewById(R.id.comment_listviewitem_contexttv);
				vh.reporttv = (TextView) convertView.findViewById(R.id.comment_listviewitem_reporttv);
				vh.replytv = (TextView) convertView.findViewById(R.id.comment_listviewitem_replytv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String path = list.get(position).getAvatar();
			// A blank avatar only sets the default background; otherwise the loader shows the
			// image, with a fallback on failure.
			if ("".equals(path) || "null".equals(path) || path == null) {
				vh.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
			} else {
				BridgeApplication.imageLoader.displayImage(path, vh.hostiv, options, new AnimateFirstDisplayListener());
			}

			String name = list.get(position).getNick_name();
			if ("".equals(name) || "null".equals(name) || name == null) {
				vh.hosttv.setText("匿名");
			} else {
				vh.hosttv.setText(name);
			}

			vh.timetv.setText(list.get(position).getC_time());
			// Floor label counts from one; for example position 0 shows "1楼".
			vh.numtv.setText(new StringBuilder().append(position + 1).append("楼").toString());

			// The quoted reply block shows only for a positive numeric repid, and a blank repid
			// hides it.
			String repidss = list.get(position).getRepid();
			if ("".equals(repidss) || "null".equals(repidss) || repidss == null) {
				vh.otherlayout.setVisibility(View.GONE);
			} else {
				if (Integer.parseInt(repidss) > 0) {
					vh.otherlayout.setVisibility(View.VISIBLE);
					String nanmess = list.get(position).getRep_user();
					if ("".equals(nanmess) || "null".equals(nanmess) || nanmess == null) {
						vh.othertv.setText("匿名");
					} else {
						vh.othertv.setText(new StringBuilder().append(nanmess).append(" ").toString());
					}
					vh.othertimetv.setText(new StringBuilder().append("  发表于  ").append(list.get(position).getRep_time()).toString());
					// Both the reply and the comment body are parsed as HTML before display, so
					// markup in the server text is rendered.
					Spanned content = Html.fromHtml(list.get(position).getRep_main());
					vh.othercontexttv.setText(content);
				} else {
					vh.otherlayout.setVisibility(View.GONE);
				}
			}

			Spanned content = Html.fromHtml(list.get(position).getContent());
			vh.myselftv.setText(content);
			vh.reporttv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Logged-in users get a ReportDialog for this course and comment id; others go
					// to the login screen.
					if (BridgeApplication.isLoginState()) {
						String ids = list.get(pp).getId();
						reportdialog = new ReportDialog(VideosVideosActivity.this, R.style.Dialog, albumId, ids);
						if (reportdialog != null) {
							reportdialog.show();
						}
					} else {
						Intent intent = new Intent();
						intent.setClassName(VideosVideosActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});

			vh.replytv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The comment id is stored in the repid field before the login check and
					// passed to ReplyDialog as the reply target.
					repid = list.get(pp).getId();
					if (BridgeApplication.isLoginState()) {
						replydialog = new ReplyDialog(VideosVideosActivity.this, R.style.Dialog, albumId, repid);
						if (replydialog != null) {
							replydialog.show();
						}
					} else {
						Intent intent = new Intent();
						intent.setClassName(VideosVideosActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the views of one row so getView skips repeated findViewById calls.
	 */
	public static class ViewHolder {
		private ImageView hostiv;
		private TextView hosttv;
		private TextView timetv;
		private TextView numtv;
		private RelativeLayout otherlayout;
		private TextView othertv;
		private TextView othercontexttv;
		private TextView myselftv;
		private TextView othertimetv;
		private TextView reporttv;
		private TextView replytv;
	}

	private String topcomment, comment;
	private ReportDialog reportdialog;
	private ReplyDialog replydialog;
	private String repid;

	/** 以下是图片夹在显示的时候用到的方法 **/
	private DisplayImageOptions options, optionbg;

	/**
	 * Its list is static, so across all instances and launches within the process a cover URI
	 * fades in over 500 ms only the first time it finishes loading. A failed load sets the cover
	 * fallback as background.
	 */
	private static class AnimateFirstDisplayListenerBg extends SimpleImageLoadingListener {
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
			((ImageView) view).setBackgroundResource(R.drawable.videos_top);
		}
	}

	/**
	 * A new instance is made for each getView call, so its list starts empty and every completed
	 * avatar load fades in; a failed load sets the default avatar as background.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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
			((ImageView) view).setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}

	@Override
	protected void onPause() {
		// Pauses the player and WebView timers, matching the calls in onResume.
		super.onPause();
		playwv.onPause();
		playwv.pauseTimers();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Destroys the WebView, resets the static selection and dialog flag so the next launch
		// starts with no marked row, and drops pending handler messages so a late URL is not
		// loaded into the destroyed WebView.
		super.onDestroy();
		playwv.destroy();
		replydialogs = false;
		f_positions = -1;
		positions = -1;
		if (start_ad.isRunning()) {
			start_ad.stop();
		}
		if (handlder != null) {
			handlder.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (playwv.canGoBack()) {
				playwv.goBack();
			}
			this.finish();
			this.overridePendingTransition(0, R.anim.activity_right_open);
			z = false;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Section sec = videoadapter.getChild(groupPosition, childPosition);
		String videoid = sec.getId();
		if ("".equals(tempvideoid) || "null".equals(tempvideoid) || tempvideoid == null) {
			requestVideoUrl(videoid);
			f_positions = groupPosition;
			positions = childPosition;
			videoadapter.notifyDataSetChanged();
		} else {
			if (tempvideoid.equals(videoid)) {
				toast.showToast("此视频正在播放中");
			} else {
				requestVideoUrl(videoid);
				f_positions = groupPosition;
				positions = childPosition;
				videoadapter.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Non-short-circuit AND gives the same result as && here; the reload runs once per set
		// flag.
		if (replydialogs & hasFocus) {
			requserCommentObject();
			replydialogs = false;
		}
	}

	/**
	 * Bar toggled by orientation in onConfigurationChanged.
	 */
	private RelativeLayout bottomlayout;
}
