/*
 * Builds a job-browsing tab with four sections: a banner carousel, a category grid, a grid of hot
 * jobs and a list of recommended jobs. Each of the three server calls (banner, categories, hot
 * plus recommended) has its own hasError flag and lresult field, filled by the HTTP callbacks. In
 * onFinished the flag and field decide between a failure message and the matching parse method,
 * which rebuilds the adapter data and shows or hides the section. Tapping a failure message
 * repeats all three requests. onResume refreshes categories and jobs unless the user is returning
 * from a job detail opened here, while the banner is fetched only from initView and from those
 * retry taps.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.adapter.RecommendPositionAdapter;
import com.tech.bridgebetweencolleges.adapter.ViewPagerAdapter;
import com.tech.bridgebetweencolleges.domain.CourseClasss;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.domain.TodayHead;
import com.tech.bridgebetweencolleges.mywidget.GridViewForScrollView;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.NetHelperUtils;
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

/**
 * Runs embedded in a parent activity: getParent() is used for every slide transition and to start
 * the web-page screen, so this activity is not expected to work on its own.
 */
public class PositionTabActivity extends Activity {
    /**
     * Holds the page view most recently inflated by parseImgObject's loop; each pass overwrites
     * it, and the page itself lives on in the list handed to the ViewPagerAdapter.
     */
    private View view=null;
    private ImageView searchiv;
    private RelativeLayout nonetlayout;
    /**
     * Created in initView; kept public so other code can reach this screen's toast helper.
     */
    public ToastUtils toast;
    /**
     * The outer scroll view; both section parsers scroll it back to the top once they have updated
     * their views.
     */
    private ScrollView sv;
    /**
     * Set to false once a job detail is opened from the hot or recommended lists, so the onResume
     * on the way back skips the refresh of classes, hot and recommended jobs; it is set back to
     * true there.
     */
    private boolean positionupdate=true;

    private ViewPager viewpager;
    private LinearLayout numlayout;
    private Handler handler;
    private Runnable viewpagerRunnable;
    /**
     * Like view, only the ImageView of the last banner page built; clicks rely on the captured
     * index pp, not on this field.
     */
    private ImageView imageview;
    /**
     * The indicator dot currently highlighted. It is null right after the dots are rebuilt, which
     * tells onPageSelected to clear child 0 instead.
     */
    private Button mPreSelectedBt;
    /**
     * Decoded only so its width and height can size each indicator dot button; it is recycled in
     * onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Banner entries from the last parse. Click listeners read it at tap time by index, so a
     * reparse that shrinks it changes what an old page would read.
     */
    private ArrayList<TodayHead> list;
    private String path;
    /**
     * options serves the banner images (fallback today_default_bg); optionss serves the category
     * icons (fallback course_search).
     */
    private DisplayImageOptions options;
    private DisplayImageOptions optionss;
    private RelativeLayout bannerlayout;

    //--图片轮播

  private PositionAdapter positionadapter;
    private TextView noclassstv;
    private GridViewForScrollView classsgridview;
    private HotPositionAdapter hotpositionadapter;
    private TextView nohottv;
    private GridViewForScrollView hotgridview;
    private List<Job> recommendpositionlist;
    private ListViewForScrollView recommendlistview;
    private RecommendPositionAdapter recommendpositionadapter;
    private TextView norecommendtv;

