/*
 * Carries the red-dot state for the picture wall, the DIY wall and the discovery page: a version
 * and issue id for each wall, a discovery time, and an updated marker for each of the three. All
 * eight values are strings with setters only. The object moves between components by writing the
 * values in a fixed order and reading them back through CREATOR.
 */
package com.ixbenia.miguring.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红点类：图片墙、DIY墙和发现页的更新信息。
 */
public class RedPointModel implements Parcelable {
    private String picWallVersion;
    private String picWallIssueId;
    private String diyWallVersion;
    private String diyWallIssueId;
    /**
     * discoveryNewTime has no version or issue-id counterpart; the discovery page is described
     * only by this time and discoveryUpdated.
     */
    private String discoveryNewTime;
    /**
     * The updated markers are strings, not booleans, and this class does not interpret them.
     */
    private String picWallUpdated;
    private String diyWallUpdated;
    private String discoveryUpdated;

    public void setPicWallVersion(String picWallVersion) {
        this.picWallVersion = picWallVersion;
    }

    public void setPicWallIssueId(String picWallIssueId) {
        this.picWallIssueId = picWallIssueId;
    }

    public void setDiyWallVersion(String diyWallVersion) {
        this.diyWallVersion = diyWallVersion;
    }

    public void setDiyWallIssueId(String diyWallIssueId) {
        this.diyWallIssueId = diyWallIssueId;
    }

    public void setDiscoveryNewTime(String discoveryNewTime) {
        this.discoveryNewTime = discoveryNewTime;
    }

    public void setPicWallUpdated(String picWallUpdated) {
        this.picWallUpdated = picWallUpdated;
    }

    public void setDiyWallUpdated(String diyWallUpdated) {
        this.diyWallUpdated = diyWallUpdated;
    }

    public void setDiscoveryUpdated(String discoveryUpdated) {
        this.discoveryUpdated = discoveryUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes picWallVersion, picWallIssueId, diyWallVersion, diyWallIssueId, discoveryNewTime,
     * picWallUpdated, diyWallUpdated, discoveryUpdated in this order; CREATOR reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picWallVersion);
        dest.writeString(picWallIssueId);
        dest.writeString(diyWallVersion);
        dest.writeString(diyWallIssueId);
        dest.writeString(discoveryNewTime);
        dest.writeString(picWallUpdated);
        dest.writeString(diyWallUpdated);
        // Eight strings are written with no count and no names, and the reader matches them by
        // position only, so a new field must be appended both here and in CREATOR.
        dest.writeString(discoveryUpdated);
    }

    public static final Parcelable.Creator<RedPointModel> CREATOR = new Creator<RedPointModel>() {

        @Override
        public RedPointModel createFromParcel(Parcel source) {
            // Reading starts from a blank instance, so any field not read here stays null.
            RedPointModel model = new RedPointModel();
            model.picWallVersion = source.readString();
            model.picWallIssueId = source.readString();
            model.diyWallVersion = source.readString();
            model.diyWallIssueId = source.readString();
            model.discoveryNewTime = source.readString();
            model.picWallUpdated = source.readString();
            model.diyWallUpdated = source.readString();
            model.discoveryUpdated = source.readString();
            return model;
        }

        @Override
        public RedPointModel[] newArray(int size) {
            return new RedPointModel[size];
        }
    };
}
