/*
 * Holds one cover item's display data: background image, tone and singer names, listen and
 * download URLs, chart name, alias, chart version and content type, and a jump URL. It also keeps
 * an integer type tag and a long cover version. The class is Java-serializable, so whole instances
 * can be written out as bytes and restored. The DATA_TYPE constants are the type values the class
 * defines, but setType accepts any int unchecked.
 */
package com.ixbenia.miguring.model;

import java.io.Serializable;

public class CoverModel implements Serializable {

    /**
     * Fixed value, so serialized instances stay readable while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final int DATA_TYPE_TONE = 1;// 单曲
    public static final int DATA_TYPE_CHARTS = 2;// 榜单
    public static final int DATA_TYPE_TOPIC = 3;// 主题
    public static final int DATA_TYPE_ACTIVITY = 4;// 专题
    public static final int DATA_TYPE_TOPIC_ACTIVITY = 5;// 主题活动


    private String mUrl;// 背景图片地址
    private String mToneName;// 单曲名
    private String mSingerName;// 歌手名
    private String mListenUrl;// 试听地址
    /**
     * Kept as a long, whereas chartDetailVersion is kept as a String.
     */
    private long mCoverVersion;// 封面版本
    private String mDownloadUrl;
    private String mToneId;
    private String chartName;//排行榜名
    private String aliasName;
    private String chartDetailVersion;//排行榜单曲版本号
    private String chartContentType;//排行榜类型
    private String activityUrl;//跳转详情页地址
    /**
     * Defaults to 0 when never set, which matches none of the DATA_TYPE constants.
     */
    private int mType;// 数据类型 1：单曲 ，2：排行榜

    public int getType() {
        return mType;
    }

    /**
     * Stores the value as given. An int outside 1–5 is not rejected.
     */
    public void setType(int type) {
        this.mType = type;
    }

    public long getCoverVersion() {
        return mCoverVersion;
    }

    public void setCoverVersion(long coverVersion) {
        this.mCoverVersion = coverVersion;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getToneName() {
        return mToneName;
    }

    public void setToneName(String toneName) {
        this.mToneName = toneName;
    }

    public String getSingerName() {
        return mSingerName;
    }

    public void setSingerName(String singerName) {
        this.mSingerName = singerName;
    }

    public String getListenUrl() {
        return mListenUrl;
    }

    public void setListenUrl(String listenUrl) {
        this.mListenUrl = listenUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getToneId() {
        return mToneId;
    }

    public void setToneId(String toneId) {
        this.mToneId = toneId;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getChartDetailVersion() {
        return chartDetailVersion;
    }

    public void setChartDetailVersion(String chartDetailVersion) {
        this.chartDetailVersion = chartDetailVersion;
    }

    public String getChartContentType() {
        return chartContentType;
    }

    public void setChartContentType(String chartContentType) {
        this.chartContentType = chartContentType;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
