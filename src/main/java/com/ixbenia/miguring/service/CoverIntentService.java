/*
 * Refreshes the app's cover image and its home-page segment data in the background. A start intent
 * carries the stored CoverModel. The service fetches a new model, which also rewrites the segment
 * and chart tables. Only when the server version is higher does it download, crop and save the
 * cover image and then store the new model. Each run ends with a coverEnd broadcast, and
 * Constants.isCoverServiceRunning marks the work while it is in progress.
 */
package com.ixbenia.miguring.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.bitmap.util.ImageCache;
import com.ixbenia.miguring.bitmap.util.ImageFetcher;
import com.ixbenia.miguring.bitmap.util.ImageResizer;
import com.ixbenia.miguring.db.ChartMainDBAdapter;
import com.ixbenia.miguring.db.SegmentsDBAdapter;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ChartModel;
import com.ixbenia.miguring.model.CoverModel;
import com.ixbenia.miguring.net.LMNetworkService;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoverIntentService extends IntentService{

    public static String ACTIVITY_TAG = "CoverIntentService";
	
	/**
	 * 封面展示数据封面
	 */
	public static final String COVER_DATA_MODEL = "cover_data_model";
	/**
	 * 封面原始数据后缀名
	 */
	public static final String COVER_RESOURCE_EXTENDNAME = "ci";
	
    /*
     *返回码
     */
    public static final String COVER_DATA_SUCC = "cover_data_succ";
    public static final String COVER_URL_KEY = "cover_url_key";
    /**
     * Static copy of the disk key of the cover URL most recently passed to processBitmap.
     */
    public static String keyy;
    /**
     * 封面数据
     */
    private CoverModel mOldCoverModel;

    public CoverIntentService(){
        super(ACTIVITY_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null){
            // Actions are compared literally, and any other action is ignored.
            if("com.ixbenia.miguring.servie.startCoverService".equals(intent.getAction())){
                Serializable obj = intent.getSerializableExtra(COVER_DATA_MODEL);
                CoverModel coverModel = null;
                if(obj!=null){
                    coverModel = (CoverModel)obj;
                }
                mOldCoverModel = coverModel;
                startCoverProcess();
            }else if("com.ixbenia.miguring.servie.stopCoverService".equals(intent.getAction())){
            	 // Stopping only resets the shared flag. Because an IntentService handles intents
            	 // one at a time, this runs after any cover process queued before it.
            	 Constants.isCoverServiceRunning = false;
            	 stopSelf();
            }
            
        }
    }

    /**
     * 开始封面流程
     */
    private void startCoverProcess() {
        Constants.isCoverServiceRunning = true;
        // Both versions default to 0. With no stored model and no server model, the check 0 >= 0
        // skips the download and reports failure.
        long oldVersion = 0;
        if(mOldCoverModel!=null){
            oldVersion = mOldCoverModel.getCoverVersion();
        }

        CoverModel newCoverModel = getNewCoverData();
        boolean succ = false;
        long newVersion = 0;
        String coverUrl = null;
        String key = null;
        if(newCoverModel !=null){
            newVersion = newCoverModel.getCoverVersion();
            coverUrl = newCoverModel.getUrl();
        }
        // Work happens only when the server version is newer, for example old 3 and new 5. An
        // equal or older version leaves succ false and the stored model unchanged.
        if(oldVersion>=newVersion){
        	
        }else{

        	// Without mounted external storage nothing is fetched or written, so succ stays false.
        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		 // A newer model with no image URL still counts as success, so the model is saved
        		 // with no image to fetch.
        		 if (MiguRingUtils.isEmpty(coverUrl)) {//没有封面图片的数据
        			 succ = true;
                 } else {
                     key =  ImageCache.hashKeyForDisk(coverUrl);
                     keyy = key;
                
                     succ =   processBitmap(coverUrl);
                 }
			}
       
        }

        // The model is saved only on success, so the old version stays stored and the next run
        // tries the newer cover again.
        if(succ){
            MiguRingUtils.saveCoverModel(this, newCoverModel);
        }

        //返回执行结果广播;
        Intent intent = new Intent("android.intent.action.broadcast.coverEnd");
        intent.putExtra(COVER_DATA_SUCC,succ);
        intent.putExtra(COVER_URL_KEY,key);
        sendBroadcast(intent);
        Constants.isCoverServiceRunning = false;
        stopSelf();
    }
        
    
    /**网络请求封面数据*/
    private CoverModel getNewCoverData() {
        long startTime = System.currentTimeMillis();
        LMNetworkService service = new LMNetworkService(this);
        CoverModel newCoverModel = null;
        // Any exception from the request or parsing is swallowed, which leaves the result null.
        try {
            Bundle responseBundle = service.getCoverData(this,Constants.locationSucc, Constants.latitude, Constants.longitude);
            if (responseBundle != null) {
                String status = responseBundle.getString("status");
                // Segment data is refreshed only on this success status, and this happens before
                // the cover model is read.
                if ("7400000".equals(status)) {//查询成功
                	doSegmentsData(responseBundle);
                	/*封面数据*/
                    Serializable coverSerializable = responseBundle.getSerializable("coverModel");
                    if(coverSerializable!=null){
                        newCoverModel = (CoverModel) coverSerializable;
                    }
                }
            }
        }catch (Exception e){
        }

        long endTime = System.currentTimeMillis();
        MiguRingUtils.print("读取getDataFromServer结束:耗时："+(endTime-startTime));
        return newCoverModel;
    }
    
	private void doSegmentsData(Bundle responseBundle) {
		ArrayList<ADModel> homePageList = responseBundle.getParcelableArrayList("homePageList"); // 上半部分数据
		// The shared chart map is cleared only when the new upper list has entries, so an empty
		// upper list leaves the old map in place. The segment table below is emptied either way.
		if (homePageList != null && !homePageList.isEmpty()) {
			if(Constants.hitSongSegmentMap == null){
				Constants.hitSongSegmentMap = new HashMap<String, ADModel>();
			}
			Constants.hitSongSegmentMap.clear();
		}
		SegmentsDBAdapter dbAdapter = new SegmentsDBAdapter(this);
		dbAdapter.open();
		dbAdapter.emptyData();
		List<ChartModel> chartList = new ArrayList<ChartModel>();
		if (homePageList != null && !homePageList.isEmpty()) {
			for (ADModel model : homePageList) {
				// Upper entries are stored with section 1 and lower ones with 2. Chart-like upper
				// entries are also kept in hitSongSegmentMap by chart name, so a repeated name
				// keeps the last model.
				dbAdapter.insertData(model, 1);
				if ("charts".equals(model.getType()) || "topic".equals(model.getType()) || "networkToneCharts".equals(model.getType())||"topicActivity".equals(model.getType())) {
					ChartModel chartModel = new ChartModel();
					chartModel.setChartName(model.getChartName());
					chartModel.setAliasName(model.getAliasName());
					chartModel.setIconImageUrl(model.getImgUrl());
					chartList.add(chartModel);
					Constants.hitSongSegmentMap.put(model.getChartName(), model);//保存起来
				}
			}
		}
		ArrayList<ADModel> topList = responseBundle.getParcelableArrayList("topList"); // 下半部分数据
		if (topList != null && !topList.isEmpty()) {
			for (ADModel model : topList) {
				dbAdapter.insertData(model, 2);
				// The lower list leaves out topicActivity and adds nothing to the map.
				if ("charts".equals(model.getType()) || "topic".equals(model.getType()) || "networkToneCharts".equals(model.getType())){
					ChartModel chartModel = new ChartModel();
					chartModel.setChartName(model.getChartName());
					chartModel.setAliasName(model.getAliasName());
					chartModel.setIconImageUrl(model.getImgUrl());
					chartList.add(chartModel);
				}
			}
		}
		// The chart table is written only when at least one chart-like entry was found.
		if (chartList.size() > 0) {
			ChartMainDBAdapter chartMainDBAdapter = new ChartMainDBAdapter(this);
			chartMainDBAdapter.open();
			chartMainDBAdapter.insertDataListANDoldVersion(chartList);
		}
	}

    /**处理图片*/
    private boolean processBitmap(String data) {
        // The downloaded original lives at the image directory plus the hashed URL key. The
        // cropped result uses the same path with the ci suffix, and an existing ci file returns
        // true at once.
        String key =  ImageCache.hashKeyForDisk(data);
        String filePath = (MiguRingUtils.getImagePath()+key);
        File deFile = new File(filePath+COVER_RESOURCE_EXTENDNAME);
        Bitmap targetBitmap = null;

        if(!deFile.exists()){//如果目标Bitmap图片不存在，则创建
            File reFile =  new File(filePath);
            if(reFile==null||!reFile.exists()){//普通的原始图片不存在
                // The download goes to a _dy temporary file that is renamed only after a full
                // copy, so a partial download never appears under the final name. Any leftover
                // temporary file is deleted first.
                String dirtyPath = filePath+"_dy";
                File file = new File(dirtyPath);
                if(file!=null&&file.exists()){
                    file.delete();
                }
                try {
                    // 图片目录不存在时先创建
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    // downloadUrlToStream closes fos in its finally block, because a
                    // BufferedOutputStream closes the stream it wraps. The file is therefore
                    // closed before the rename.
                    boolean down = downloadUrlToStream(data,fos);
                    if(down){
                        file.renameTo(new File(filePath));
                    }
                } catch (FileNotFoundException e) {
                }
            }
            
            
            // Checked again because the download above may have failed, or been skipped when the
            // original already existed.
            File reFile1 = new File(filePath);//重新根据标准文件名字创建图片文件
            if(reFile1!=null&&reFile1.exists()){
                Bitmap reBitmap = null;
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(reFile1);
                    if (inputStream != null) {
                        FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                        reBitmap =  ImageResizer.decodeSampledBitmapFromDescriptor(
                                fd, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
                    }
                } catch (final IOException e) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {}
                    }
                }

                if(reBitmap!=null){
                    int reHeight = reBitmap.getHeight();
                    int reWidth = reBitmap.getWidth();

                    // Example: a 1080x1080 image on a 1080x1920 screen with density 3 gives a 75px
                    // status bar and a height of 1845. The crop width is then 1080*1080/1845 =
                    // 632, taken from x = (1080-632)/2 = 224.
                    if(reHeight == reWidth){/*如果图片是正方形，则按屏幕比例居中截取*/
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int statuBarHeight = (int) Math.ceil(25 * dm.density);
                        int height = Constants.screenHeight - statuBarHeight;
                        int width = Constants.screenWidth;
                        int resultWidth = reHeight * width / height;//屏幕比例换算之后，截取后的图片的截取宽度
                        // A zero screen width gives 0 here, and a crop wider than the image cannot
                        // be taken; in both cases the uncropped image is used.
                        if(resultWidth<=0||resultWidth>reWidth){
                            targetBitmap = reBitmap;
                        }else{
                            targetBitmap =  Bitmap.createBitmap(reBitmap,(reWidth-resultWidth)/2,0,resultWidth,reHeight);
                        }
                    }else{
                        targetBitmap = reBitmap;
                    }
                }
            }
            /*目标bitmap不为空，则保存到本地*/
            boolean succ = false;
            // Returns false when no bitmap could be decoded or the save failed, and
            // startCoverProcess then keeps the old model.
            if(targetBitmap!=null){
            	 succ = saveBitmapToLocal(filePath+COVER_RESOURCE_EXTENDNAME,targetBitmap);
            }
            return succ;
        }else{
            //如果目标图片存在，则不用创建直接返回true;
            return true;
        }
    }


    /**
     * 保存Bitmap
     * @param filePath     文件路径
     * @param mBitmap      Bitmap
     */
    public boolean saveBitmapToLocal(String filePath, Bitmap mBitmap){
        boolean succ = false;
        try {
            File f = new File(filePath + "");
            if(f==null||!f.exists()){
                f.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            // Encodes as JPEG at quality 99. true is returned only when writing and closing finish
            // without an IOException.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
            fOut.flush();
            fOut.close();
            succ = true;
        } catch (IOException e) {

        }
        return succ;
    }


    /**
     * 根据Url下载内容 并且写入到os中;
     * @param urlString Url
     * @param outputStream 输出流
     * @return 是否下载成功;
     */
    public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        ImageFetcher.disableConnectionReuseIfNecessary();

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 30 seconds. A timeout surfaces as a
            // caught IOException and a false result.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            out = new BufferedOutputStream(outputStream, 8192);

            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            // Copies in 8 KB chunks until the end of the stream, and true is returned only after
            // the whole body is written. The finally block still runs first to disconnect and
            // close both streams, which flushes out into the caller's stream.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer,0,bytesRead);
            }
            return true;
        } catch (final IOException e) {
        }catch (Exception e){
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {}
        }
        return false;
    }
}