    /**
     * One error flag per request: 1 banner, 2 categories, 3 hot and recommended. Callers set them
     * to false before a request, and onError sets them to true.
     */
    private boolean hasError1 = false;
    private boolean hasError2 = false;
    private boolean hasError3 = false;
    /**
     * Response bodies stored by onSuccess and read in onFinished; a null value means the body
     * never arrived and is handled like a failure.
     */
    private String lresult1 = null;
    private String lresult2 = null;
    private String lresult3 = null;
    /**
     * User key read inside requestHotAndRecommendPositionObject and sent as the uid query
     * parameter.
     */
    private String key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positiontab);
        // initView must run first, because every listener below is attached to a view it looks up.
        initView();
        searchiv= (ImageView) findViewById(R.id.activity_positiontab_searchiv);
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //打开搜索招聘的
                Intent intent=new Intent(PositionTabActivity.this,PositionFindActivity.class);
                startActivity(intent);
                // The slide animation is applied through the parent activity that hosts this tab.
                getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        nonetlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用系统中的无网设置界面
                Intent intentss = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intentss);
            }
        });
        // The three retry listeners act only when the text equals StringUtils.getFailure2String(),
        // which is set on network failure or a missing body. The loading, empty and server-error
        // texts ignore taps. A retry repeats all three requests, the banner included.
        noclassstv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 String result=noclassstv.getText().toString();
                if(StringUtils.getFailure2String().equals(result)){
                    //服务器超时点击请求数据
                    hasError1 = false;
                    hasError2 = false;
                    hasError3 = false;
                    hasError1 = false;
                    hasError2 = false;
                    hasError3 = false;
                    requestImgObject();
                    requestPositionObject();
                    requestHotAndRecommendPositionObject();
                }
            }
        });
        nohottv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String result=nohottv.getText().toString();
                if(StringUtils.getFailure2String().equals(result)){
                    //服务器超时点击请求数据
                    hasError1 = false;
                    hasError2 = false;
                    hasError3 = false;
                    hasError1 = false;
                    hasError2 = false;
                    hasError3 = false;
                    requestImgObject();
                    requestPositionObject();
                    requestHotAndRecommendPositionObject();
                }
            }
        });
        norecommendtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String result=norecommendtv.getText().toString();
                if(StringUtils.getFailure2String().equals(result)){
                    //服务器超时点击请求数据
                    hasError1 = false;
                    hasError2 = false;
                    hasError3 = false;
                    hasError1 = false;
                    hasError2 = false;
                    hasError3 = false;
                    requestImgObject();
                    requestPositionObject();
                    requestHotAndRecommendPositionObject();
                }
            }
        });
        classsgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A category opens the search screen when its id is "-1" or its pic is empty, the
                // text "null" or null. Otherwise the list screen opens with type=id and
                // values=title. PositionAdapter.getView uses the same test to choose the default
                // icon.
                boolean b1="-1".equals(positionadapter.list.get(arg2).getId());
                boolean b2 = false;
                if(!"".equals(positionadapter.list.get(arg2).getPic())&&!"null".equals(positionadapter.list.get(arg2).getPic())&&positionadapter.list.get(arg2).getPic()!=null){
                    b2=false;
                }else{
                    b2=true;
                }
                if(b1||b2){
                    //打开搜索招聘的
                    Intent intent=new Intent(PositionTabActivity.this,PositionFindActivity.class);
                    startActivity(intent);
                    getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }else{
                    //打开集合页
                    Intent intent=new Intent(PositionTabActivity.this,PositionListActivity.class);
                    intent.putExtra("type",positionadapter.list.get(arg2).getId());
                    intent.putExtra("values",positionadapter.list.get(arg2).getTitle());
                    startActivity(intent);
                    getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }


            }
        });
        // Hot and recommended clicks send the job id as "jobid". Clearing positionupdate makes the
        // next onResume skip the refresh, so the lists keep their place when the user comes back.
        hotgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent=new Intent(PositionTabActivity.this,PositiondetailedActivity.class);
                intent.putExtra("jobid",hotpositionadapter.list.get(arg2).getId());
                startActivity(intent);
                getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                //设置从详情界面返回的时候不-更新
                positionupdate=false;
            }
        });
        recommendlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent=new Intent(PositionTabActivity.this,PositiondetailedActivity.class);
                // Reads the activity's recommendpositionlist, the same list object passed to
                // RecommendPositionAdapter, so positions line up with the rows shown.
                intent.putExtra("jobid",recommendpositionlist.get(arg2).getId());
                startActivity(intent);
                getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                //设置从详情界面返回的时候不-更新
                positionupdate=false;
            }
        });
    }

    /**
     * 功能：初始化界面
     */
    public void initView() {
        // Looks up views, prepares image options, sets up the banner pager and the three section
        // adapters, and starts the banner request. The category and job requests are left to
        // onResume.
        toast =new ToastUtils(this);
        nonetlayout= (RelativeLayout) findViewById(R.id.activity_positiontab_nonettoastlayout);
        sv= (ScrollView) findViewById(R.id.activity_positiontab_scrollview);
        // 初始化图片
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        BridgeApplication.imageLoader.init(configuration);
        // RGB_565 keeps 2 bytes per pixel instead of the 4 of ARGB_8888, so a 720x300 banner takes
        // about 432 KB rather than 864 KB.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.today_default_bg) 	//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.today_default_bg) 		//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) 								//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) 									//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成

        // 初始化图片
        ImageLoaderConfiguration configurationss = ImageLoaderConfiguration
                .createDefault(this);
        BridgeApplication.imageLoader.init(configurationss);
        optionss = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.course_search) 	//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.course_search) 			//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) 								//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) 									//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成

        list = new ArrayList<TodayHead>();
        bannerlayout = (RelativeLayout) findViewById(R.id.activity_positiontab_bannerlayout);
        // The banner stays hidden until a parse yields at least one entry.
        bannerlayout.setVisibility(View.GONE);
        viewpager = (ViewPager) findViewById(R.id.activity_positiontab_viewpager);
        numlayout = (LinearLayout) findViewById(R.id.activity_positiontab_linearlayout);
        handler = new Handler();
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.unselected_dot);

        // Attaches the page listener once; it keeps working across the adapters set by later
        // banner parses.
        initListener();

        noclassstv= (TextView) findViewById(R.id.activity_positiontab_courseclass_notv);
        classsgridview = (GridViewForScrollView) findViewById(R.id.activity_positiontab_courseclass_gridview);
        positionadapter=new PositionAdapter(this);
        classsgridview.setAdapter(positionadapter);

        nohottv= (TextView) findViewById(R.id.activity_positiontab_hot_notv);
        hotgridview = (GridViewForScrollView) findViewById(R.id.activity_positiontab_hot_gridview);
        hotpositionadapter=new HotPositionAdapter(this);
        hotgridview.setAdapter(hotpositionadapter);

        // Starts empty and is filled only by parseHotAndRecommendObject; the recommend adapter is
        // created there, not here.
        recommendpositionlist=new ArrayList<>();
        recommendlistview = (ListViewForScrollView) findViewById(R.id.activity_positiontab_recommendlistview);
        norecommendtv= (TextView) findViewById(R.id.activity_positiontab_recommend_notv);

        //获取广告并设置
        requestImgObject();

    }
    /**
     * 功能：检测网络连接
     */
    public int netType() {
        // A value of 0 means no connection; onResume uses it to show the no-network panel.
        int nettype = NetHelperUtils.getNetWorkType(this);
        return nettype;
    }


    //------横幅广告

    /**
     * 功能：连接服务器获取广告数据
     */
    public void requestImgObject(){
        // The request is issued from a new thread; x.http().get is asynchronous, and its outcome
        // comes back only through the callback methods below.
        Thread thread=new Thread(){
            @Override
            public void run() {
                //请求网络数据
                String urlsss= Bridge_URL.BASE_URL + "NewVerRecruit/index.json";
                RequestParams params = new RequestParams(urlsss);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        lresult1=result;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        hasError1 = true;
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Shows the banner only when no error was flagged and a body arrived.
                        // parseImgObject may still hide it if the body carries error=true or holds
                        // no entries.
                        if (!hasError1) {
                            if (lresult1!=null){
                                bannerlayout.setVisibility(View.VISIBLE);
                                parseImgObject(lresult1);
                            }else{
                                bannerlayout.setVisibility(View.GONE);
                            }
                        }else{
                            bannerlayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        thread.start();

    }
    /**
     * 功能：解析广告数据
     */
    public void parseImgObject(String context){
        //解析数据
        list.removeAll(list);
        boolean error = false;
        try {
            JSONObject object=new JSONObject(context);
            // If the JSON has no "error" key, getBoolean throws, error stays false and the list
            // stays empty, so the banner is hidden by the size check. If an element fails
            // mid-array, the entries read so far are still shown.
            error = object.getBoolean("error");
            if(!error){
                JSONArray array = object.getJSONArray("main");
                for(int i=0;i<array.length();i++){
                    // Each entry needs both "img" and "uri"; a missing key ends the loop through
                    // the catch below.
                    JSONObject obss= (JSONObject) array.opt(i);
                    //实例化实体类
                    TodayHead th = new TodayHead();
                    th.setCell_img(obss.getString("img"));
                    th.setUrl(obss.getString("uri"));
                    list.add(th);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!error) {
            if (list.size() > 0) {
                bannerlayout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                List<View> lists = new ArrayList<View>();
                for (int i = 0; i < list.size(); i++) {
                    path = list.get(i).getCell_img();
                    final int pp = i;
                    view = inflater.inflate(R.layout.imageview_layout, null);
                    imageview = (ImageView) view.findViewById(R.id.imageview);
                    //监听点击事件  跳转到详情界面
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // An empty url, the text "null" or null does nothing. A numeric url is
                            // taken as a job id and opens the job detail. Any other url opens the
                            // web page screen with an empty id, started through the parent
                            // activity.
                            String url=list.get(pp).getUrl();
                            //校验是否是数字
                            boolean b=StringUtils.isNumber(url);
                            if(!"".equals(url)&&!"null".equals(url)&&url!=null){
                                if(b){
                                    //数字--跳转到详情界面
                                    Intent intent=new Intent(PositionTabActivity.this,PositiondetailedActivity.class);
                                    intent.putExtra("jobid",url);
                                    startActivity(intent);
                                    getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                                }else{
                                    //网址-跳转到网页
                                    Intent intent=new Intent(PositionTabActivity.this,TodayHeadlineDetailsActivity.class);
                                    intent.putExtra("id","");
                                    intent.putExtra("url",url);
                                    getParent().startActivity(intent);
                                    getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


                                }
                            }
                        }
                    });

                    // The listener fades an image in the first time its URI is shown and sets the
                    // default background if loading fails.
                    BridgeApplication.imageLoader.displayImage(path, imageview, options, new PositionTabActivity.AnimateFirstDisplayListener());

                    lists.add(view);
                }
                // A new adapter replaces all the old pages at once, which is why the dots below
                // are rebuilt from scratch.
                viewpager.setAdapter(new ViewPagerAdapter(lists));
                // Each successful banner parse calls this, which replaces the auto-advance runnable.
                initRunnable();

                // Dots match list.size() one to one, and the first is drawn selected because a
                // fresh adapter starts on page 0. mPreSelectedBt is cleared since the old dot
                // buttons are gone.
                numlayout.removeAllViews();
                mPreSelectedBt = null;
                for (int i = 0; i < list.size(); i++) {
                    Button bt = new Button(this);
                    bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                    if (i == 0) {
                        bt.setBackgroundResource(R.drawable.select_dot);
                    } else {
                        bt.setBackgroundResource(R.drawable.unselected_dot);
                    }
                    numlayout.addView(bt);
                }
            } else {
                bannerlayout.setVisibility(View.GONE);
            }
        }else{
            bannerlayout.setVisibility(View.GONE);
        }
    }


    private void initListener() {
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True once the pager has entered the settling state (2) after a drag, meaning the
            // page is really changing.
            boolean isScrolled = false;

            @Override
            public void onPageScrollStateChanged(int status) {
                switch (status) {
                    case 1:// 手势滑动中
                        isScrolled = false;
                        break;

                    case 2:// 界面切换中
                        isScrolled = true;
                        break;

                    // Idle after a drag that never settled means the user pulled past an end. With
                    // 3 pages at index 2, a right-to-left pull gives states 1 then 0, so the pager
                    // jumps to index 0; the same pull at index 0 goes to index 2. With one page
                    // both cases leave it at 0.
                    case 0:// 滑动结束，即切换完毕或者加载完毕
                        // 当前为最后一张，此时从右向左滑，则切换到第一张
                        if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1 && !isScrolled) {
                            viewpager.setCurrentItem(0);
                        }
                        // 当前为第一张，此时从左向右滑，则切换到最后一张
                        else if (viewpager.getCurrentItem() == 0 && !isScrolled) {
                            viewpager.setCurrentItem(viewpager.getAdapter().getCount() - 1);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Clears the old dot before lighting the new one. With no previous dot recorded,
                // child 0 is cleared because parseImgObject drew it selected.
                Button currentBt = null;
                if (mPreSelectedBt != null) {
                    mPreSelectedBt.setBackgroundResource(R.drawable.unselected_dot);
                } else {
                    currentBt = (Button) numlayout.getChildAt(0);
                    if (currentBt != null) {
                        currentBt.setBackgroundResource(R.drawable.unselected_dot);
                    }
                }
                currentBt = (Button) numlayout.getChildAt(index);
                if (currentBt != null) {
                    currentBt.setBackgroundResource(R.drawable.select_dot);
                }
                mPreSelectedBt = currentBt;
            }
        });
    }
    protected void initRunnable() {
        // Removing the old runnable first keeps a single 5500 ms chain running, even though every
        // successful banner parse calls this method.
        handler.removeCallbacks(viewpagerRunnable);
        viewpagerRunnable = new Runnable() {
            @Override
            public void run() {
                // 获取当前条目索引
                int nowIndex = viewpager.getCurrentItem();
                // 获取adapter长度
                int count = viewpager.getAdapter().getCount();
                // 当前页加1同adapter长度相等，将当前索引设为0；否则当前索引加1
                if (nowIndex + 1 >= count) {
                    viewpager.setCurrentItem(0);
                } else {
                    viewpager.setCurrentItem(nowIndex + 1);
                }
                // 延时发送消息
                handler.postDelayed(viewpagerRunnable, 5500);
            }
        };
        // 延时发送消息
        handler.postDelayed(viewpagerRunnable, 5500);
    }
    /**
     * displayedImages is static, so one record per listener class is shared by every instance for
     * the whole process. An image fades in only the first time its URI is shown and appears at
     * once after that.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        //图片加载完成回调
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
        //图片加载失败回调
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            ImageView imageView = (ImageView) view;
            imageView.setBackgroundResource(R.drawable.today_default_bg);
        }
    }

    /**
     * Same logic as AnimateFirstDisplayListener, with its own record of shown URIs and
     * course_search as the fallback background on failure, for the category icons.
     */
    private static class AnimateFirstDisplayListenerss extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        //图片加载完成回调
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
        //图片加载失败回调
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            ImageView imageView = (ImageView) view;
            imageView.setBackgroundResource(R.drawable.course_search);
        }
    }

    //--职位分类

    private class PositionAdapter extends BaseAdapter {
        private Context context;
        /**
         * Filled directly by parsePositionObject and read by the category click listener with the
         * same index as the grid position.
         */
        private List<CourseClasss> list;
        public PositionAdapter(Context context) {
            this.context = context;
            this.list = new ArrayList<>();
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder vh = null;
            // Inflates a cell only when there is no recycled view; a recycled cell reuses the
            // ViewHolder stored in its tag.
            if (arg1 == null) {
                arg1 = View.inflate(context, R.layout.coursestab_classslistview_item, null);
                vh = new ViewHolder();
                vh.titeltvs = (TextView) arg1.findViewById(R.id.coursestab_classslistview_item_titletv);
                vh.piciv = (ImageView) arg1.findViewById(R.id.coursestab_classslistview_item_piciv);
                arg1.setTag(vh);
            } else {
                vh = (ViewHolder) arg1.getTag();
            }
            vh.titeltvs.setText(list.get(arg0).getTitle());
            boolean b1="-1".equals(list.get(arg0).getId());
            boolean b2 = false;
            if(!"".equals(list.get(arg0).getPic())&&!"null".equals(list.get(arg0).getPic())&&list.get(arg0).getPic()!=null){
                b2=false;
            }else{
                b2=true;
            }
            if(b1||b2){
                //设置默认的图片
                vh.piciv.setBackgroundResource(R.drawable.course_search);
            }else{
                //图片
                String path=list.get(arg0).getPic();
                // The check repeats the b2 test, so in this branch path is already non-empty, not
                // "null" and not null.
                if(!"".equals(path)&&!"null".equals(path)&&path!=null){
                    BridgeApplication.imageLoader.displayImage(path, vh.piciv, optionss, new AnimateFirstDisplayListenerss());
                }else{
                    //图片为空的时候设置-默认的图片
                    vh.piciv.setBackgroundResource(R.drawable.course_search);
                }

            }
            return arg1;
        }
    }
    public static class ViewHolder {
        private TextView titeltvs;
        private ImageView piciv;
    }
    /**
     * 功能：连接服务器获取职位分类数据
     */
    public void requestPositionObject(){
        // Shows the loading text and hides the grid before the request, so stale categories are
        // not visible while it runs.
        noclassstv.setVisibility(View.VISIBLE);
        noclassstv.setText("职位分类数据加载中...");
        classsgridview.setVisibility(View.GONE);
        Thread thread=new Thread(){
            @Override
            public void run() {
                //请求网络数据
                String urlsss= Bridge_URL.BASE_URL + "NewVerRecruit/courseType.json";
                RequestParams params = new RequestParams(urlsss);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        lresult2=result;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        hasError2 = true;
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // A flagged error or a missing body shows the failure text, which makes
                        // the message tappable for a retry.
                        if (!hasError2) {
                            if (lresult2!=null){
                                parsePositionObject(lresult2);
                            }else{
                                noclassstv.setVisibility(View.VISIBLE);
                                noclassstv.setText(StringUtils.getFailure2String());
                                classsgridview.setVisibility(View.GONE);
                            }
                        }else{
                            noclassstv.setVisibility(View.VISIBLE);
                            noclassstv.setText(StringUtils.getFailure2String());
                            classsgridview.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        thread.start();
    }
    /**
     * 功能：解析职位分类数据
     */
    public void parsePositionObject(String context){
        // Clears the adapter's list in place; the grid still holds the same adapter, and
        // notifyDataSetChanged refreshes it below.
        positionadapter.list.removeAll(positionadapter.list);
        boolean error = false;
        try {
            JSONObject object = new JSONObject(context);
            error = object.getBoolean("error");
            if(!error){
                JSONArray array = object.getJSONArray("main");
                for(int i=0;i<array.length();i++){
                    JSONObject ob= (JSONObject) array.opt(i);
                    CourseClasss cc=new CourseClasss();
                    // Each category needs "id", "group_name" and "mobile_ico"; the icon string is
                    // judged later by the empty and "null" checks.
                    cc.setId(ob.getString("id"));
                    cc.setTitle(ob.getString("group_name"));
                    cc.setPic(ob.getString("mobile_ico"));
                    //添加
                    positionadapter.list.add(cc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Three outcomes: items shown; an empty-data message when the list stayed empty; or
        // StringUtils.getErrorString() when the server reported error=true. Neither message
        // triggers the retry listener.
        if(!error){
            if(positionadapter.list.size()>0){
                classsgridview.setVisibility(View.VISIBLE);
                noclassstv.setVisibility(View.GONE);
                positionadapter.notifyDataSetChanged();
            }else{
                noclassstv.setVisibility(View.VISIBLE);
                noclassstv.setText("职位分类数据暂为空");
                classsgridview.setVisibility(View.GONE);
            }
        }else{
            noclassstv.setVisibility(View.VISIBLE);
            noclassstv.setText(StringUtils.getErrorString());
            classsgridview.setVisibility(View.GONE);
        }
        //滚回到上面
        sv.smoothScrollTo(0, 0);
    }

    //--热门职位.推荐职位

    private class HotPositionAdapter extends BaseAdapter {
        private Context context;
        private List<Job> list;
        public HotPositionAdapter(Context context) {
            this.context = context;
            this.list = new ArrayList<>();
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Cells are recycled through ViewHolderS tags, as in PositionAdapter.
            PositionTabActivity.ViewHolderS vh = null;
            if (arg1 == null) {
                arg1 = View.inflate(context, R.layout.courseposition_gridviewitem, null);
                vh = new PositionTabActivity.ViewHolderS();
                vh.positiontv = (TextView) arg1.findViewById(R.id.courseposition_gridviewitem_positiontv);
                vh.salarytv =(TextView) arg1.findViewById(R.id.courseposition_gridviewitem_salarytv);
                vh.areatv =(TextView) arg1.findViewById(R.id.courseposition_gridviewitem_areatv);
                vh.typetv =(TextView) arg1.findViewById(R.id.courseposition_gridviewitem_typetv);
                arg1.setTag(vh);
            } else {
                vh = (PositionTabActivity.ViewHolderS) arg1.getTag();
            }
            vh.positiontv.setText(list.get(arg0).getPosition_name());
            vh.salarytv.setText(list.get(arg0).getSlary());
            vh.areatv.setText(list.get(arg0).getArea());
            //判断背景--
            if("全职".equals(list.get(arg0).getJob_type())){
                vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionquanzhi_bg);
            }else{
                vh.typetv.setBackgroundResource(R.drawable.xiaoqiqiaopositionjianzhi_bg);
            }
            vh.typetv.setText(list.get(arg0).getJob_type());
            return arg1;
        }
    }
    public static class ViewHolderS {
        private TextView positiontv;
        private TextView salarytv;
        private TextView areatv;
        private TextView typetv;
    }
    /**
     * 功能：连接服务器获取热门与推荐职位
     */
    public void requestHotAndRecommendPositionObject(){
        Thread thread=new Thread(){
            @Override
            public void run() {
                //请求网络数据
                key= BridgeApplication.getKey();

                String urlsss= Bridge_URL.BASE_URL + "NewVerRecruit/recruitRecommend.json";
                RequestParams params = new RequestParams(urlsss);
                params.addQueryStringParameter("uid", key);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        lresult3=result;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        hasError3 = true;
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // On failure, both the hot and the recommended sections show the failure
                        // text, since one response feeds both.
                        if (!hasError3) {
                            if (lresult3!=null){
                                parseHotAndRecommendObject(lresult3);
                            }else{
                                hotgridview.setVisibility(View.GONE);
                                nohottv.setVisibility(View.VISIBLE);
                                nohottv.setText(StringUtils.getFailure2String());
                                norecommendtv.setVisibility(View.VISIBLE);
                                recommendlistview.setVisibility(View.GONE);
                                norecommendtv.setText(StringUtils.getFailure2String());
                            }
                        }else{
                            hotgridview.setVisibility(View.GONE);
                            nohottv.setVisibility(View.VISIBLE);
                            nohottv.setText(StringUtils.getFailure2String());
                            norecommendtv.setVisibility(View.VISIBLE);
                            recommendlistview.setVisibility(View.GONE);
                            norecommendtv.setText(StringUtils.getFailure2String());
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * 功能：解析热门职位与推荐职位
     */
    public void parseHotAndRecommendObject(String context){
        // Both lists are cleared in place; the hot adapter and the activity's
        // recommendpositionlist keep their identity.
        hotpositionadapter.list.removeAll(hotpositionadapter.list);
        recommendpositionlist.removeAll(recommendpositionlist);
        boolean error = false;
        try {
            JSONObject object = new JSONObject(context);
            error = object.getBoolean("error");
            if(!error){
                //数据中包含hot与rec两个数组
                JSONArray hotarray = object.getJSONArray("hot");
                for(int i=0;i<hotarray.length();i++){
                    JSONObject ob= (JSONObject) hotarray.opt(i);
                    Job job=new Job();
                    job.setId(ob.getString("id"));
                    job.setPosition_name(ob.getString("position_name"));
                    //薪资数据
                    job.setSlary(ob.getString("salary"));
                    //地区
                    job.setArea(ob.getString("area_id"));
                    //全职兼职类型
                    job.setJob_type(ob.getString("position_type"));
                    //经验
                    job.setExperience_require(ob.getString("experience"));
                    //添加
                    hotpositionadapter.list.add(job);
                }
                JSONArray recommendedarray = object.getJSONArray("rec");
                for(int i=0;i<recommendedarray.length();i++){
                    JSONObject ob= (JSONObject) recommendedarray.opt(i);
                    Job job=new Job();
                    job.setId(ob.getString("id"));
                    //公司logo
                    job.setCompant_logo(ob.getString("logo"));
                    //职位名称
                    job.setPosition_name(ob.getString("position_name"));
                    //公司名称
                    job.setCompany_name(ob.getString("company_name"));
                    //薪资数据
                    job.setSlary(ob.getString("salary"));
                    //地区
                    job.setArea(ob.getString("area_id"));
                    //经验
                    job.setExperience_require(ob.getString("experience"));
                    //全职兼职类型
                    job.setJob_type(ob.getString("position_type"));
                    //添加时间
                    job.setAdd_time(ob.getString("c_time"));
                    //添加
                    recommendpositionlist.add(job);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!error){
            if(hotpositionadapter.list.size()>0){
                hotgridview.setVisibility(View.VISIBLE);
                nohottv.setVisibility(View.GONE);
                hotpositionadapter.notifyDataSetChanged();
            }else{
                hotgridview.setVisibility(View.GONE);
                nohottv.setVisibility(View.VISIBLE);
                nohottv.setText("热招职位数据暂为空");
            }
            if(recommendpositionlist.size()>0){
                recommendlistview.setVisibility(View.VISIBLE);
                norecommendtv.setVisibility(View.GONE);
                // A fresh RecommendPositionAdapter is created over the same list on every
                // successful parse, instead of notifying the old one.
                recommendpositionadapter=new RecommendPositionAdapter(recommendpositionlist,this);
                recommendlistview.setAdapter(recommendpositionadapter);
            }else{
                norecommendtv.setVisibility(View.VISIBLE);
                recommendlistview.setVisibility(View.GONE);
                norecommendtv.setText("推荐职位数据暂为空");
            }
        }else{
            hotgridview.setVisibility(View.GONE);
            nohottv.setVisibility(View.VISIBLE);
            nohottv.setText(StringUtils.getErrorString());
            norecommendtv.setVisibility(View.VISIBLE);
            recommendlistview.setVisibility(View.GONE);
            norecommendtv.setText(StringUtils.getErrorString());
        }
        //滚回到上面
        sv.smoothScrollTo(0, 0);
    }
    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returns false for Back without calling super, so this activity does not run the
            // default Back handling itself.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        //检测网络--
        int nettype=netType();
        // Type 0 shows the no-network panel, which opens the system settings when tapped. The
        // requests below are still started either way.
        if(nettype==0){
            //没有网络
            nonetlayout.setVisibility(View.VISIBLE);
        }else{
            //有网络
            nonetlayout.setVisibility(View.GONE);
            hasError1 = false;
            hasError2 = false;
            hasError3 = false;
        }
        //---请求职位相关数据
        if(positionupdate){
            hasError1 = false;
            hasError2 = false;
            hasError3 = false;
            requestPositionObject();
            requestHotAndRecommendPositionObject();
        }
        positionupdate=true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放图片资源
        if (bitmap != null && !bitmap.isRecycled()) {
            // 回收
            bitmap.recycle();
        }
        handler.removeCallbacks(viewpagerRunnable);
    }

}
