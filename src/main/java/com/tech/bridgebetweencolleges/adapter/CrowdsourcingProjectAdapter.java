/*
 * Builds the rows of a crowdsourcing project's post list: each Forum entry shows its author's
 * avatar, name, time and like count, and a body whose HTML is split into text views and image
 * views added in order. getView inflates a new row every time, so views appended to the body
 * layout never pile up on a reused row. Tapping the avatar opens the author's space, and tapping
 * an image opens the large-image page. Tapping the like count either sends a like request on a new
 * thread or opens the login page; the reply goes to parsePraiseObject, which shows the server
 * message and raises the shown count.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.activity.MineSpacesActivity;
import com.tech.bridgebetweencolleges.activity.PositionCompanyBigImagesActivity;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 众包项目详情页
 */
@SuppressLint("ShowToast")
public class CrowdsourcingProjectAdapter extends BaseAdapter {
    /*
     * list
     * 所要解析的list集合
     */
    private List<Forum> list;

    /**
     * context
     * 声明使用到的上下文变量
     */
    private Context context;

    /**
     * activity
     * 声明使用到的所在页面变量
     */
    private  Activity activity;

    /**
     * options
     * 图片加载配置
     */
    private DisplayImageOptions options;

    /**
     * option
     * 图片加载配置
     */
    private DisplayImageOptions option;

    /**
     * pid
     * 项目项目ID
     */
    private String pid;

    /**
     * is_author
     * 是否是作者
     */
    public  String is_author="0";

    /**
     * 点赞请求是否出错
     */
    private boolean hasError = false;

    /**
     * lresult
     * 点赞后服务器的回复结果
     */
    private String lresult = null;

    /**
     * uid
     * 用户ID号
     */
    private String uid;

    /**
     * imgpathstr
     * 文章内容中的图片路径
     */
    private String imgpathstr;

    /**
     * textviewstr
     * textviewstr 文章内容中的文本
     */
    private String textviewstr;

    /**
     * 声明 众包项目详情 视图缓存类
     */
    public  static class ViewHolder{
        private ImageView hostiv;
        private TextView nametv;
        private TextView timetv;
        private TextView cooperationtv;
        private LinearLayout titlelayout;
        /**
         * The holder is filled fresh in every getView call and captured by the like listener, so a
         * like reply updates the praise text of the row that was tapped.
         */
        private TextView praisetv;
        private RelativeLayout hirelayout;

    }

    /**
     * 构造方法 初始化参数
     * @param activity
     * @param context
     * @param list
     * @param pid
     */
    public CrowdsourcingProjectAdapter(Activity activity,Context context, List<Forum> list,String pid) {
        this.activity=activity;
        this.context = context;
        this.list = list;
        this.pid=pid;


        // The shared loader is initialised before options are built; options has no fallback
        // images and serves pictures inside post bodies, while option falls back to
        // videos_defaulthost for an empty or failed avatar.
        ImageLoaderConfiguration localImageLoaderConfiguration = ImageLoaderConfiguration.createDefault(activity);
        BridgeApplication.imageLoader.init(localImageLoaderConfiguration);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();


        ImageLoaderConfiguration localImageLoaderConfiguratio = ImageLoaderConfiguration.createDefault(context);
        BridgeApplication.imageLoader.init(localImageLoaderConfiguratio);
        option = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.videos_defaulthost).showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is replaced by a new inflation, so rows are never recycled; this keeps the
        // body layout empty before the pieces are appended below.
        convertView=View.inflate(context, R.layout.projectdetailed_listviewitem, null);
        final ViewHolder vh=new ViewHolder();
        //用户头像
        vh.hostiv= (ImageView) convertView.findViewById(R.id.projectdetailed_listviewitem_piciv);
        //创始人姓名
        vh.nametv= (TextView) convertView.findViewById(R.id.projectdetailed_listviewitem_rentv);
        //创建众包时间
        vh.timetv= (TextView) convertView.findViewById(R.id.projectdetailed_listviewitem_timetv);
        //创始人名字后面的文字提示（如果有人被接受显示）
        vh.cooperationtv= (TextView) convertView.findViewById(R.id.projectdetailed_listviewitem_earliesttv);
        //文章内容（ 包括图片或者文字）
        vh.titlelayout= (LinearLayout) convertView.findViewById(R.id.projectdetailed_listviewitem_titlelinearlayout);
        //点赞人数
        vh.praisetv= (TextView) convertView.findViewById(R.id.projectdetailed_listviewitem_praisetv);
        //我要招聘按钮
        vh.hirelayout= (RelativeLayout) convertView.findViewById(R.id.projectdetailed_listviewitem_hirelayout);

