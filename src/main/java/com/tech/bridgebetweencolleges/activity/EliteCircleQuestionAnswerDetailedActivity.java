/*
 * Shows one question-and-answer post: it loads the post body and its two-level reply list from the
 * server, and lets the user re-sort, page, reply, bookmark and share it. requestObject and
 * requestPageObject each start a thread that submits an xUtils GET, and the callback's onFinished
 * hands the JSON text to parseJson or parsePageJson. Those parsers fill the header views, split
 * the HTML body into text and image views, and rebuild fatherlist, fathermap and mData for the
 * expandable list adapter. Both request paths share the sort and page fields: a full load resets
 * page to 1, while each "more" tap increments it first and rolls it back when the request or the
 * reply fails. Sharing goes through a bottom popup whose buttons route back into onClick and send
 * the post link to WeChat, Weibo or an email chooser, with the downloaded host avatar or a logo
 * resource as the picture.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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
import com.tech.bridgebetweencolleges.adapter.QuestionAnswerAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.weiboapi.AccessTokenKeeper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own click listener, for both the page and the share popup, and its own Weibo
 * response handler, so every tappable view and every Weibo share result is dispatched through
 * methods of this one class.
 */
public class EliteCircleQuestionAnswerDetailedActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
    /**
     * Header views that parseJson fills from the post's "main" object: title, type, cost (shown in
     * scoretv) and reply_num.
     */
    private ImageView backiv;
    private TextView  titletv;
    private TextView  typetv;
    private TextView  scoretv;
    private TextView  replytv;

    /**
     * Host avatar, name and time; tapping the avatar opens that member's space, but only when
     * member_id has been set by a successful parse.
     */
    private ImageView hostiv;
    private TextView  hostnametv;
    private TextView  hosttimetv;

    /**
     * showcontentlayout is hidden when the post body is empty; contentlayout receives one TextView
     * or ImageView per piece of the split HTML body, in body order, and is only filled by the
     * "default" load.
     */
    private RelativeLayout  showcontentlayout;
    private LinearLayout    contentlayout;
    private TextView        numtv;
    private TextView        defaulttv;
    private TextView        timetv;

    /**
     * Groups in listview are top-level replies and children are each reply's "feed" sub-replies;
     * group clicks are consumed in initView, so groups can't be collapsed by tapping.
     */
    private ExpandableListView         listview;
    private QuestionAnswerAdapter      adapter;
    private TextView                   nodatetv;
    /**
     * fatherlist holds top-level replies in server order, and fathermap maps each reply id to its
     * sub-reply list. mData is rebuilt from both so that mData.get(i) is the sub-reply list of
     * fatherlist.get(i), the index pairing the adapter receives; sonlist only holds each list
     * briefly while mData is built.
     */
    private List<Forum>                fatherlist;
    private HashMap<String,List<Forum>> fathermap;
    private List<Forum>                  sonlist;
    private List<List<Forum>>            mData;

    /**
     * Load-more button; its label switches to a loading text while a page request runs and back
     * afterwards, and it is hidden when there are no replies or a full load fails.
     */
    private TextView moretv;

    /**
     * Post id from the launching intent's "pid" extra; it is sent with every request and passed on
     * to the adapter, the reply screen and the bookmark request.
     */
    private String pid;

     //分页数据的uid
     private String uid;
     //清求的参数，默认与时间
     private String sort = "default";
     //请求的页码
     private Integer page = 1;

     private ToastUtils toast;

    /**
     * Loading and error text; each place that shows it hides layout, and each place that shows
     * layout hides it, so only one is visible at a time.
     */
    private TextView errortv;

    private RelativeLayout replylayout;
    private RelativeLayout sharelayout;
    private RelativeLayout collectionlayout;
    /**
     * Bookmark icon whose background shows the state: love_p when the post's "store" value is "1"
     * or a bookmark request succeeds, love_d otherwise.
     */
    private ImageView collectioniv;

    /**
     * Also passed as the "introduction" extra when a body image is opened full screen.
     */
    private String title;//精英问答的标题
    /**
     * Created on the first share tap and then kept for the life of the activity, so later taps
     * reuse the same popup.
     */
    public PopupWindow shareppw;//弹窗对象

    //分享的控件ID
    private ImageView closeiv;
    /**
     * Share popup buttons, looked up in initSharePopuptWindow; their ids are cases in onClick.
     */
    private ImageView weixiniv;
    private ImageView weixinfriendiv;
    private ImageView xinweiboiv;
    private ImageView emailiv;
    private ScrollView sv;

    /**
     * The whole content area that errortv replaces while a full load is running or after it fails.
     */
    private RelativeLayout layout;
    /**
     * Share link taken from the post; every share method falls back to the site home page when it
     * is empty, "null" or null.
     */
    private String url;
    /**
     * Host's member id; onClick checks it before opening that member's space.
     */
    private String member_id;

    //是否已收藏标志位
    private String store;
    /**
     * Server's is_author value for the post, passed unchanged to QuestionAnswerAdapter; it stays
     * "0" until the first successful parse.
     */
    private String is_author = "0";
    /**
     * Starts as the generic error text from StringUtils and is overwritten with the server's
     * "main" message whenever a response reports error true; it is then shown in errortv or as a
     * toast.
     */
    private String errors = StringUtils.getErrorString();
    //分页的新增加数据标志位
    private int befornum;
    /**
     * Reply counts taken before and after parsePageJson appends a page; their difference is the
     * number of new replies reported to the user.
     */
    private int afternum;
    //问答正文的html内容
    private String html;

    //设置默认的图片显示和资源图片id
    private DisplayImageOptions options;
    /**
     * options is for the host avatar (loading stub, default host image on empty URI or failure);
     * optionss is for body images (default background, no stub). Both cache in memory and on disk
     * and decode as RGB_565.
     */
    private DisplayImageOptions optionss;

    /**微信API**/
    private IWXAPI wxApi;
    //新浪微博分享用到
    private SsoHandler mSsoHandler;
    /**
     * Created and registered in onCreate, then used for Weibo install and API-level checks, for
     * sending share requests and for handling the intents the Weibo client returns.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    /** 授权信息，Token：授权Token、uid：该用户的ID */
    private Oauth2AccessToken mAccessToken;
    /**授权用到**/
    private AuthInfo mAuthInfo;
    //发送到微信的图片
    private Bitmap bitmap;

    //记录回复数
    public static String reply = "";
    //下载网络资源所用的标志位
    private boolean hasError1 = false;
    /**
     * hasError2 and lresult2 belong to requestPageObject, and hasError3 and lresult3 to
     * requsetCollectionObject; each pair is cleared when its request starts, set by onSuccess or
     * onError, and read in onFinished.
     */
    private boolean hasError2 = false;
    private boolean hasError3 = false;
    private String lresult1 = null;
    private String lresult2 = null;
    private String lresult3 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elitecirclequestionanswerdetailed);
        // initView reads the pid extra and already starts the first load, so that request is in
        // flight before the Weibo objects below are created.
        initView();

        // 新浪微博授权
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 读取已保存的授权 Token
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        //微博授权初始化
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // One SsoHandler serves both SSO and web authorization in onClick; onActivityResult
        // forwards results to it, so it must exist before any authorization starts.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        // 注册到新浪
        mWeiboShareAPI.registerApp();

        // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
        // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
        // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
        // 失败返回 false，不调用上述回调
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    public void initView() {
        // initView finds every view, wires the click listeners, sets up the image options and the
        // empty reply collections, then starts the first load as its last step.
        toast = new ToastUtils(this);
        //获取列表对应的ID
        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        //获取微信API实例并注册
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The WeChat app id is registered once here; the share cases in onClick then use wxApi for
        // the install check and wechatShare uses it to send.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 创建图片配置类
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        BridgeApplication.imageLoader.init(configuration);

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_avatar_loading) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.videos_defaulthost)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.videos_defaulthost)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
        // 创建图片配置类
        ImageLoaderConfiguration configurationss = ImageLoaderConfiguration.createDefault(this);
        BridgeApplication.imageLoader.init(configurationss);

        optionss = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.today_default_bg)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.today_default_bg)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成

        errortv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_errortv);
        layout = (RelativeLayout) findViewById(R.id.activity_elitecirclequestionanswerdetailed_showlayout);
        sv = (ScrollView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_contentlayout);
        // Starts the content at the top of the scroll view.
        sv.smoothScrollTo(0,0);
        backiv = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_backiv);
        backiv.setOnClickListener(this);

        titletv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_titletv);
        typetv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_title_typetv);
        scoretv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_title_readtv);
        replytv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_title_replytv);

        hostiv = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_hostiv);
        hostiv.setOnClickListener(this);
        hostnametv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_hostnametv);
        hosttimetv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_hosttimetv);

        showcontentlayout = (RelativeLayout) findViewById(R.id.activity_elitecirclequestionanswerdetailed_showcontentlayout);
        contentlayout = (LinearLayout) findViewById(R.id.activity_elitecirclequestionanswerdetailed_contentlinearlayout);
        numtv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_replynumtv);
        defaulttv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_defaulttv);
        timetv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_timetv);

        defaulttv.setOnClickListener(this);
        timetv.setOnClickListener(this);

        listview = (ExpandableListView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_listview);
        // FOCUS_AFTER_DESCENDANTS lets focusable views inside the reply rows take focus before the
        // list itself does.
        listview.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        // Removes the expand/collapse arrow, since the groups are always kept open.
        listview.setGroupIndicator(null);
        // Returning true consumes every group click, so tapping a reply never collapses it;
        // together with the expandGroup loops in the parsers, every sub-reply list stays open.
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
                return true;
            }
        });

        nodatetv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_nodatetv);

        // The lists are created once; the parsers empty them in place instead of replacing them,
        // while fathermap is swapped for a new map on each full load.
        fatherlist = new ArrayList<Forum>();
        fathermap = new HashMap<String, List<Forum>>();
        sonlist = new ArrayList<Forum>();
        mData = new ArrayList<List<Forum>>();

        moretv = (TextView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_moretv);
        moretv.setOnClickListener(this);

        replylayout = (RelativeLayout) findViewById(R.id.activity_elitecirclequestionanswerdetailed_replylayout);
        sharelayout = (RelativeLayout) findViewById(R.id.activity_elitecirclequestionanswerdetailed_sharelayout);
        collectionlayout = (RelativeLayout) findViewById(R.id.activity_elitecirclequestionanswerdetailed_collectionlayout);
        collectioniv = (ImageView) findViewById(R.id.activity_elitecirclequestionanswerdetailed_collectioniv);

        replylayout.setOnClickListener(this);
        sharelayout.setOnClickListener(this);
        collectionlayout.setOnClickListener(this);

        // Only this first load passes "default", which is the only type for which parseJson
        // renders the HTML body; every later reload passes "other".
        requestObject("default");
    }
    /**
     * 网络请求数据
     */
    public void requestObject(final String type){
        // Runs on the calling thread before the worker starts, so the loading text appears right
        // away.
        layout.setVisibility(View.GONE);
        errortv.setVisibility(View.VISIBLE);
        errortv.setText("数据加载中...");
        // The thread only builds and submits the request; xUtils runs the network call itself and
        // delivers the callbacks below on the main thread, which parseJson relies on because it
        // touches views.
        new Thread(){
            @Override
            public void run() {
                // Every full load starts again from page 1, dropping any extra pages loaded
                // through "more".
                page = 1;
                // These fields are reset before each request. The callback below keeps its own
                // flag and result, so overlapping reloads do not share an outcome.
                hasError1 = false;
                lresult1 = null;
                // The uid is read again on every request, so a login that happens between requests
                // is used by the next one.
                uid = BridgeApplication.getKey();
                String urlss = Bridge_URL.BASE_URL  + "NewVerSelite/epostDetail.json";
                RequestParams params = new RequestParams(urlss);
                params.addQueryStringParameter("uid",uid);
                params.addQueryStringParameter("pid", pid);
                params.addQueryStringParameter("sort",sort);
                // The query carries uid, pid, the current sort ("default" or "time") and the page,
                // which is always "1" here.
                params.addQueryStringParameter("page", page.toString());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    private boolean hasError1 = false;
                    private String lresult1 = null;

                    @Override
                    public void onSuccess(final String result) {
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
                        // onFinished runs after either onSuccess or onError; parseJson runs only
                        // when no error occurred and a body arrived, and any other outcome
                        // replaces the content with the failure text.
                        if (!hasError1 && lresult1 != null) {
                            parseJson(lresult1,type);
                        } else{
                            layout.setVisibility(View.GONE);
                            errortv.setVisibility(View.VISIBLE);
                            errortv.setText(StringUtils.getFailureString());
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * 解析网络请求回来的数据并且更新UI
     * @param context
     */
    public void parseJson(String context,String type){
        // Shows the content first; the error branch at the end hides it again if the server
        // reports an error.
        layout.setVisibility(View.VISIBLE);
        errortv.setVisibility(View.GONE);
        // removeAll with the list itself empties it, so all three lists start empty and the new
        // map drops every sub-reply list from the previous load.
        fatherlist.removeAll(fatherlist);
        fathermap = new HashMap<String, List<Forum>>();
        mData.removeAll(mData);
        sonlist.removeAll(sonlist);
        // If any JSON call throws, error keeps its false value, so the code after the catch still
        // runs with whatever replies were parsed before the exception.
        boolean error = false;
        try {
            JSONObject object = new JSONObject(context);
            // A missing "error" key makes getBoolean throw, which takes the catch path described
            // above.
            error = object.getBoolean("error");
            if(!error){
                errortv.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                JSONObject ob = object.getJSONObject("main");
                titletv.setText(ob.getString("title"));
                title = ob.getString("title");
                typetv.setText(ob.getString("type"));
                scoretv.setText(ob.getString("cost"));
                is_author = ob.getString("is_author");
                replytv.setText(ob.getString("reply_num"));
                // A public static copy of the reply count, kept as the raw string from the server.
                reply = ob.getString("reply_num");
                numtv.setText("共" + ob.getString("reply_num") + "条回答");
                member_id = ob.getString("member_id");
                url = ob.getString("url");
                String path = ob.getString("avatar");
                // When an avatar path is present it is shown and also downloaded separately into
                // bitmap, which the share methods use as the picture; otherwise the default host
                // image is shown and bitmap is left as it was.
                if(path != null && !"".equals(path) && !"null".equals(path)){
                    BridgeApplication.imageLoader.displayImage(path,hostiv, options, new AnimateFirstDisplayListener());
                    requestBitmap(path);

                }else{
                    hostiv.setImageResource(R.drawable.videos_defaulthost);
                }
               // A "store" value of "1" shows the filled icon; any other value, including a
               // missing-looking "null", shows the empty one.
               store = ob.getString("store");
               if("1".equals(store)){
                   collectioniv.setBackgroundResource(R.drawable.love_p);
               }else{
                   collectioniv.setBackgroundResource(R.drawable.love_d);
               }
                String  name = ob.getString("nick_name");
                // An empty or "null" nickname shows the placeholder text for an unnamed host
                // instead.
                if("".equals(name) || "null".equals(name) || name == null){
                    hostnametv.setText("楼主名未填写");
                }else{
                    hostnametv.setText(name);
                }
                hosttimetv.setText(ob.getString("c_time"));

                // Only a "default" load renders the body; contentlayout is not emptied in this
                // method, so the views added by the first load stay in place during "other"
                // reloads and are not added twice.
                if("default".equals(type)){
                    html = ob.getString("intro");
                    if (!"".equals(html) && !"null".equals(html) && html != null) {
                        showcontentlayout.setVisibility(View.VISIBLE);

                        // 利用正则表达式获取网页中的图片地址
                        String reg = "<img.*?src\\s*=\\s*(.*?)[^>]*?>";
                        // The pattern lazily matches each whole <img ...> tag up to its closing
                        // '>', so group(0) is the complete tag text.
                        Pattern pat = Pattern.compile(reg);
                        Matcher matcher = pat.matcher(html);
                        // Example: "Hi<img src="a.png">Bye" becomes "Hi", the marker, the tag, the
                        // marker and "Bye", and the split below yields "Hi", the tag and "Bye".
                        // The matcher scans the original string, so reassigning html inside the
                        // loop does not change which tags are found.
                        while (matcher.find()) {
                            // 用分隔标记包住图片标签，以便把图片与文字分开
                            html = html.replace(matcher.group(0), "BRIDGEIMGSPLIT" + matcher.group(0) + "BRIDGEIMGSPLIT");
                        }
                        // A body that starts with a tag, or two tags in a row, yields empty pieces
                        // (for example "" first); the empty-string checks below skip them, so they
                        // add no view.
                        String[] strs = html.split("BRIDGEIMGSPLIT");

                        for (int i = 0; i < strs.length; i++) {
                            ImageView imageview = null;
                            TextView textview = null;
                            // Because each tag is wrapped whole by the markers, image pieces start
                            // with "<img"; every other piece is treated as text that may still
                            // hold other HTML.
                            if (strs[i].startsWith("<img")) {
                                // getImgStr pulls the image address out of the tag; when it is
                                // empty or "null", the piece adds no view at all.
                                String imgpathstr = StringUtils.getImgStr(strs[i]);
                                if(!"".equals(imgpathstr) && !"null".equals(imgpathstr) && imgpathstr != null){
                                    // Relative image paths get the site host added in front; paths
                                    // that are already absolute are left as they are.
                                    if(!imgpathstr.startsWith("http://") && !imgpathstr.startsWith("https://")){
                                        imgpathstr = "http://www.campusbridge.example" + imgpathstr;
                                    }
                                // The final copy is what the click listener captures, so it opens
                                // the absolute address built just above.
                                final String pathss = imgpathstr;
                                imageview = new ImageView(this);
                                // 将URL对应的图片URL添加到图片控件中
                                BridgeApplication.imageLoader.displayImage(imgpathstr, imageview, optionss, new AnimateFirstDisplayListeners());

                                // FIT_START with adjustViewBounds keeps the image's aspect ratio
                                // and aligns it to the top-left inside a wrap-content box with
                                // 10px padding.
                                imageview.setScaleType(ImageView.ScaleType.FIT_START);
                                // 设置图片控件
                                imageview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                imageview.setPadding(10, 10, 10, 10);
                                imageview.setAdjustViewBounds(true);

                                // Tapping a body image opens PositionCompanyBigImagesActivity with
                                // the image address and the post title.
                                imageview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(EliteCircleQuestionAnswerDetailedActivity.this, PositionCompanyBigImagesActivity.class);
                                        intent.putExtra("path", pathss);
                                        intent.putExtra("introduction", title);
                                        startActivity(intent);
                                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    }
                                });
                                }
                            } else {
                                String textviewstr = strs[i];
                                if (!"".equals(textviewstr) && !"null".equals(textviewstr) && textviewstr != null) {
                                    // RemoveHtml strips the remaining markup; a piece made only of
                                    // tags ends up empty and adds no TextView.
                                    String content = StringUtils.RemoveHtml(textviewstr);
                                    if(!"".equals(content) && !"null".equals(content) && content != null) {
                                        textview = new TextView(this);
                                        textview.setText(content);
                                        textview.setPadding(10, 10, 10, 10);
                                        textview.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
                                        textview.setTextSize(13);
                                    }
                                }
                            }
                            // At most one of textview and imageview is set per piece, so views are
                            // appended in the same order as the pieces of the body.
                            if (textview != null) {
                                contentlayout.addView(textview);
                            }
                            if (imageview != null) {
                                contentlayout.addView(imageview);
                            }
                        }
                    }else{
                        showcontentlayout.setVisibility(View.GONE);
                    }
                }


                // The "reply" array is read for both load types; a missing key throws into the
                // catch, leaving the lists as parsed so far.
                JSONArray replyarray = object.getJSONArray("reply");

                // Each reply becomes a Forum, and its "feed" array becomes the sub-reply list
                // stored under the reply's id. If two replies share an id, put keeps the later
                // list, and both groups then show it when mData is built.
                for(int m = 0;m < replyarray.length(); m++){
                    JSONObject o = (JSONObject) replyarray.opt(m);
                    Forum ff = new Forum();

                    ff.setMember_id(o.getString("member_id"));
                    ff.setContent(o.getString("body"));
                    ff.setZan(o.getString("praise"));
                    ff.setReply_num(o.getString("discuss"));
                    ff.setName(o.getString("nick_name"));
                    ff.setId(o.getString("id"));
                    ff.setIs_take(o.getString("is_take"));
                    ff.setIs_cover(o.getString("is_cover"));
                    ff.setTime(o.getString("c_time"));
                    ff.setPicpath(o.getString("avatar"));
                    //得到二级回复的Json数组
                    JSONArray array = o.getJSONArray("feed");
                    List<Forum> listss = new ArrayList<Forum>();
                    String  id = o.getString("id");
                    for(int i = 0;i < array.length();i++){
                        JSONObject obss = (JSONObject) array.opt(i);
                        Forum f = new Forum();
                        f.setId(obss.getString("id"));
                        f.setName(obss.getString("mname"));
                        f.setContent(obss.getString("body"));
                        f.setReplyname(obss.getString("pname"));
                        f.setTime(obss.getString("c_time"));
                        listss.add(f);
                    }
                    // The map is keyed by id rather than by position, so mData has to be rebuilt
                    // from fatherlist afterwards to get the index order the adapter needs.
                    fathermap.put(id, listss);
                    fatherlist.add(ff);
                }

            }else{
                // With error true, the server's "main" message is kept for display, the lists stay
                // empty and the error branch below shows the message.
                errors = object.getString("main");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //判断是否为空
        if(!error) {
            // An empty reply array shows the empty-list text and hides both the list and the
            // load-more button.
            if(fatherlist.size() > 0){

                listview.setVisibility(View.VISIBLE);
                moretv.setVisibility(View.VISIBLE);
                nodatetv.setVisibility(View.GONE);

                // Builds mData in fatherlist order, so index i holds the sub-reply list stored for
                // reply i's id.
                for(int i = 0;i < fatherlist.size();i++){
                    String sss = fatherlist.get(i).getId();
                    sonlist = fathermap.get(sss);
                    mData.add(sonlist);
                }
                // A new adapter is created on every load instead of updating the old one; it
                // receives this activity twice, the two aligned lists, the post id and the author
                // flag.
                adapter = new QuestionAnswerAdapter(this,this,fatherlist,mData,pid,is_author);
                listview.setAdapter(adapter);

                // Right after setAdapter no group is expanded, so getCount() counts one row per
                // group; the bound is taken before the loop, so rows added by expanding do not
                // extend it.
                int groupCount = listview.getCount();
                for (int i = 0; i < groupCount; i++) {
                    listview.expandGroup(i);
                }
            }else{
                nodatetv.setVisibility(View.VISIBLE);
                nodatetv.setText("回复列表暂为空");
                listview.setVisibility(View.GONE);
                moretv.setVisibility(View.GONE);
            }
        }else{
            // The server's error message replaces the content, and the load-more button is hidden
            // as well.
            errortv.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            errortv.setText(errors);
            moretv.setVisibility(View.GONE);
        }
    }
    /**
     * 网络请求加载更多数据
     */
    public void requestPageObject(){

        // page has already been incremented by onClick before this runs, and the current sort is
        // sent along, so the next page follows the same ordering.
        new Thread(){
            @Override
            public void run() {
                hasError2 = false;
                lresult2 = null;
                uid = BridgeApplication.getKey();
                String urlss = Bridge_URL.BASE_URL  + "NewVerSelite/epostDetail.json";
                RequestParams params = new RequestParams(urlss);
                params.addQueryStringParameter("uid",uid);
                params.addQueryStringParameter("pid", pid);
                params.addQueryStringParameter("sort",sort);
                params.addQueryStringParameter("page", page.toString());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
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
                        // On failure the page is rolled back (for example from 3 to 2), so the
                        // next tap asks for the same page again, and the button label is restored.
                        if (!hasError2 && lresult2 != null) {
                            parsePageJson(lresult2);
                        } else {
                            page = page - 1;
                            toast.showToast(StringUtils.getFailureString());
                            moretv.setText("加载更多");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 解析网络请求回来的分页数据并且更新UI
     * @param context
     */
    public void parsePageJson(String context){
        // The label is reset first, so it is restored on every outcome below.
        moretv.setText("加载更多");
        // The reply count before this page is appended; the rollback and the new-reply count below
        // are both measured from it.
        befornum = fatherlist.size();
        boolean error = false;
        try {
            JSONObject object = new JSONObject(context);
            error = object.getBoolean("error");
            if(!error){

                errortv.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                // New replies are appended to fatherlist and added to fathermap; replies from
                // earlier pages are kept.
                JSONArray replyarray = object.getJSONArray("reply");

                for(int m = 0;m < replyarray.length(); m++){
                    JSONObject o = (JSONObject) replyarray.opt(m);
                    Forum ff = new Forum();
                    ff.setMember_id(o.getString("member_id"));
                    ff.setContent(o.getString("body"));
                    ff.setZan(o.getString("praise"));
                    ff.setReply_num(o.getString("discuss"));
                    ff.setName(o.getString("nick_name"));
                    ff.setId(o.getString("id"));
                    ff.setIs_take(o.getString("is_take"));
                    ff.setIs_cover(o.getString("is_cover"));
                    ff.setTime(o.getString("c_time"));
                    ff.setPicpath(o.getString("avatar"));
                    //得到二级回复的Json数组
                    JSONArray array = o.getJSONArray("feed");
                    List<Forum> listss = new ArrayList<Forum>();
                    String  id = o.getString("id");
                    for(int i = 0;i < array.length();i++){
                        JSONObject obss = (JSONObject) array.opt(i);
                        Forum f = new Forum();
                        f.setId(obss.getString("id"));
                        f.setName(obss.getString("mname"));
                        f.setContent(obss.getString("body"));
                        f.setReplyname(obss.getString("pname"));
                        f.setTime(obss.getString("c_time"));
                        listss.add(f);
                    }
                    fathermap.put(id, listss);
                    fatherlist.add(ff);
                }

            }else{
                errors = object.getString("main");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure only the replies appended in this call are removed. Example: 20
            // before, 5 appended, then an exception: subList(20, 25) is cleared, leaving 20. The
            // page is then rolled back and the method returns without touching the list view.
            fatherlist.subList(befornum, fatherlist.size()).clear();
            page = page - 1;
            toast.showToast(StringUtils.getFailureString());
            return;
        }
        if(!error) {
            if(fatherlist.size() > 0){

                listview.setVisibility(View.VISIBLE);
                moretv.setVisibility(View.VISIBLE);
                nodatetv.setVisibility(View.GONE);

                // mData is emptied and rebuilt from the whole fatherlist so that it lines up with
                // the appended replies.
                mData.removeAll(mData);
                for(int i = 0;i < fatherlist.size();i++){
                    String sss = fatherlist.get(i).getId();
                    sonlist = fathermap.get(sss);
                    mData.add(sonlist);
                }
                adapter = new QuestionAnswerAdapter(this,this,fatherlist,mData,pid,is_author);
                listview.setAdapter(adapter);

                int groupCount = listview.getCount();
                for (int i = 0; i < groupCount; i++) {
                    listview.expandGroup(i);
                }
            }else{
                nodatetv.setVisibility(View.VISIBLE);
                nodatetv.setText("回复列表暂为空");
                listview.setVisibility(View.GONE);
                moretv.setVisibility(View.GONE);
            }
        }else{
            // A server-reported error rolls the page back and shows the server's message, and the
            // method returns before the new-reply count is computed.
            page = page - 1;
            toast.showToast(errors);
            return;
        }
        afternum = fatherlist.size();
       // Example: 20 replies before and 30 after reports 10 new ones. No growth shows the
       // "no more" message.
       if(afternum - befornum > 0){
           toast.showToast("成功加载" + (afternum - befornum) + "条新回复");
       }else{
           toast.showToast("暂时没有新回复了");
       }
    }
    /**
     * 各个组建的点击事件
     */
    @Override
    public void onClick(View view) {
        // Handles the page's buttons and the share popup's buttons alike, since both sets are
        // wired to this listener; most cases also dismiss the popup.
        switch (view.getId()) {
            case R.id.activity_elitecirclequestionanswerdetailed_backiv:
                finish();
               // Closes with the same exit animation as the back key and also dismisses the share
               // popup if it is showing.
               overridePendingTransition(0, R.anim.activity_right_open);
                dismissPPW();
                break;

            case R.id.activity_elitecirclequestionanswerdetailed_hostiv:
                // member_id is only set by a successful parse, so tapping the avatar before that
                // shows the failure toast instead.
                if(!"".equals(member_id) && !"null".equals(member_id) && member_id != null){
                    Intent intentss = new Intent(this, MineSpacesActivity.class);
                    intentss.putExtra("uid", member_id);
                    startActivity(intentss);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }else{
                    toast.showToast("查看空间失败");
                }
                break;
            case R.id.activity_elitecirclequestionanswerdetailed_defaulttv:
                // sort is assigned before requestObject because its thread reads the field when it
                // builds the query; the two text colors are swapped to mark the active order, and
                // "other" leaves the body views as they are.
                sort = "default";
                requestObject("other");
                defaulttv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
                timetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
                dismissPPW();
                break;

            case R.id.activity_elitecirclequestionanswerdetailed_timetv:
                sort = "time";
                requestObject("other");
                timetv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_dss));
                defaulttv.setTextColor(getResources().getColor(R.color.NoopsycheAdapter_d));
                dismissPPW();
                break;

            case R.id.activity_elitecirclequestionanswerdetailed_moretv:
                // The page is raised before the request so requestPageObject sends the new value;
                // for example, the first tap sends page 2, and every failure path lowers it again.
                page = page + 1;
                moretv.setText("更多回复加载中...");
                requestPageObject();
                dismissPPW();
                break;

            case R.id.activity_elitecirclequestionanswerdetailed_replylayout:

                // Logged-in users go to the question-detail screen with the post id; otherwise
                // LoginActivity is started by class name with a fade transition.
                if (BridgeApplication.isLoginState()) {
                    Intent intent = new Intent(this , EliteCircleQuestionAnswerQuestionDetailedActivity.class);
                    intent.putExtra("pid", pid);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    Intent intents = new Intent();
                    intents.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
                    startActivity(intents);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
                dismissPPW();
                break;
            case R.id.activity_elitecirclequestionanswerdetailed_sharelayout:
                // The first tap creates the popup. On later taps getSharePopupWindowInstance only
                // dismisses the existing popup and returns, and the next line shows it again at
                // the bottom of the screen.
                getSharePopupWindowInstance();
                shareppw.showAtLocation((View) findViewById(R.id.activity_elitecirclequestionanswerdetailed_layoutssddff), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.activity_elitecirclequestionanswerdetailed_collectionlayout:

                if (BridgeApplication.isLoginState()) {
                    requsetCollectionObject();
                } else {
                    Intent intents = new Intent();
                    intents.setClassName(this, "com.tech.bridgebetweencolleges.activity.LoginActivity");
                    startActivity(intents);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
                dismissPPW();
                break;

            case R.id.sharepppopupview_closeiv:
                dismissPPW();
                break;
            // Both WeChat buttons first check that the client is installed; this one passes 1
            // (timeline) to wechatShare, and the next case passes 0 (chat session).
            case R.id.sharepppopupview_pengyouquaniv:

                if (!wxApi.isWXAppInstalled()) {
                    toast.showToast("还未安装微信客户端");
                } else {
                    wechatShare(1);
                }
                dismissPPW();
                break;
            case R.id.sharepppopupview_weixiniv:

                if (!wxApi.isWXAppInstalled()) {
                    toast.showToast("还未安装微信客户端");
                } else {
                    wechatShare(0);
                }
                dismissPPW();
                break;
            case R.id.sharepppopupview_weiboiv:
                // 检查授权认证是否可用
                String access_token = mAccessToken.getToken();
                if ("".equals(access_token) || "null".equals(access_token) || access_token == null) {
                    // 未授权时先进行授权
                    if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                        mSsoHandler.authorizeWeb(new EliteCircleQuestionAnswerDetailedActivity.AuthListener());

                    } else {
                        mSsoHandler.authorize(new EliteCircleQuestionAnswerDetailedActivity.AuthListener());
                    }
                } else {
                    // 新浪微博客户端分享
                    if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                        // The type strings "web" and "客户端" are compared again in sendMessage and
                        // sendMultiMessage; both branches share text and an image and set no other
                        // media.
                        sendMessage("web", true, true, false, false, false,
                                false);
                    } else {

                        sendMessage("客户端", true, true, false, false, false, false);
                    }


                }
                dismissPPW();
                break;
            case R.id.sharepppopupview_emaiiv:

                Intent it = new Intent(
                        android.content.Intent.ACTION_SEND);
                it.setType("text/plain");
                // The recipient is left blank for the user to fill in; the body carries the post
                // link, or the site home page when url is empty.
                String[] add = {""};
                String sub = "校企桥精英问答";
                String con;
                if(!"".equals(url) && !"null".equals(url) && url != null){
                    con = "我在校企桥精英问答发现了一个不错的问答推荐给你！" + "\n" + "问答链接：" + url;
                }else{
                    con = "我在校企桥精英问答发现了一个不错的问答推荐给你！" + "\n" + "问答链接：http://www.campusbridge.example/";
                }


                it.putExtra(android.content.Intent.EXTRA_EMAIL, add);
                it.putExtra(android.content.Intent.EXTRA_SUBJECT, sub);
                it.putExtra(android.content.Intent.EXTRA_TEXT, con);

                // The chooser lets the user pick any app that handles ACTION_SEND with plain text.
                startActivity(Intent.createChooser(it, "选择邮箱工具"));

                dismissPPW();
                break;
            default:
                break;
        }
    }
    /**
     * 微信分享链接方法
     */
    private void wechatShare(int flag) {
        // Shares the post as a web page: the link falls back to the site home page, and the
        // thumbnail is the downloaded avatar or the logo resource.
        WXWebpageObject webpage = new WXWebpageObject();
        if(!"".equals(url) && !"null".equals(url) && url != null){
            webpage.webpageUrl = url;
        }else{
            webpage.webpageUrl = "http://www.campusbridge.example/";
        }

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "校企桥精英问答";
        msg.description = "我在校企桥精英问答发现了一个不错的问答！";

        // The logo is decoded once and stored in bitmap, so later shares reuse it; onDestroy
        // recycles whatever bitmap holds.
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
        }
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
         /*
          * WXSceneSession 是分享到好友会话，WXSceneTimeline 是分享到朋友圈
          */
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    /**
     * Downloads the avatar into bitmap on a worker thread, since network access is not allowed on
     * the main thread; only the share methods read the result.
     */
    public void requestBitmap(final String pathss){
        new Thread(){
            @Override
            public void run() {
                if(pathss != null && !"".equals(pathss) && !"null".equals(pathss)){
                    URL url = null;
                    try {
                        url = new URL(pathss);
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    }
                    InputStream is = null;
                    if(url != null){
                        try {
                            is = url.openStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // If the URL was malformed or the stream failed to open, is is null and
                    // decodeStream returns null, so bitmap becomes null and the share methods load
                    // the logo instead.
                    bitmap = BitmapFactory.decodeStream(is);
                    if(is != null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
            // Forwards every activity result to the SSO handler so that an SSO authorization can
            // complete and reach AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only the success, cancel and failure codes show a toast; any other code is ignored.
        switch (baseResponse.errCode) {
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

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Called when the Weibo client returns to this activity after a share; the handling call
        // below turns the returned intent into an onResponse call.
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void sendMessage(String type, boolean hasText, boolean hasImage,
                             boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // Routing example: on the client path, an app that supports the share API at level 10351
        // or higher gets a multi message and a lower level gets a single message; the "web" path
        // always sends a multi message.
        if ("客户端".equals(type)) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                if (supportApi >= 10351) {
                    sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
                } else {
                    sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
                }
            } else {

                toast.showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
            }
        } else if ("web".equals(type)) {
            sendMultiMessage(type, hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);

        }

    }

    private void sendMultiMessage(String type, boolean hasText,
                                  boolean hasImage, boolean hasWebpage, boolean hasMusic,
                                  boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // A multi message can carry the text and the image together; the other media flags are
        // accepted but not used here.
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

        if ("客户端".equals(type)) {
            // 3. 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(this, request);
        } else if ("web".equals(type)) {
            // The web path builds the same AuthInfo as onCreate and passes the stored token, or ""
            // when none is stored; any token the SDK obtains along the way is saved in onComplete.
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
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
                            // The new token is written to storage only; the mAccessToken field
                            // keeps its old value until the activity reads it again.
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
     * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
     * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351
     * 时，支持同时分享多条消息，同时可以分享文字、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
     *
     * @see {@link #sendMultiMessage} 注意：当
     * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351
     * 时，只支持分享单条消息，即 文字、图片、网页、音乐、视频中的一种，不支持Voice消息。
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // A single message holds one media object, so when both flags are true, as onClick passes
        // them, the image replaces the text and only the image is sent.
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
     * Returns the fixed share sentence followed by a newline and the post link, or the site home
     * page when url is empty or "null".
     */
    private String getSharedText() {
        String text = "";
        if(!"".equals(url) && !"null".equals(url) && url != null){
            text = "我在校企桥精英问答发现了一个不错的问答！" + "\n" + url;
        }else{
            text = "我在校企桥精英问答发现了一个不错的问答！" + "\n" + "http://www.campusbridge.example/";
        }

        return text;
    }

    /**
     * 创建多媒体（文本）消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }

    /**
     * 创建多媒体（图片）消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        // Uses the downloaded avatar when there is one; otherwise the logo is decoded and stored
        // in bitmap for later shares.
        ImageObject imageObject = new ImageObject();

        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logos);
        }
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    /**
     * 分享窗口实例
     */
    public void getSharePopupWindowInstance() {
        // When the popup already exists it is only dismissed here; the share case in onClick shows
        // it again straight after this returns.
        if (null != shareppw) {
            shareppw.dismiss();
            return;
        } else {
            initSharePopuptWindow();
        }
    }

    /**
     * Inflates the share layout, wires its five buttons to this activity's onClick, and builds a
     * full-width, wrap-height popup that animates in from the bottom.
     */
    public void initSharePopuptWindow() {

        // 获取自定义布局文件sharepppopupview.xml的视图
        View popupWindow_view = View.inflate(this,
                R.layout.sharepppopupview, null);

        closeiv = (ImageView)popupWindow_view.findViewById(R.id.sharepppopupview_closeiv);
        weixiniv = (ImageView)popupWindow_view.findViewById(R.id.sharepppopupview_weixiniv);
        weixinfriendiv = (ImageView)popupWindow_view.findViewById(R.id.sharepppopupview_pengyouquaniv);
        xinweiboiv = (ImageView)popupWindow_view.findViewById(R.id.sharepppopupview_weiboiv);
        emailiv = (ImageView)popupWindow_view.findViewById(R.id.sharepppopupview_emaiiv);
        closeiv.setOnClickListener(this);
        weixiniv.setOnClickListener(this);
        weixinfriendiv.setOnClickListener(this);
        xinweiboiv.setOnClickListener(this);
        emailiv.setOnClickListener(this);
        // 创建PopupWindow实例,宽度充满屏幕,高度包裹内容
        shareppw = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable must be set for outside touches to dismiss the popup; it is
        // replaced below by the translucent color.
        shareppw.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击modal外部的时候，去除实例（不写此句，点击外部无法退出）
        shareppw.setOutsideTouchable(true);
        shareppw.setAnimationStyle(R.style.AnimBottom);

        // 0xb0000000 is ARGB black with alpha 0xB0 (176 of 255), about 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置modal半透明
        shareppw.setBackgroundDrawable(dw);
    }
    /**
     * 销毁弹出框
     */
    public void dismissPPW() {
        // Does nothing before the popup has been created, so every click path can call it
        // unconditionally.
        if (shareppw != null) {
            shareppw.dismiss();
        }
    }
    /**
     * 使用Xutils框架请求网络访问收藏该精英问答的数据
     */
    public void requsetCollectionObject(){
        // Sends the bookmark request for this post with the current user key, pid and a type of
        // "1"; the result only affects the icon and a toast.
        new Thread(){
            @Override
            public void run() {
                hasError3 = false;
                lresult3 = null;
                uid = BridgeApplication.getKey();
                String url = Bridge_URL.BASE_URL  + "NewVerSelite/eliteStore.json";
                RequestParams params = new RequestParams(url);
                params.addQueryStringParameter("uid",uid);
                params.addQueryStringParameter("pid", pid);
                params.addQueryStringParameter("type","1");
                // 发送请求
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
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
                        // A network failure shows the failure toast and leaves the icon unchanged.
                        if (!hasError3 && lresult3 != null) {
                            parseCollectionObject(lresult3);
                        } else{
                            toast.showToast(StringUtils.getFailureString());
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * 解析网络请求返回的数据
     * @param content
     */
    public void parseCollectionObject(String content){
        try {
            JSONObject object = new JSONObject(content);
            // error false shows the filled icon and error true the empty one; the server's "main"
            // message is toasted either way, while a JSON failure changes nothing on screen.
            boolean error = object.getBoolean("error");
            String msg = object.getString("main");
            //收藏成功
            if(!error){
                collectioniv.setBackgroundResource(R.drawable.love_p);
            }else{
                collectioniv.setBackgroundResource(R.drawable.love_d);
            }
            toast.showToast(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 当前窗口获取焦点的时候调用的该方法
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after returning from another screen, is when the static
        // flags on QuestionAnswerAdapter and EliteCircleQuestionAnswerQuestionDetailedActivity are
        // checked.
        if (hasFocus) {
            // Each flag is checked on its own and cleared after it triggers a full "other" reload,
            // so each set flag causes one reload; if both are set, two reloads are started.
            if(QuestionAnswerAdapter.ReplyDialog){
                page = 1;
                requestObject("other");
                QuestionAnswerAdapter.ReplyDialog = false;
            }

            if(EliteCircleQuestionAnswerQuestionDetailedActivity.issuccess){
                page = 1;
                requestObject("other");
                EliteCircleQuestionAnswerQuestionDetailedActivity.issuccess = false;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the adapter's static flag here means a value left true cannot trigger a reload
        // on the first focus change of a later instance.
        QuestionAnswerAdapter.ReplyDialog = false;
        dismissPPW();
        // Recycles the share bitmap, whether it was downloaded or decoded from the logo, unless it
        // is already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            // 回收图片
            bitmap.recycle();
        }
    }

    /**
     * 实现按返回键销毁上一个活动
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key finishes with the exit animation and dismisses the popup, returning false;
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_right_open);
            dismissPPW();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume is paired with the onPause below so the analytics agent can time this
        // screen's sessions.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * 显示列表图片的类
     *
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The static, synchronized list is shared by every instance and never cleared, so each
         * avatar URI fades in only the first time it is displayed in the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades in over 500 ms only on the first successful display; later displays of
                    // the same URI appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            ImageView imageView = (ImageView) view;
            // On failure the default host image is set as the view's background.
            imageView.setBackgroundResource(R.drawable.videos_defaulthost);
        }
    }
    /**
     * 显示列表图片的类
     *
     */
    private static class AnimateFirstDisplayListeners extends SimpleImageLoadingListener {

        /**
         * Same first-display fade as the avatar listener, with its own URI list, used for body
         * images; on failure it falls back to the default background image.
         */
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
            ImageView imageView = (ImageView) view;
            imageView.setBackgroundResource(R.drawable.today_default_bg);
        }
    }
    /**
     * 新浪微博客户端分享接入
     *
     */
    public class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session is saved to storage; otherwise the "code" value from the bundle,
            // when present, is appended to the failure toast.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(EliteCircleQuestionAnswerDetailedActivity.this, mAccessToken);
                toast.showToast("保存Token成功");
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名与签名与您当前测试的应用的包名与签名不匹配时。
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

            // Shows the SDK's exception message as is.
            toast.showToast(e.getMessage());
        }

    }

}
