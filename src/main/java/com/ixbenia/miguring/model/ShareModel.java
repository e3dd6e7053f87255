/*
 * Share payload with preset picture, title, text and target URL, plus a result code, message,
 * optional bitmap and key URL. It can hold nested ShareModel templates.
 */
package com.ixbenia.miguring.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int result;
    public String msg;

    public String picurl = "http://mobile.example/pic/app_logo_144x144.png";
    public String tile = "星辰通信客户端";
    public String content = "星辰通信客户端，随时随地查话费、查流量、办业务，还能了解星辰通信最新优惠活动资讯等。我用了一段时间，感觉特别好用，强力推荐！";
    public String tragetUrl = "http://mobile.example";

    public Bitmap bm;
    public String keyURL;

    public List<ShareModel> specificTemplet = new ArrayList<ShareModel>();

    /**
     * Lists result, msg, picurl, tile, content, tragetUrl and bm, but leaves out keyURL and
     * specificTemplet.
     */
    @Override
    public String toString() {
        return "ShareModel [result=" + result + ", msg=" + msg + ", picurl="
                + picurl + ", tile=" + tile + ", content=" + content
                + ", tragetUrl=" + tragetUrl + ", bm=" + bm + "]";
    }

}