        //添加数据
        //创始人姓名
        vh.nametv.setText(list.get(position).getName());
        //创建众包时间
        vh.timetv.setText(list.get(position).getTime());
        //赞的次数
        vh.praisetv.setText("赞"+list.get(position).getZan());
        //创始人头像
        String path=list.get(position).getPicpath();
        // An empty or "null" avatar path starts no load and shows the default avatar as the
        // background.
        if("".equals(path)||"null".equals(path)||path==null){
            vh.hostiv.setBackgroundResource(R.drawable.videos_defaulthost);
        }else {
            // A new listener is made for each call, so its list of shown URIs starts empty and
            // every completed avatar load fades in.
            BridgeApplication.imageLoader.displayImage(path, vh.hostiv, option, new AnimateFirstDisplayListene());
        }
        //创始人名字后面添加的已有合作者显示的文字 0=否 1=是
        String is_take=list.get(position).getIs_take();
        // Only "1" shows the cooperation hint; "0", null and any other value hide it.
        if("1".equals(is_take)){
            vh.cooperationtv.setVisibility(View.VISIBLE);
        }else {
            vh.cooperationtv.setVisibility(View.GONE);
        }
        //我要招聘按钮 隐藏
        vh.hirelayout.setVisibility(View.GONE);

        //文字内容以及图片内容 先把内容分为有图片的字符串提取出来，在分别做判断
        String body = list.get(position).getTitle();
        // 图片的正则
        Pattern pattern = Pattern.compile("<img.*?src\\s*=\\s*(.*?)[^>]*?>");
        // The matcher scans the original body, while each replacement goes into the reassigned
        // body string, so later matches are still found even though the text has changed.
        Matcher match = pattern.matcher(body);
        // 使用body动态替换每次正则匹配到的内容
        while (match.find()) {
            // Wraps each img tag in the marker, and String.replace changes every occurrence of
            // that tag text. Example: "a<img src=x>b" becomes "aIMGSPLITMARKER<img
            // src=x>IMGSPLITMARKERb", which splits into "a", "<img src=x>" and "b".
            body = body
                    .replace(match.group(0), "IMGSPLITMARKER" + match.group(0)
                            + "IMGSPLITMARKER");
        }
        // 以标记符分为一个字符串数组
        String[] strs = body.split("IMGSPLITMARKER");

