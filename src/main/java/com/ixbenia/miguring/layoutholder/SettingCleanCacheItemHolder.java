/*
 * Wraps a clean-cache list item view supplied by the caller and finds its title, size text, logo,
 * progress bar and bottom line on first request, caching each one for later calls.
 */
package com.ixbenia.miguring.layoutholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenia.miguring.R;

/**
 * <p>类描述 : 清理缓存ListView Item View</p>
 */
public class SettingCleanCacheItemHolder {

    private TextView tvCleanCacheTitle;
    private TextView tvCacheSize;
    private ImageView ivCleanCacheLogo;
    private View bottomLine;
    private View mContentView;
    private ProgressBar pbCleanCache;

    /**
     * The view is not inflated here. It must already contain the settingCleanCache ids, otherwise
     * findViewById gives null and so do the getters.
     */
    public SettingCleanCacheItemHolder(View contentView) {
        this.mContentView = contentView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Each getter searches the wrapped view only once; later calls return the cached child.
     */
    public View getBottomLine() {
        if (bottomLine == null) {
            bottomLine = this.getContentView().findViewById(R.id.settingCleanCacheBottomLine);
        }
        return bottomLine;
    }

    /**
	 * 获取清理缓存的Logo icon
	 */
    public ImageView getIvCleanCacheLogo() {
        if (ivCleanCacheLogo == null) {
            ivCleanCacheLogo = (ImageView) this.getContentView().findViewById(R.id.ivSettingCleanCacheLogo);
        }
        return ivCleanCacheLogo;
    }

    public TextView getTvCleanCacheTitle() {
        if (tvCleanCacheTitle == null) {
            tvCleanCacheTitle = (TextView) this.getContentView().findViewById(R.id.tvSettingCleanCacheTitle);
        }
        return tvCleanCacheTitle;
    }

    public TextView getTvCacheSize() {
        if (tvCacheSize == null) {
            tvCacheSize = (TextView) this.getContentView().findViewById(R.id.tvSettingCleanCacheSize);
        }
        return tvCacheSize;
    }

    public ProgressBar getPbCleanCache() {
        if (pbCleanCache == null) {
            pbCleanCache = (ProgressBar) this.getContentView().findViewById(R.id.pbSettingCleanCache);
        }
        return pbCleanCache;
    }

}
