/*
 * Binds a list of chart ad models to rows. Each row shows a chart image with the chart name over
 * its lower edge, followed by up to three tone names from the chart's detail list. Views are
 * inflated and sized once per recycled row through a ViewHolder; each bind then fills in the data
 * and attaches a click listener for that row's model. A click records the click through ModelUtils
 * and sends a key-value tracking event built from the model's fields. Replacing the list with
 * setChartsList clears the old list and refreshes the view.
 */
package com.ixbenia.miguring.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.bitmap.util.AnimateFirstDisplayListener;
import com.ixbenia.miguring.bitmap.util.ImageLoaderTools;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ShowChartDetailModel;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ModelUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 音乐库榜单适配器
 */
public class RingLibraryChartsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null, because getCount, getItem and setChartsList all use it without a check.
     */
    private List<ADModel> chartsList; 

    /**
     * 图片显示配置
     */
    private DisplayImageOptions mOptions = null;
    private AnimateFirstDisplayListener mListener = null;
    
    public RingLibraryChartsAdapter(Context mContext,List<ADModel> chartsList) {
        this.mContext = mContext;
        this.chartsList = chartsList;
        
        // 图片加载利用通用的加载库工具
        initDiplayOption();
    }
    
    @Override
    public int getCount() {
        // There is no null or bounds check here, unlike an adapter that guards its data.
        return chartsList.size();
    }

    @Override
    public Object getItem(int position) {
        return chartsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params set below in code decide the sizes
            // rather than the XML root's.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.charts_itemlayout, null);
            viewHolder.charts_songItem = (LinearLayout) convertView.findViewById(R.id.charts_songItem);
            viewHolder.charts_img = (ImageView) convertView.findViewById(R.id.charts_img);
            viewHolder.chartDetailName1=(TextView) convertView.findViewById(R.id.chartDetailName1);
            viewHolder.chartDetailName2=(TextView) convertView.findViewById(R.id.chartDetailName2);
            viewHolder.chartDetailName3=(TextView) convertView.findViewById(R.id.chartDetailName3);
            
            viewHolder.chartDetailLinear1=(LinearLayout) convertView.findViewById(R.id.chartDetailLinear1);
            viewHolder.chartDetailLinear2=(LinearLayout) convertView.findViewById(R.id.chartDetailLinear2);
            viewHolder.chartDetailLinear3=(LinearLayout) convertView.findViewById(R.id.chartDetailLinear3);
            viewHolder.chart_relat = (RelativeLayout) convertView.findViewById(R.id.chart_relat);
            viewHolder.ingName = (TextView) convertView.findViewById(R.id.chart_ImgName);
            
            // Pixel sizes come from Theme.pix. The name overlay is as wide as the 190-square
            // image, and with the same margins it lines up with the image's lower edge.
            RelativeLayout.LayoutParams NameParams = new RelativeLayout.LayoutParams(Theme.pix(190),Theme.pix(40));
            NameParams.setMargins(Theme.pix(20), 0, Theme.pix(20), 0);
            NameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewHolder.ingName.setLayoutParams(NameParams);
            // An alpha of 102 out of 255 makes the name's background about 40% opaque, so the
            // image stays visible behind it.
            viewHolder.ingName.getBackground().setAlpha(102);
            Theme.setTextSize(viewHolder.ingName, Theme.size28);
            Theme.setTextSize(viewHolder.chartDetailName1, Theme.size32);
            Theme.setTextSize(viewHolder.chartDetailName2, Theme.size32);
            Theme.setTextSize(viewHolder.chartDetailName3, Theme.size32);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Theme.pix(190), Theme.pix(190));
            layoutParams.setMargins(Theme.pix(20), 0, Theme.pix(20), 0);
            viewHolder.charts_img.setLayoutParams(layoutParams);
            // Layout params, text sizes and padding are set only when a view is inflated; recycled
            // views keep them and only get new data.
            viewHolder.chart_relat.setPadding(0, Theme.pix(20), 0, Theme.pix(20));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ADModel adModel = chartsList.get(position);
        final String pictureUrl = adModel.getImgUrl(); //获取当前榜单图片的路径
        String imgName = adModel.getChartName(); //获取当前对象的榜单名称
        ImageLoaderTools.displayImage(pictureUrl, viewHolder.charts_img, mOptions, mContext, mListener);
        viewHolder.ingName.setText(imgName); //把图片的名称设置在TextView上
        
        // An empty URL shows the bundled default bitmap straight away; otherwise the loader runs,
        // and its options also show that default while loading, on failure and for an empty URI.
        if (MiguRingUtils.isEmpty(pictureUrl)) {
            final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_bg);
            viewHolder.charts_img.setImageBitmap(bitmap);
        } else {
            ImageLoaderTools.displayImage(pictureUrl, viewHolder.charts_img, mOptions, mContext, mListener);
        }
        
        List<ShowChartDetailModel> chartsDetailList=adModel.getChartsDetailList();  
        //处理榜单中每条音乐信息
        try{
            if(chartsDetailList.size()>=1&&!TextUtils.isEmpty(chartsDetailList.get(0).getToneName())){
                viewHolder.chartDetailLinear1.setVisibility(View.VISIBLE);
                viewHolder.chartDetailName1.setText(chartsDetailList.get(0).getToneName());
            }else{      
                viewHolder.chartDetailLinear1.setVisibility(View.GONE);
            }
            if(chartsDetailList.size()>=2&&!TextUtils.isEmpty(chartsDetailList.get(1).getToneName())){
                viewHolder.chartDetailLinear2.setVisibility(View.VISIBLE);
                viewHolder.chartDetailName2.setText(chartsDetailList.get(1).getToneName());
            }else{      
                viewHolder.chartDetailLinear2.setVisibility(View.GONE);
            }
            if(chartsDetailList.size()>=3&&!TextUtils.isEmpty(chartsDetailList.get(2).getToneName())){
                viewHolder.chartDetailLinear3.setVisibility(View.VISIBLE);
                viewHolder.chartDetailName3.setText(chartsDetailList.get(2).getToneName());
            }else{      
                viewHolder.chartDetailLinear3.setVisibility(View.GONE);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        
        // The listener is replaced on every bind so that it captures this row's model, not the one
        // from when the view was first inflated.
        viewHolder.charts_songItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 记录点击数据
                ModelUtils.Click(adModel, "firstMenuName", mContext);
                
                /** 统计按钮点击量 */
                HashMap<String,String> infos = new HashMap<String,String>();
                infos.put("type", adModel.getType());
                infos.put("chartName", adModel.getChartName());
                infos.put("crbtId", adModel.getCrbtId());
                infos.put("toneType", adModel.getToneType());
                infos.put("toneName", adModel.getToneName());
                infos.put("singerName", adModel.getSingerName());
                infos.put("activityId", adModel.getActivityId());
                infos.put("activityType", adModel.getActivityType());
                infos.put("chartContentType", adModel.getChartContentType());
                infos.put("aliasName", adModel.getAliasName());
                // Each value is put into the map even when it is null; the map is then sent under
                // the charts click key with empty strings for the remaining arguments.
                Track.onKVEvent(mContext, Constants.MGR_RINGLIBRARY_CHARTS_CHART, "flag", infos, "", "", "", "", "", "");
            }
        });
        return convertView;
    }

    class ViewHolder {
        private LinearLayout charts_songItem;//每一行
        private ImageView charts_img;//图片
        private TextView chartDetailName1;//歌曲名称1
        private TextView chartDetailName2;//歌曲名称2
        private TextView chartDetailName3;//歌曲名称3
        private LinearLayout chartDetailLinear1;//歌曲布局1
        private LinearLayout chartDetailLinear2;//歌曲布局2
        private LinearLayout chartDetailLinear3;//歌曲布局3
        private RelativeLayout chart_relat;//图片上面的View View包含2个东西 背景和文字
        private TextView ingName;//显示的名称
    }
    
    /**
     * 预加载图片 Option
     */
    private void initDiplayOption() {
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).showImageOnLoading(R.drawable.default_bg)
                    .showImageOnFail(R.drawable.default_bg)
                    .showImageForEmptyUri(R.drawable.default_bg)
                    .cacheOnDisk(true).resetViewBeforeLoading(true).build();
        }
        if(mListener == null){
            mListener = new AnimateFirstDisplayListener();
        }
    }

    public List<ADModel> getChartsList() {
        return chartsList;
    }

    public void setChartsList(List<ADModel> chartsList) {
        // The previous list object is cleared before the reference is replaced, unless it is the
        // same list being set again, so anyone else holding it sees it empty.
        if (this.chartsList != chartsList) {
            this.chartsList.clear();
        }
        this.chartsList = chartsList;
        // This makes the list ask again for getCount and rebind the visible rows from the new
        // list.
        this.notifyDataSetChanged();
    }
}