        //添加文章中图片数据以及文本数据
        for (int i = 0; i < strs.length; i++) {
            // Each piece yields at most one view; both locals start null and only a piece that
            // passes its checks fills one, so pieces with no usable content add nothing.
            ImageView imageview = null;
            TextView textview = null;

            // Only pieces that start with <img are treated as images; the regex match covers the
            // whole tag, so such a piece begins exactly with it.
            if (strs[i].startsWith("<img")) {
                //如果是以<img开头的话，则分出来的是图片
                imgpathstr = StringUtils.getImgStr(strs[i]);

                // An empty or missing src adds no view for this piece.
                if ("".equals(imgpathstr) || "null".equals(imgpathstr) || imgpathstr == null) {

                } else {
                    // Relative paths get the site host prepended. Absolute http or https URLs
                    // are left as they are.
                    if (!imgpathstr.startsWith("http://") && !imgpathstr.startsWith("https://")) {
                        imgpathstr = "http://www.campus-portal.example" + imgpathstr;
                    }

                    //创建最终路径 传递值到详情大图页面
                    final String pathss=imgpathstr;

                    imageview = new ImageView(activity);


                    // Uses the options without fallback images; if loading fails, the listener
                    // hides the view instead of showing a placeholder.
                    BridgeApplication.imageLoader.displayImage(imgpathstr, imageview, options, new AnimateFirstDisplayListener());
                    imageview.setScaleType(ImageView.ScaleType.FIT_START);
                    // Wrap-content size with adjusted bounds keeps the picture's aspect ratio,
                    // aligned to the start by FIT_START, inside 10-pixel padding.
                    imageview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    imageview.setPadding(10, 10, 10, 10);
                    imageview.setAdjustViewBounds(true);

                    //图片点击事件
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the full URL as path and an empty introduction to the
                            // large-image page.
                            Intent intent = new Intent(activity, PositionCompanyBigImagesActivity.class);
                            intent.putExtra("path", pathss);
                            intent.putExtra("introduction", "");

                            activity.startActivity(intent);
                            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        }
                    });
                }
            } else {

                //如果不是以<img开头的话，则分出来的是文本
                textviewstr = strs[i];
                if ("".equals(textviewstr) || "null".equals(textviewstr) || textviewstr == null) {

                } else {

                    // Strips the remaining HTML from the text piece; if nothing is left, no text
                    // view is created, so markup-only pieces leave no blank gap.
                    String content = StringUtils.RemoveHtml(textviewstr);

                    if("".equals(content)||"null".equals(content)||content==null){

                    }else {
                        textview = new TextView(activity);
                        textview.setText(content);
                        textview.setPadding(10, 10, 10, 10);
                        textview.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));
                        textview.setTextSize(13);
                    }

                }
            }

            // The text view is added before the image view, but a single piece never produces
            // both, so the order of views follows the order of pieces.
            if (textview != null) {
                vh.titlelayout.addView(textview);
            }
            if (imageview != null) {
                vh.titlelayout.addView(imageview);
            }
        }

        //创始人头像点击事件  跳转到个人空间
        final int pp=position;
        vh.hostiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author id is read when the avatar is tapped, not when the row is built; an
                // empty or "null" id shows a failure toast instead of opening the space.
                String authorid=list.get(pp).getMember_id();
                if("".equals(authorid)||"null".equals(authorid)||authorid==null){
                    Toast.makeText(context,"查看空间失败",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentss=new Intent(activity, MineSpacesActivity.class);
                    intentss.putExtra("uid",authorid);
                    activity.startActivity(intentss);
                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        });

        //点赞按钮
        final String praise=list.get(pp).getZan();
        vh.praisetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sid=list.get(pp).getId();
                //判断是否登录
                if(BridgeApplication.isLoginState()){
                    requsetPraiseObject(sid, vh, praise);
                }else {
                    Intent intent=new Intent();
                    intent.setClassName(activity,"com.tech.bridgebetweencolleges.activity.LoginActivity");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        //我要招聘 按钮
        vh.hirelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity,"此功能暂为开放",Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    /**
     * 点赞接口访问  在新的线程中进行
     * @param sid
     * @param holder
     * @param praise
     */
    public  void  requsetPraiseObject(final String sid, final ViewHolder holder, final String praise){
        // The request is started from a new thread; the holder and praise passed in reach
        // parsePraiseObject through the callback.
        new Thread(){
            @Override
            public void run() {
                // uid, hasError and lresult are adapter fields shared by all rows. Each request
                // keeps its own error and result in its callback, so overlapping requests stay apart.
                uid= BridgeApplication.getKey();
                hasError = false;
                lresult = null;
                // Sends uid, sid (the row's id) and aid (the project id given to the constructor)
                // as query parameters of a GET request.
                String url= Bridge_URL.BASE_URL +"NewVerSelite/elitePraise.json";
                RequestParams params=new RequestParams(url);
                params.addQueryStringParameter("uid",uid);
                params.addQueryStringParameter("sid",sid);
                params.addQueryStringParameter("aid",pid);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    private boolean reqError = false;
                    private String reqResult = null;

                    @Override
                    public void onSuccess(String result) {
                        reqResult = result;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        reqError = true;
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // 当hasError为false的时候，表示数据加载完成
                        if (!reqError && reqResult != null) {
                            parsePraiseObject(reqResult, holder, praise);
                        } else {
                            Toast.makeText(context, StringUtils.getFailureString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 解析点赞返回的结果
     */
    public void parsePraiseObject(String content, final ViewHolder holder, final String praise)  {
        try {
            JSONObject jsonObject=new JSONObject(content);
            // Expects a JSON object with a boolean error and a string main, and the main message
            // is toasted in both cases; a missing key throws JSONException, which is only logged,
            // so the count stays unchanged.
            boolean errCode=jsonObject.getBoolean("error");
            String msg=jsonObject.getString("main");
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
           
            if (!errCode) {
                String st="";
                // An empty, "null" or null captured count is taken as 0; for example "5" shows 赞6
                // and an empty count shows 赞1.
                if("".equals(praise)||"null".equals(praise)||praise==null){
                    st="0";
                }else {
                    st=praise;
                }
                int p = Integer.parseInt(st);
                holder.praisetv.setText("赞" + (p + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加Item时的动画效果
     * 图片加载类
     */
    private class AnimateFirstDisplayListene extends SimpleImageLoadingListener {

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

            // On failure the avatar gets video_default_bg as its background after the default
            // handling.
            super.onLoadingFailed(imageUri, view, failReason);
            ((ImageView) view).setBackgroundResource(R.drawable.video_default_bg);
        }
    }

    /**
     * 内容帖子中图片加载 隐藏图片控件
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Serves the pictures inside post bodies; a new instance is made for each picture, so
         * every completed load fades in.
         */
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

            // A failed body picture is hidden with GONE, so it leaves no empty space in the post.
            super.onLoadingFailed(imageUri, view, failReason);
            ((ImageView) view).setVisibility(View.GONE);
        }
    }

}
