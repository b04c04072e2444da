/*
 * Shows one post with its author, text, up to four pictures and its replies, and lets a logged-in
 * user send a reply or answer a reply. onCreate builds the views and calls requestJsonObject,
 * which sends a GET with the uid and did extras. Its callbacks store the body in lresult1 or set
 * hasError1, and onFinished passes the body to parseJson, which fills imglist and the adapter's
 * list and then sets what is visible. Tapping a reply row stores its id in fid, and the send
 * button calls requestInputObject. That result goes to parseInputObject, which clears fid and
 * reloads the whole page on success. The three image option sets and three fade-in listener
 * classes differ only in their placeholder and fallback drawables.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class MineSpaceBasicDynamicDetailssActivity extends Activity implements OnClickListener {

	private ImageView backiv;
	/**
	 * Post id from the starting intent, sent with both the load request and the reply request.
	 */
	private String did;
	/**
	 * Filled from BridgeApplication.getKey() on each submission and sent as the reply's uid,
	 * unlike uid, which comes from the intent and is used only for loading.
	 */
	private String uids;
	private ProgressDialog mypDialog;
	/**
	 * Set by onError of the load request and read in its onFinished; requestJsonObject does not
	 * clear it, so parseInputObject resets it before reloading.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	/**
	 * Body of the last successful load; onFinished treats null as a failure.
	 */
	private String lresult1 = null;
	private String lresult2 = null;
	/**
	 * Host avatar options: a loading stub while fetching, and the default avatar for an empty URI
	 * or a failure.
	 */
	private DisplayImageOptions options;
	/**
	 * Reply avatar options, with the same fallback as options but no loading stub.
	 */
	private DisplayImageOptions optionss;
	/**
	 * Post picture options, which fall back to a different default drawable.
	 */
	private DisplayImageOptions optionsss;
	private ImageView hostiv;
	private TextView hostnametv;
	private TextView hosttimetv;
	private TextView hostcontenttv;
	private RelativeLayout layout;
	private RelativeLayout bottomlayout;
	private TextView replynumtv;
	private ListViewForScrollView listview;
	private DynamicDetaiReplyAdapter adapter;
	private EditText replyet;
	private Button replybtn;
	private TextView replytv;
	/**
	 * Id of the tapped reply row, sent as the fid parameter; it is null until a row is tapped and
	 * is cleared again by parseInputObject.
	 */
	private String fid;
	private RelativeLayout imageviewlayout;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	/**
	 * Picture URLs of the post, refilled by each parseJson and passed whole to the full-size
	 * viewer.
	 */
	private ArrayList<String> imglist;
	private ToastUtils toast;
	private TextView nohavetv;
	private TextView nodatetv;
	private ScrollView sv;
	/**
	 * Post text kept for the picture viewer's introduction extra.
	 */
	private String contentsss;
	private String reply;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicdynamicdetails);
		initView();
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		// Both extras are read only here and reused by every reload.
		Intent intent = getIntent();
		did = intent.getStringExtra("did");
		uid = intent.getStringExtra("uid");

		// The loader is initialised before each of the three option sets, and later displayImage
		// calls pick one set per kind of image.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(MineSpaceBasicDynamicDetailssActivity.this);
		BridgeApplication.imageLoader.init(configuration);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_avatar_loading)
				.showImageForEmptyUri(R.drawable.videos_defaulthost)
				.showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(MineSpaceBasicDynamicDetailssActivity.this);
		BridgeApplication.imageLoader.init(configurationss);
		optionss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.videos_defaulthost)
		.showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configurationsss = ImageLoaderConfiguration.createDefault(MineSpaceBasicDynamicDetailssActivity.this);
		BridgeApplication.imageLoader.init(configurationsss);
		optionsss = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.today_default_bg)
		.showImageOnFail(R.drawable.today_default_bg).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		toast = new ToastUtils(this);
		nohavetv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_nodatetvsssss);
		layout = (RelativeLayout) findViewById(R.id.activity_minespacebasicdynamicdetails_havelayout);
		backiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_back);
		backiv.setOnClickListener(this);
		sv = (ScrollView) findViewById(R.id.activity_minespacebasicdynamicdetails_scrollview);
		sv.smoothScrollTo(0, 0);
		hostiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_piciv);
		hostnametv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_rentv);
		hosttimetv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_timetv);
		hostcontenttv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_titletv);
		imageviewlayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicdynamicdetails_host_imageviewlayout);
		imageview1 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv1);
		imageview2 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv2);
		imageview3 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv3);
		imageview4 = (ImageView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_iv4);
		replynumtv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_host_bottomtv);
		imglist = new ArrayList<String>();
		nodatetv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_nodatetv);
		listview = (ListViewForScrollView) findViewById(R.id.activity_minespacebasicdynamicdetails_listview);
		// The adapter starts empty; parseJson fills its list and calls notifyDataSetChanged.
		adapter = new DynamicDetaiReplyAdapter(this);
		listview.setAdapter(adapter);
		// The dialog must exist before any submission, because requestInputObject shows it.
		initProgressDialog();
		bottomlayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicdynamicdetails_bottomlayout);
		replyet = (EditText) findViewById(R.id.activity_minespacebasicdynamicdetails_seedet);
		replytv = (TextView) findViewById(R.id.activity_minespacebasicdynamicdetails_showtv);
		replybtn = (Button) findViewById(R.id.activity_minespacebasicdynamicdetails_seedbtn);
		replybtn.setOnClickListener(this);

		// Loading starts only after all views and the adapter exist, because the callbacks write
		// to them.
		requestJsonObject();

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes adapter.list directly; the chosen reply's id becomes fid
				// for the next submission, and its author name is shown above the input as the
				// target.
				fid = adapter.list.get(arg2).getId();
				String reply = adapter.list.get(arg2).getName();
				replytv.setVisibility(View.VISIBLE);
				replytv.setText(reply);
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Handles only the back icon and the send button; the picture slots use their own
		// listeners.
		switch (view.getId()) {
		case R.id.activity_minespacebasicdynamicdetails_back:
			finish();
			// The exit animation is applied after finish, the same as for the back key in
			// onKeyDown.
			this.overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_minespacebasicdynamicdetails_seedbtn:
			// Guests are sent to the login screen instead of submitting.
			if (BridgeApplication.isLoginState()) {
				boolean hasContent = false;
				// For example, if the cleaned text is only line breaks, removing them leaves
				// length 0 and the empty-comment toast is shown instead of a request.
				reply = StringUtils.removeSpaceEditText(replyet.getText().toString());
				reply = reply.replace("\n", "");
				// Both the raw field and the cleaned text must be non-empty.
				if (!TextUtils.isEmpty(replyet.getText()) && reply.length() > 0) {
					hasContent = true;
				}
				if (hasContent) {
					requestInputObject(reply);
				} else {
					toast.showToast("输入评论不可为空");
				}
			} else {
				Intent intent = new Intent();
				// The login screen is named by a string rather than a class literal, so the
				// compiler does not catch a rename of that class.
				intent.setClassName(MineSpaceBasicDynamicDetailssActivity.this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fades in a host avatar the first time its URI loads, and sets the default avatar as
	 * background on failure. The URI list is static, so each URI fades only once across all
	 * instances for the life of the process, and later loads of it appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the synchronized list, which grows by one entry for each distinct
				// URI.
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
			// The fallback is set as the background, so it sits under any failure image the
			// display options put in the view.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.videos_defaulthost);
		}

	}
	/**
	 * The same fade-once logic with its own static list, used for reply avatars in the adapter, so
	 * a URI that already faded as a host avatar still fades once here.
	 */
	private static class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.videos_defaulthost);
		}

	}
	/**
	 * Used for post pictures; it differs from the other two only in the fallback background set on
	 * failure.
	 */
	private static class AnimateFirstDisplayListenerss extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.today_default_bg);
		}

	}

	/**
	 * Hides the content and shows a loading text before the request; the callbacks decide which of
	 * the two stays visible.
	 */
	private void requestJsonObject() {
		layout.setVisibility(View.GONE);
		nohavetv.setVisibility(View.VISIBLE);
		nohavetv.setText("数据加载中...");
		// The thread only issues the request; the outcome arrives through the callbacks below.
		Thread thread = new Thread() {
			@Override
			public void run() {
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/dynaInfo.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("did", did);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						// onFinished runs after both success and error, and lresult1 keeps its
						// last value, so the flag is what marks a failed request.
						if (!hasError1 && lresult1 != null) {
							layout.setVisibility(View.VISIBLE);
							nohavetv.setVisibility(View.GONE);
							parseJson(lresult1);
						} else {
							layout.setVisibility(View.GONE);
							nohavetv.setVisibility(View.VISIBLE);
							nohavetv.setText(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String arg0) {
						// Only stores the body; parsing waits for onFinished.
						lresult1 = arg0;
					}
				});
			}
		};
		thread.start();
	}

	private void parseJson(String content) {
		// Both lists are emptied first, so a reload after a submission replaces the data rather
		// than appending to it.
		adapter.list.removeAll(adapter.list);
		imglist.removeAll(imglist);
		// If parsing throws, error keeps this false value, and the later branches display whatever
		// was parsed before the exception.
		boolean error = false;
		try {
			JSONObject object = new JSONObject(content);
			error = object.getBoolean("error");
			if (!error) {
				JSONObject hostobject = object.getJSONObject("theme");
				String path = hostobject.getString("avatar");
				// The text "null" counts as empty, because org.json getString renders a JSON null
				// that way.
				if (!"".equals(path) && !"null".equals(path) && path != null) {
					BridgeApplication.imageLoader.displayImage(path, hostiv, options,
							new AnimateFirstDisplayListener());
				} else {
					hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
				}
				String name = hostobject.getString("uname");
				if (!"".equals(name) && !"null".equals(name) && name != null) {
					hostnametv.setText(name);
				} else {
					hostnametv.setText("姓名未填写");
				}
				// getString throws if c_time or content is missing, which stops the rest of
				// parsing, including the picture URLs and the replies.
				hosttimetv.setText(hostobject.getString("c_time"));
				hostcontenttv.setText(hostobject.getString("content"));
				contentsss = hostobject.getString("content");
				// url must be an array; its order decides which slot each picture goes into.
				JSONArray arrays = hostobject.getJSONArray("url");
				for (int i = 0; i < arrays.length(); i++) {
					imglist.add(arrays.getString(i));
				}

				JSONArray array = object.getJSONArray("feed");
				JSONObject ob;
				Forum f;
				for (int i = 0; i < array.length(); i++) {
					ob = (JSONObject) array.opt(i);
					f = new Forum();
					f.setId(ob.getString("id"));
					// sname is the reply's author and pname the name being answered; an empty
					// pname makes the adapter hide the reply-to label.
					f.setName(ob.getString("sname"));
					f.setReplyname(ob.getString("pname"));
					f.setContent(ob.getString("content"));
					f.setPicpath(ob.getString("avatar"));
					f.setTime(ob.getString("c_time"));
					adapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Slots are filled in order: for example, two URLs show imageview1 and imageview2 and hide
		// the other two. Counts above four match no branch, so the slots keep their earlier state.
		if (imglist.size() > 0) {
			imageviewlayout.setVisibility(View.VISIBLE);
			if (imglist.size() == 1) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.GONE);
				imageview3.setVisibility(View.GONE);
				imageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), imageview1,
						optionsss, new AnimateFirstDisplayListenerss());
			} else if (imglist.size() == 2) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.VISIBLE);
				imageview3.setVisibility(View.GONE);
				imageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), imageview1,
						optionsss, new AnimateFirstDisplayListenerss());
				BridgeApplication.imageLoader.displayImage(imglist.get(1), imageview2,
						optionsss, new AnimateFirstDisplayListenerss());
			} else if (imglist.size() == 3) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.VISIBLE);
				imageview3.setVisibility(View.VISIBLE);
				imageview4.setVisibility(View.GONE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), imageview1,
						optionsss, new AnimateFirstDisplayListenerss());
				BridgeApplication.imageLoader.displayImage(imglist.get(1), imageview2,
						optionsss, new AnimateFirstDisplayListenerss());
				BridgeApplication.imageLoader.displayImage(imglist.get(2), imageview3,
						optionsss, new AnimateFirstDisplayListenerss());
			} else if (imglist.size() == 4) {
				imageview1.setVisibility(View.VISIBLE);
				imageview2.setVisibility(View.VISIBLE);
				imageview3.setVisibility(View.VISIBLE);
				imageview4.setVisibility(View.VISIBLE);
				BridgeApplication.imageLoader.displayImage(imglist.get(0), imageview1,
						optionsss, new AnimateFirstDisplayListenerss());
				BridgeApplication.imageLoader.displayImage(imglist.get(1), imageview2,
						optionsss, new AnimateFirstDisplayListenerss());
				BridgeApplication.imageLoader.displayImage(imglist.get(2), imageview3,
						optionsss, new AnimateFirstDisplayListenerss());
				BridgeApplication.imageLoader.displayImage(imglist.get(3), imageview4,
						optionsss, new AnimateFirstDisplayListenerss());
			}
			// Each slot opens the full-size viewer with the whole list and its own index, so the
			// viewer starts at the tapped picture. All four slots get listeners, but hidden slots
			// receive no taps.
			imageview1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(MineSpaceBasicDynamicDetailssActivity.this,
							PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 0);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			imageview2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(MineSpaceBasicDynamicDetailssActivity.this,
							PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 1);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			imageview3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(MineSpaceBasicDynamicDetailssActivity.this,
							PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 2);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			imageview4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(MineSpaceBasicDynamicDetailssActivity.this,
							PositionCompanyBigImageActivity.class);
					intent.putStringArrayListExtra("list", imglist);
					intent.putExtra("position", 3);
					intent.putExtra("introduction", contentsss);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
		} else {
			imageviewlayout.setVisibility(View.GONE);
		}

		if (!error) {
			if (adapter.list.size() > 0) {
				// The count text follows the list size: three replies show 3, and with none a
				// fixed caption is shown and an empty-state text replaces the list.
				replynumtv.setText(adapter.list.size() + "");
				listview.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Asks for a position past the last row, so the list shows its end.
				listview.setSelection(adapter.list.size() + 1);
			} else {
				replynumtv.setText("评论");
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("暂无评论");
				listview.setVisibility(View.GONE);
			}
		} else {
			// A server-reported error hides both the replies and the pictures; the host fields are
			// not set in this case and keep their old values.
			nodatetv.setVisibility(View.VISIBLE);
			nodatetv.setText(StringUtils.getErrorString());
			listview.setVisibility(View.GONE);
			imageviewlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Backs the reply list. parseJson writes list directly and the row click handler reads it, so
	 * it should only change together with notifyDataSetChanged.
	 */
	public class DynamicDetaiReplyAdapter extends BaseAdapter {
		private Context context;
		private List<Forum> list;

		public DynamicDetaiReplyAdapter(Context context) {
			this.context = context;
			list = new ArrayList<Forum>();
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
			// The row position doubles as the id, so ids are not stable.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are inflated only when there is no recycled view; otherwise the cached holder
			// is reused.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.dynamicdetailsreply_listview, null);
				vh = new ViewHolder();
				vh.iv = (ImageView) convertView
						.findViewById(R.id.dynamicdetailsreply_listview_piciv);
				vh.nametv = (TextView) convertView
						.findViewById(R.id.dynamicdetailsreply_listview_rentv);
				vh.typetv = (TextView) convertView
						.findViewById(R.id.dynamicdetailsreply_listview_typetv);
				vh.contenttv = (TextView) convertView
						.findViewById(R.id.dynamicdetailsreply_listview_contenttv);
				vh.timetv = (TextView) convertView
						.findViewById(R.id.dynamicdetailsreply_listview_timetv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.nametv.setText(list.get(position).getName());
			String path = list.get(position).getPicpath();
			if (!"".equals(path) && !"null".equals(path) && path != null) {
				BridgeApplication.imageLoader.displayImage(path, vh.iv, optionss,
						new AnimateFirstDisplayListeners());
			} else {
				// On a recycled row without an avatar, any pending load into this view is
				// cancelled and its old image cleared, so the previous row's avatar does not show.
				BridgeApplication.imageLoader.cancelDisplayTask(vh.iv);
				vh.iv.setImageDrawable(null);
				vh.iv.setBackgroundResource(R.drawable.videos_defaulthost);
			}
			String reply = list.get(position).getReplyname();
			// The reply-to label shows only when pname has real text; it is also cleared, so
			// recycled rows do not keep an old name.
			if (!"".equals(reply) && !"null".equals(reply) && reply != null) {
				vh.typetv.setVisibility(View.VISIBLE);
				vh.typetv.setText("回复" + list.get(position).getReplyname() + "：");
			} else {
				vh.typetv.setVisibility(View.GONE);
				vh.typetv.setText("");
			}
			vh.contenttv.setText(list.get(position).getContent());
			vh.timetv.setText(list.get(position).getTime());
			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so getView skips findViewById when a row is
	 * reused.
	 */
	public static class ViewHolder {
		private ImageView iv;
		private TextView nametv;
		private TextView typetv;
		private TextView timetv;
		private TextView contenttv;
	}

	public void requestInputObject(final String content) {
		mypDialog.show();
		// Hides the input bar while the request runs; onFinished shows it again on failure, and
		// parseInputObject shows it on success.
		bottomlayout.setVisibility(View.GONE);
		// clear the state left by an earlier submission
		hasError2 = false;
		lresult2 = null;
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The submitter id is read at send time, so a login that happened after the page
				// opened is used.
				uids = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/dynaFeedback.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uids);
				params.addQueryStringParameter("did", did);
				// fid is the row tapped last, or null if no row was tapped since the last finished
				// submission.
				params.addQueryStringParameter("fid", fid);
				params.addQueryStringParameter("body", content);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						// The dialog is dismissed on both paths, and because it is cancelable the
						// user can also close it earlier.
						if (!hasError2 && lresult2 != null) {
							parseInputObject(lresult2);
							mypDialog.dismiss();
						}else{
							toast.showToast(StringUtils.getFailureString());
							bottomlayout.setVisibility(View.VISIBLE);
							mypDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(String arg0) {
						lresult2 = arg0;
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Resets the reply target and restores the input bar before parsing, so this happens even when
	 * the server reports an error or the body fails to parse. On success it clears the text,
	 * resets hasError1 and reloads the page, so the new reply appears.
	 */
	public void parseInputObject(final String context) {
		replytv.setVisibility(View.GONE);
		replytv.setText("");
		fid = null;
		bottomlayout.setVisibility(View.VISIBLE);
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (!error) {
				toast.showToast("提交成功");
				replyet.setText("");
				hasError1 = false;
				requestJsonObject();
				// Set as soon as the reload starts, not when it finishes; nothing in this class
				// resets it.
				issuccess = true;
			} else {
				toast.showToast("提交失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initProgressDialog(){ 
		mypDialog =new ProgressDialog(this); 
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条  
		mypDialog.setTitle("提交评论数据");
		mypDialog.setMessage("评论数据提交中...");
		mypDialog.setIndeterminate(false);
		// Being cancelable lets the back key close the spinner without stopping the request.
		mypDialog.setCancelable(true); 
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit animation as the back icon; returning false leaves the
		// event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(0, R.anim.activity_right_open);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; the onResume and onPause calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Static, so it outlives this activity and other classes can see it.
	 */
	public static boolean issuccess = false;

}
