/*
 * Binds a list of Job records to rows of the applyposition_listviewitem layout, showing position,
 * company, salary, area, experience, update time, company logo and application status. The
 * constructor initialises the application-wide image loader and builds the display options before
 * getView can ask for any logo. getView reuses recycled rows through the ViewHolder kept in each
 * view's tag, so every field of the holder is reset on each call, including the logo and the
 * status colour.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Job;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 申请页列表数据适配器
 */
public class ApplyPositionAdapter extends BaseAdapter{
    private Context context;
    private List<Job> list;
    private DisplayImageOptions options;
    /**
     * Created once per adapter, so its record of already-shown URIs lasts as long as this adapter.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    public ApplyPositionAdapter(Context context,List<Job> list) {
        this.context=context;
        this.list=list;
        
        ImageLoaderConfiguration localImageLoaderConfiguration = ImageLoaderConfiguration.createDefault(context);
        BridgeApplication.imageLoader.init(localImageLoaderConfiguration);
        // Empty URIs and failed loads fall back to position_default_bg; RGB_565 stores two bytes
        // per pixel, half of ARGB_8888, and loaded logos are cached in memory and on disc.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.position_default_bg).showImageOnFail(R.drawable.position_default_bg).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
        ViewHolder vh=null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and kept in the tag; otherwise the cached holder is taken from
        // the tag and the findViewById calls are skipped.
        if(convertView==null){
            convertView=View.inflate(context, R.layout.applyposition_listviewitem, null);
            vh=new ViewHolder();
            vh.logoiv= (ImageView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_iv);
            vh.positiontv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_positionnametv);
            vh.companytv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_companynametv);
            vh.salarytv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_salarytv);
            vh.areatv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_areatv);
            vh.experiencetv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_experiencetv);
            vh.statustv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_statustv);
            vh.timetv= (TextView) convertView.findViewById(R.id.applyposition_listviewitem_listviewitem_timetv);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }
        //数据显示
        //岗位
        vh.positiontv.setText(list.get(position).getPosition_name());
        //公司
        vh.companytv.setText(list.get(position).getCompany_name());
        //薪资
        vh.salarytv.setText(list.get(position).getSlary());
        //工作地点
        vh.areatv.setText(list.get(position).getArea());
        //工作经验
        String experience=list.get(position).getExperience_require();
        // Empty text, the literal text "null" and null all show the no-requirement text; the
        // literal checks run first and are null-safe because equals is called on the constant.
        if("".equals(experience)||"null".equals(experience)||experience==null){
            vh.experiencetv.setText("工作经验无要求");
        }else {
            vh.experiencetv.setText(experience);
        }
        //更新时间
        vh.timetv.setText(list.get(position).getAdd_time());
        //公司logo
        String path=list.get(position).getCompant_logo();
        // An empty or "null" logo path starts no load, clears the view and sets the default as the background.
        if("".equals(path)||"null".equals(path)||path==null){
            BridgeApplication.imageLoader.cancelDisplayTask(vh.logoiv);
            vh.logoiv.setImageDrawable(null);
            vh.logoiv.setBackgroundResource(R.drawable.position_default_bg);
        }else {
            // One listener serves every row, so a logo fades in only the first time it loads.
            BridgeApplication.imageLoader.displayImage(path, vh.logoiv, options, animateFirstListener);
        }
        //申请状态
        String status=list.get(position).getStatuss();

        // Status codes 1 to 9 map to fixed labels; codes 2, 4, 7 and 8 use the
        // allcourse_listview_d colour and the rest, including any unknown code or null, use
        // NoopsycheAdapter_dss. Every branch sets both text and colour, so a recycled row never
        // keeps the previous row's status.
        if ("1".equals(status)) {
            vh.statustv.setText("已申请");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));

        } else if ("2".equals(status)) {
            vh.statustv.setText("通知面试");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.allcourse_listview_d));

        } else if ("3".equals(status)) {
            vh.statustv.setText("不匹配");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));

        } else if ("4".equals(status)) {
            vh.statustv.setText("接受面试");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.allcourse_listview_d));

        } else if ("5".equals(status)) {
            vh.statustv.setText("拒绝面试");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));

        } else if ("6".equals(status)) {
            vh.statustv.setText("面试失败");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));

        } else if ("7".equals(status)) {
            vh.statustv.setText("通知入职");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.allcourse_listview_d));

        } else if ("8".equals(status)) {
            vh.statustv.setText("确认入职");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.allcourse_listview_d));

        } else if ("9".equals(status)) {
            vh.statustv.setText("拒绝入职");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));

        } else {
            vh.statustv.setText("状态未知");
            vh.statustv.setTextColor(context.getResources().getColor(R.color.NoopsycheAdapter_dss));

        }

        return convertView;
    }

    /**
     * 添加Item时的动画效果
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Holds each URI that has already faded in; contains scans the whole list, so the check
         * grows linearly with the number of distinct logos shown.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored, so no URI is recorded for it and a later successful load
            // of the same URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the image in over 500 milliseconds, then records the URI so later
                    // rebinds of the same logo appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // After the library's default failure handling, the default logo is set as the
            // background, matching the empty-path branch in getView.
            super.onLoadingFailed(imageUri, view, failReason);
            ((ImageView) view).setBackgroundResource(R.drawable.position_default_bg);
        }
    }

    /**
     * Holds one row's views so a recycled row skips the lookups; the private fields are reachable
     * from getView because the holder is nested in the adapter.
     */
    public static class ViewHolder{
        private ImageView logoiv;
        private TextView positiontv;
        private TextView companytv;
        private TextView salarytv;
        private TextView areatv;
        private TextView experiencetv;
        private TextView statustv;
        private TextView timetv;
    }
}
