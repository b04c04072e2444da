/*
 * Lets the user write a post of up to 200 characters, attach up to four pictures from the gallery
 * or camera, upload them, publish the text to the server, and share it to WeChat Moments or Weibo.
 * Picked pictures go from onActivityResult into the four slot views and into imglist as Base64
 * strings. The upload button joins them and posts them, and the reply's "main" is stored in url,
 * which both the save request and the cancel request send. Save, upload and cancel each start a
 * thread that queues an xUtils request and parse the JSON reply in the callback's onFinished. Once
 * pictures are uploaded (pic true and imglist non-empty), leaving asks for confirmation and, if
 * confirmed, cancels on the server before closing.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.BitmapToBase;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ImageTools;
import com.tech.bridgebetweencolleges.util.SdcardUtils;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.weiboapi.AccessTokenKeeper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the click listener for the header, the picture slots, the share icons and the popup
 * buttons. It is also the Weibo response handler passed to handleWeiboResponse.
 */
public class MineSpaceBasicDynamicEditorActivity extends Activity implements
		View.OnClickListener, IWeiboHandler.Response {
	private ImageView backiv;
	private ImageView saveiv;
	private TextView lefttv;
	private EditText contentet;
	private TextView uploadtv;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	private ImageView weixiniv;
	private ImageView weiboiv;
	/**
	 * One flag per picture slot, set true once a bitmap has been placed in it; a filled slot no
	 * longer opens the picker when tapped.
	 */
	private boolean img1 = false;
	private boolean img2 = false;
	private boolean img3 = false;
	private boolean img4 = false;
	/**
	 * Slot number, 1 to 4, that the next picker result fills; set on each slot tap and read in
	 * onActivityResult.
	 */
	private int IMG = 1;
	/**
	 * Becomes true when the server accepts an image upload and false when it reports an error;
	 * together with a non-empty imglist it makes leaving ask for confirmation.
	 */
	private boolean pic = false;

	private PopupWindow userimg_ppw;
	private Button localbtn;
	private Button camerabtn;
	private Button cancalbtn;
	public SdcardUtils sd;
	/**
	 * Built each time a picture arrives by concatenating the calendar fields with no separators or
	 * zero padding.
	 */
	public String saveimgname;
	private ToastUtils toast;
	/**
	 * Bitmap last chosen for a share; it may be the same object as smallBitmap or newBitmap, or a
	 * decoded logo.
	 */
	private Bitmap bitmap;
	/**
	 * Half-size copy of the latest gallery pick; shares prefer it over the camera picture.
	 */
	private Bitmap smallBitmap;
	/**
	 * Half-size copy of the latest camera thumbnail; shares use it when there is no gallery
	 * bitmap.
	 */
	private Bitmap newBitmap;
	private String content;

	// weibo
	/** 微博Web授权接口，提供登陆等功能 */
	private AuthInfo mAuthInfo;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;
	// 微信分享实例对象
	private IWXAPI wxApi;
	// 图片Base64存储
	private String bitmaptobase64;
	// 上传图片集合
	private List<String> imglist;
	/* 相册、相机请求码 **/
	public static final int ALBUM = 1111;
	/**
	 * Request codes for the picker intents; onActivityResult switches on them after every result
	 * has first gone to the SSO handler.
	 */
	public static final int CAMERA = 2222;
	/**
	 * These fields are shared by every upload and cancel call. Each call resets its pair before
	 * queueing, the callbacks write into it, and onFinished reads it.
	 */
	private boolean hasError2 = false;// 是否有异常
	private boolean hasError3 = false;// 是否有异常
	private String lresult2 = null;// 返回结果
	private String lresult3 = null;// 返回结果
	private String uid;
	/**
	 * Value of "main" from the last parsed image-upload reply; sent with the post and with the
	 * cancel request, and null until such a reply arrives.
	 */
	private String url;
	/**
	 * Static, so code outside this instance can read it; set true when the server accepts the
	 * post.
	 */
	public static boolean issuccess = false;
	/**
	 * Builds the views, then the Weibo auth info, SSO handler and share API that every Weibo tap
	 * reuses, and loads any stored token. When the activity is being recreated, the launching
	 * intent goes to the share API so a pending Weibo reply still reaches onResponse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicdynamiceditor);
		initView();

		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");// 初始化微博的分享sdk接口
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// 处理响应
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * Registers the WeChat API, creates the helpers and the empty image list, and routes each
	 * view's click to onClick; the watcher added here enforces the 200-character cap.
	 */
	public void initView() {
		// 微信SDK
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		toast = new ToastUtils(this);
		sd = new SdcardUtils(this);
		imglist = new ArrayList<String>();
		backiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_saveiv);
		saveiv.setOnClickListener(this);
		lefttv = (TextView) findViewById(R.id.activity_minespacebasicdynamiceditor_lefttv);
		contentet = (EditText) findViewById(R.id.activity_minespacebasicdynamiceditor_dynamiceet);
		contentet.addTextChangedListener(mTextWatcher);
		uploadtv = (TextView) findViewById(R.id.activity_minespacebasicdynamiceditor_uploadtv);
		uploadtv.setOnClickListener(this);
		imageview1 = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_iv1);
		imageview2 = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_iv2);
		imageview3 = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_iv3);
		imageview4 = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_iv4);
		imageview1.setOnClickListener(this);
		imageview2.setOnClickListener(this);
		imageview3.setOnClickListener(this);
		imageview4.setOnClickListener(this);
		weixiniv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_weixinpengyouiv);
		weixiniv.setOnClickListener(this);
		weiboiv = (ImageView) findViewById(R.id.activity_minespacebasicdynamiceditor_xinweiboiv);
		weiboiv.setOnClickListener(this);
	}

	/**
	 * Single dispatcher for every click, including the popup's three buttons, which
	 * initUserPopuptWindow points at this same listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same rule as the hardware back key. With uploaded pictures (non-empty imglist and pic
		// true) a confirmation dialog appears; otherwise the screen closes with the slide-out
		// animation.
		case R.id.activity_minespacebasicdynamiceditor_back:
			// 如果动态创建发送还未成功，点击返回键，收不发送的动态，并清除掉所有的上传的图片
			if (imglist.size() > 0 & pic == true) {
				showDialogs("动态操作还未完成，确认要返回？");
			} else {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}

			dismissUserPpw();
			break;
		case R.id.activity_minespacebasicdynamiceditor_saveiv:
			// 去掉前后空格和换行符
			content = StringUtils.removeSpaceEditText(contentet.getText()
					.toString());
			// Line breaks inside the text are removed too, so the post sent to the server is one
			// line. A text that is empty after this fails the check below and only shows a toast.
			content = content.replace("\n", "");
			boolean hascontent = (!TextUtils.isEmpty(contentet.getText()) && content
					.length() > 0) ? true : false;
			if (hascontent) {
				requestSaveObject(content);
			} else {
				toast.showToast("动态输入不可为空");
			}
			dismissUserPpw();
			break;
		// A slot tap opens the choose-source popup only while that slot is empty, but it records
		// the slot number either way, so the next picker result goes to the slot tapped last.
		case R.id.activity_minespacebasicdynamiceditor_iv1:
			if (!img1) {
				getUserPopupWindowInstance();
				userimg_ppw
						.showAtLocation(
								(View) findViewById(R.id.activity_minespacebasicdynamiceditor_layoutdddddssss),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			IMG = 1;
			break;
		case R.id.activity_minespacebasicdynamiceditor_iv2:
			if (!img2) {
				getUserPopupWindowInstance();
				userimg_ppw
						.showAtLocation(
								(View) findViewById(R.id.activity_minespacebasicdynamiceditor_layoutdddddssss),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			IMG = 2;
			break;
		case R.id.activity_minespacebasicdynamiceditor_iv3:
			if (!img3) {
				getUserPopupWindowInstance();
				userimg_ppw
						.showAtLocation(
								(View) findViewById(R.id.activity_minespacebasicdynamiceditor_layoutdddddssss),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			IMG = 3;
			break;
		case R.id.activity_minespacebasicdynamiceditor_iv4:
			if (!img4) {
				getUserPopupWindowInstance();
				userimg_ppw
						.showAtLocation(
								(View) findViewById(R.id.activity_minespacebasicdynamiceditor_layoutdddddssss),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			IMG = 4;
			break;
		// Uploads every picked picture in one request, as a single comma-separated string of
		// Base64 entries; with nothing picked it only shows a toast.
		case R.id.activity_minespacebasicdynamiceditor_uploadtv:
			if (imglist.size() > 0) {
				// 多张图片已逗号分隔
				String stream = "";
				if (imglist.size() > 0) {
					for (int i = 0; i < imglist.size(); i++) {
						stream += (imglist.get(i) + ",");
					}
				}
				// Cuts the trailing comma left by the loop. Example: entries "A" and "B" build
				// "A,B," and "A,B" is sent.
				String ss = stream.substring(0, stream.length() - 1);
				requestSaveImgObject(ss);
			}else{
				toast.showToast("您还没有选择任何图片");
			}
			break;
		// Sharing to WeChat needs the installed client and non-empty text; wechatShare(1) targets
		// the Moments timeline.
		case R.id.activity_minespacebasicdynamiceditor_weixinpengyouiv:
			if (!wxApi.isWXAppInstalled()) {
				toast.showToast("还未安装微信客户端");
			} else {
				// 去掉前后空格和换行符
				content = StringUtils.removeSpaceEditText(contentet.getText()
						.toString());
				content = content.replace("\n", "");
				boolean hascontent2 = (!TextUtils.isEmpty(contentet.getText()) && content
						.length() > 0) ? true : false;
				if (hascontent2) {
					wechatShare(1);
				} else {
					toast.showToast("动态输入不可为空");
				}

			}
			dismissUserPpw();
			break;
		case R.id.activity_minespacebasicdynamiceditor_xinweiboiv:
			// 去掉前后空格和换行符
			content = StringUtils.removeSpaceEditText(contentet.getText()
					.toString());
			content = content.replace("\n", "");
			boolean hascontent1 = (!TextUtils.isEmpty(contentet.getText()) && content
					.length() > 0) ? true : false;
			if (hascontent1) {
				// An empty, "null" or missing token starts authorisation instead of sharing: the
				// web page when the Weibo app is absent, SSO otherwise. AuthListener stores the
				// token, and sharing then needs another tap.
				String access_token = mAccessToken.getToken();
				if ("".equals(access_token) || "null".equals(access_token)
						|| access_token == null) {
					if (!mWeiboShareAPI.isWeiboAppInstalled()) {
						mSsoHandler.authorizeWeb(new AuthListener());
					} else {
						mSsoHandler.authorize(new AuthListener());
					}
				}else{
					// 未安装微博客户端时通过网页分享
					if (!mWeiboShareAPI.isWeiboAppInstalled()) {
						// With a token, the kind string picks the path in sendMessage: "web" for
						// the browser flow, "客户端" for the installed app; both send text and image.
						sendMessage("web", true, true, false, false, false, false);
					}else{
						sendMessage("客户端", true, true, false, false, false, false);
					}

				}
						
			} else {
				toast.showToast("动态输入不可为空");
			}
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_localbtn:

			// Gallery pick; the chosen URI comes back in onActivityResult under ALBUM.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, ALBUM);
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_camerabtn:

			// Capture without an output file, so the result carries a small bitmap in the "data"
			// extra, which the CAMERA branch reads.
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImageByCamera, CAMERA);
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_cancalbtn:
			dismissUserPpw();
			break;
		}

	}

	/**
	 * Shares a webpage card to WeChat whose title is a fixed prefix plus the raw editor text. flag
	 * 0 picks the chat scene and any other value picks the Moments timeline.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.campus-link.example/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我在校企桥发布了动态" + "\n" + contentet.getText().toString();
		// Thumbnail priority is the gallery bitmap, then the camera bitmap, then the logo
		// resource; the choice stays in the bitmap field, which onDestroy recycles.
		if (smallBitmap == null) {
			if (newBitmap != null) {
				bitmap = newBitmap;
			} else {
				bitmap = BitmapFactory
					.decodeResource(this.getResources(), R.drawable.logos);
			}
			
		} else {
			bitmap = smallBitmap;
		}
		if(bitmap == null){
			bitmap = BitmapFactory
					.decodeResource(this.getResources(), R.drawable.logos);
		}
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * Maps the Weibo share result code to a toast; a code other than the three listed shows
	 * nothing.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			toast.showToast("分享成功");
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			toast.showToast("分享取消");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			toast.showToast("分享失败");
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 * @param hasVoice
	 *            分享的内容是否有声音
	 */
	private void sendMessage(String kind, boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		// The kind literal must match exactly. "客户端" checks that the Weibo app supports the SDK
		// and picks multi- or single-message sending by comparing its API level with 10351. "web"
		// goes straight to the multi-message path, and any other string does nothing.
		if ("客户端".equals(kind)) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351) {
					sendMultiMessage(kind, hasText, hasImage, hasWebpage,
							hasMusic, hasVideo, hasVoice);
				} else {
					sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic,
							hasVideo);
				}
			} else {
				toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
			}
		} else if ("web".equals(kind)) {
			sendMultiMessage(kind, hasText, hasImage, hasWebpage, hasMusic,
					hasVideo, hasVoice);
		}

	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} >=
	 * 10351 时，支持同时分享多条消息，同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 * @param hasVoice
	 *            分享的内容是否有声音
	 */
	private void sendMultiMessage(String kind, boolean hasText,
			boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Only text and image are filled in; the webpage, music, video and voice flags are
		// accepted but not read here.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// The client path hands the request to the Weibo app. The web path also supplies auth info
		// and the stored token, and it stores any new token the web flow returns.
		if ("客户端".equals(kind)) {
			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(this, request);
		} else if ("web".equals(kind)) {
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// The token stays an empty string when readAccessToken returns null.
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token,
					new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException arg0) {
						}

						@Override
						public void onComplete(Bundle bundle) {
							// The parsed token is written back so the next web share can reuse it;
							// the exception and cancel callbacks do nothing.
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							AccessTokenKeeper.writeAccessToken(
									getApplicationContext(), newToken);

						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 当{@link IWeiboShareAPI#getWeiboAppSupportAPI()} <
	 * 10351 时，只支持分享单条消息，即 文本、图片、网页、音乐、视频中的一种，不支持Voice消息。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 * @param hasWebpage
	 *            分享的内容是否有网页
	 * @param hasMusic
	 *            分享的内容是否有音乐
	 * @param hasVideo
	 *            分享的内容是否有视频
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage,
			boolean hasWebpage, boolean hasMusic, boolean hasVideo) {

		// 1. 初始化微博的分享消息
		// 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
		WeiboMessage weiboMessage = new WeiboMessage();
		// A WeiboMessage carries one mediaObject, so when both flags are set the image assignment
		// runs second and replaces the text.
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.mediaObject = getImageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * Returns the raw editor text, not the trimmed content field, so shared text keeps its spaces
	 * and line breaks.
	 */
	private String getSharedText() {
		String shareText = contentet.getText().toString();
		return shareText;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		// Uses the same thumbnail priority as wechatShare and also leaves the chosen bitmap in the
		// bitmap field.
		ImageObject imageObject = new ImageObject();
		if (smallBitmap == null) {
			if (newBitmap != null) {
				bitmap = newBitmap;
			} else {
				bitmap = BitmapFactory
					.decodeResource(this.getResources(), R.drawable.logos);
			}
			
		} else {
			bitmap = smallBitmap;
		}
		if(bitmap == null){
			bitmap = BitmapFactory
					.decodeResource(this.getResources(), R.drawable.logos);
		}

		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * Every result goes to the SSO handler first so Weibo authorisation can complete, and the
	 * switch then handles the two picker codes. resultCode is not checked, so a cancelled pick is
	 * recognised by null data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case ALBUM:
			if (data != null) {
				ContentResolver resolver = this.getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				try {
					// Loads the full image, passes half its width and height to zoomBitmap, and
					// recycles the original right after. Example: a 3000x4000 photo is scaled with
					// 1500 and 2000.
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						smallBitmap = ImageTools.zoomBitmap(photo,
								(photo.getWidth() / 2), (photo.getHeight() / 2));
						photo.recycle();
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = "" + year + month + "" + day + "" + hour
								+ "" + minute + "" + second;

						// The slot named by IMG gets the bitmap, the next slot becomes visible
						// along with the upload text, and the Base64 form is appended to imglist;
						// slot 4 has no next slot to reveal.
						if (IMG == 1) {
							imageview1.setImageBitmap(smallBitmap);
							img1 = true;
							imageview2.setVisibility(View.VISIBLE);
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(smallBitmap);
							// imglist gains one entry per handled result in arrival order, so the
							// upload string follows the order in which pictures were picked.
							imglist.add(bitmaptobase64);
						}
						if (IMG == 2) {
							imageview2.setImageBitmap(smallBitmap);
							img2 = true;
							imageview3.setVisibility(View.VISIBLE);
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(smallBitmap);
							imglist.add(bitmaptobase64);
						}
						if (IMG == 3) {
							imageview3.setImageBitmap(smallBitmap);
							img3 = true;
							imageview4.setVisibility(View.VISIBLE);
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(smallBitmap);
							imglist.add(bitmaptobase64);
						}
						if (IMG == 4) {
							imageview4.setImageBitmap(smallBitmap);
							img4 = true;
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(smallBitmap);
							imglist.add(bitmaptobase64);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				toast.showToast("未选取任何手机相册作为头像");
			}
			break;
		case CAMERA:
			if (data != null) {
				Uri uri = data.getData();
				// Only the extras path is handled; a result that carries a URI adds nothing.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
						// Scaled to half size like the gallery path, kept in newBitmap, and the
						// full thumbnail is then recycled.
						newBitmap = ImageTools.zoomBitmap(photo,
								(photo.getWidth() / 2), (photo.getHeight() / 2));
						photo.recycle();
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = "" + year + month + "" + day + "" + hour
								+ "" + minute + "" + second;

						if (IMG == 1) {
							imageview1.setImageBitmap(newBitmap);
							img1 = true;
							imageview2.setVisibility(View.VISIBLE);
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(newBitmap);
							imglist.add(bitmaptobase64);
						}
						if (IMG == 2) {
							imageview2.setImageBitmap(newBitmap);
							img2 = true;
							imageview3.setVisibility(View.VISIBLE);
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(newBitmap);
							imglist.add(bitmaptobase64);
						}
						if (IMG == 3) {
							imageview3.setImageBitmap(newBitmap);
							img3 = true;
							imageview4.setVisibility(View.VISIBLE);
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(newBitmap);
							imglist.add(bitmaptobase64);
						}
						if (IMG == 4) {
							imageview4.setImageBitmap(newBitmap);
							img4 = true;
							uploadtv.setVisibility(View.VISIBLE);
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(newBitmap);
							imglist.add(bitmaptobase64);
						}
					}
				}
			} else {
				toast.showToast("未拍取任何图片作为头像");
			}
			break;
		}
	}

	/**
	 * Builds the choose-source popup at full width and content height; its three buttons report to
	 * this activity's onClick.
	 */
	public void initUserPopuptWindow() {
		// 获取自定义布局文件userimagepopupview.xml的视图
		View userView = View.inflate(this, R.layout.userimagepopupview, null);
		localbtn = (Button) userView
				.findViewById(R.id.userimagepopuview_localbtn);
		camerabtn = (Button) userView
				.findViewById(R.id.userimagepopuview_camerabtn);
		cancalbtn = (Button) userView
				.findViewById(R.id.userimagepopuview_cancalbtn);
		localbtn.setOnClickListener(this);
		camerabtn.setOnClickListener(this);
		cancalbtn.setOnClickListener(this);

		userimg_ppw = new PopupWindow(userView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable lets touches outside dismiss the window; the ColorDrawable set
		// below replaces this one.
		userimg_ppw.setBackgroundDrawable(new BitmapDrawable());
		userimg_ppw.setOutsideTouchable(true);// 设置点击窗口外部则销毁
		userimg_ppw.setAnimationStyle(R.style.AnimBottom);
		// 弹出窗口显示时，设置屏幕透明度，屏幕背景虚化效果
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		userimg_ppw.setBackgroundDrawable(dw);
	}

	/**
	 * 获取PopupWindow实例
	 */
	public void getUserPopupWindowInstance() {
		// On first use the popup is created; later calls dismiss the existing one so the caller
		// can show it again.
		if (null != userimg_ppw) {
			userimg_ppw.dismiss();
		} else {
			initUserPopuptWindow();
		}
	}

	/**
	 * 隐藏弹出窗口
	 */
	public void dismissUserPpw() {
		// Does nothing when the popup was never created, so every click branch can call it.
		if (null != userimg_ppw) {
			userimg_ppw.dismiss();
		}
	}

	// 上传动态内容
	private void requestSaveObject(final String main) {
		// Each send has its own hasError1 and lresult1, so a second tap cannot reset the first
		// one's. onFinished then decides: an error, a cancel or a missing body gives the failure
		// toast.
		new Thread() {
			// Reads the user key at send time and passes the post text and the upload url as query
			// parameters.
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/"
						+ "dynaEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("main", main);
				params.addQueryStringParameter("url", url);
				x.http().get(params, new Callback.CommonCallback<String>() {
					private boolean hasError1 = false;
					private String lresult1 = null;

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
						if (hasError1 || lresult1 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseSaveJson(lresult1);
						}
					}

				});
			}
		}.start();
	}

	/**
	 * The reply is JSON with a boolean "error" and a message in "main". On success the message is
	 * shown, the screen closes and issuccess is set; a reply that fails to parse is only logged.
	 */
	private void parseSaveJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			if(!error){
				toast.showToast(msg);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				issuccess = true;
			}else{
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 上传动态图片，返回url（动态id）
	private void requestSaveImgObject(final String stream) {
		new Thread() {
			public void run() {
				// Resets the shared fields before queueing, so onFinished does not read an earlier
				// request's result.
				hasError2 = false;
				lresult2 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/"
						+ "dynaImagesInsert.json";
				RequestParams params = new RequestParams(urlss);
				// Sent as body parameters because the stream holds every picture in Base64.
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("stream", stream);
				// 用于上传
				x.http().post(params, new Callback.CommonCallback<String>() {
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
						// A network error or no reply body shows the common failure text;
						// otherwise the JSON is parsed.
						if (hasError2 || lresult2 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseSaveImgJson(lresult2);
						}
					}

				});
			}
		}.start();
	}

	private void parseSaveImgJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			// url is taken from "main" before error is checked, so a failed upload also replaces
			// it.
			url = object.getString("main");
			if (!error) {
				// main 为上传图片的 url
				toast.showToast("上传成功");
				pic = true;
			} else {
				toast.showToast("上传失败");
				pic = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 动态发送中，点击返回键提示
	public void showDialogs(String msg) {
		// The dialog cannot be cancelled, so the user must choose. "放弃操作" cancels the uploaded
		// pictures on the server and the screen closes once that reply parses; "继续操作" only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("放弃操作", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDelImgObject();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("继续操作", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/**
	 * Cancels with the same uid and url the upload produced, through the shared hasError3 and
	 * lresult3 pair.
	 */
	private void requestDelImgObject() {
		new Thread() {
			public void run() {
				hasError3 = false;
				lresult3 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUspace/"
						+ "cancelDyna.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("url", url);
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
						if (hasError3 || lresult3 == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseDelImgJson(lresult3);
						}
					}

				});
			}
		}.start();
	}
	
	/**
	 * Any reply that parses and has "main" closes the screen and shows that message; the error
	 * flag is not read.
	 */
	private void parseDelImgJson(String content){
		try {
			JSONObject object = new JSONObject(content);
			String msg = object.getString("main");
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the back key like the back arrow. For back, super is not called and false is
	 * returned, so the default back handling in super does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 如果动态创建发送还未成功，点击返回键，收不发送的动态，并清除掉所有的上传的图片
			if (imglist.size() > 0 & pic == true) {
				showDialogs("动态操作还未完成，确认要返回？");
			} else {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
			dismissUserPpw();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 微博授权回调 */
	public class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid session is saved for later shares; otherwise the toast adds the bundle's
			// "code" value when one is present.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(
						MineSpaceBasicDynamicEditorActivity.this, mAccessToken);
				toast.showToast("保存Token成功");
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				String message = "保存Token失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				toast.showToast(message);
			}
		}

		@Override
		public void onCancel() {
			toast.showToast("授权取消");

		}

		@Override
		public void onWeiboException(WeiboException e) {
			toast.showToast(e.getMessage());

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics session covers the time this screen is
		// in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each recycle is guarded by isRecycled because bitmap may be the same object as
		// smallBitmap or newBitmap, which one of the lines above has already recycled.
		if (smallBitmap != null && !(smallBitmap.isRecycled())) {
			smallBitmap.recycle();
		}
		if (newBitmap != null && !(newBitmap.isRecycled())) {
			newBitmap.recycle();
		}
		if (bitmap != null && !(bitmap.isRecycled())) {
			bitmap.recycle();
		}
		dismissUserPpw();
	}

	/**
	 * Caps the editor at 200 characters and keeps the counter text and its colour in step.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Length after the latest change, which afterTextChanged shows and compares.
		private int temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = contentet.getText();
			int len = editable.length();
			// Over 200, the text is cut to its first 200 characters, and setText re-enters this
			// watcher with length 200. The cursor returns to its old end, clamped to the new
			// length. Example: pasting to 205 characters with the cursor at the end leaves it at
			// 200.
			if (len > 200) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, 200);
				contentet.setText(newStr);
				editable = contentet.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;
			} else {
				temp = len;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter colour switches at 190: 189 uses edittextnum_b and 190 uses
			// edittextnum_s.
			if (temp < 190) {
			lefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				lefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			lefttv.setText(temp + "/");
			// Reaching exactly 200 also shows the warning, not only truncation.
			if (temp >= 200) {
				toast.showToast("动态内容长度不可超过200个字符");
			}

		}
	};
}
