/*
 * Holds one ranking-list song (name, listen count and vote count, all kept as strings) and moves
 * it between components as a Parcelable. listenNum and votes have setters but no getters in this
 * class, so outside code only sees them again after a parcel round trip.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排行榜单曲：排行榜列表里展示的一首歌。
 */
public class ShowChartDetailModel implements Parcelable {
    // 歌曲名称
    private String toneName;
    // 试听次数
    private String listenNum;
    // 投票数
    private String votes;

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes toneName, listenNum, votes in this order; CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toneName);
        dest.writeString(listenNum);
        dest.writeString(votes);
    }

    /**
     * Android looks up a public static field named exactly CREATOR to rebuild a Parcelable, so
     * this field must keep its name and modifiers.
     */
    public static final Parcelable.Creator<ShowChartDetailModel> CREATOR = new Creator<ShowChartDetailModel>() {

        @Override
        public ShowChartDetailModel createFromParcel(Parcel source) {
            // Reads the three strings in the order writeToParcel wrote them. All three are
            // strings, so swapping two lines on one side would silently mix up the values without
            // raising an error.
            ShowChartDetailModel model = new ShowChartDetailModel();
            model.toneName = source.readString();
            model.listenNum = source.readString();
            model.votes = source.readString();
            return model;
        }

        @Override
        public ShowChartDetailModel[] newArray(int size) {
            return new ShowChartDetailModel[size];
        }
    };
}
