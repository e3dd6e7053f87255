/*
 * Builds a picture-wall line row, choosing one of two layouts by screen width and lazily caching
 * its node image and text views; it also stores a line index for the caller.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;

public class DiyZoneLineItemHolder {

    private Context context;
    private View mContentView;
    private int lineIndex;


    public DiyZoneLineItemHolder(Context context) {
        this.context = context;
    }

    public View getmContentView() {
        if (mContentView == null) {
            //根据屏幕宽度确定图片墙的布局
            if (Constants.screenWidth >= context.getResources().getDimensionPixelSize(R.dimen.picture_wall_reference_screenwidth)) {
                mContentView = LayoutInflater.from(context).inflate(R.layout.diy_zone_line_item_layout_xh, null);
            } else {
                mContentView = LayoutInflater.from(context).inflate(R.layout.diy_zone_line_item_layout_h, null);
            }
        }
        return mContentView;
    }

    private ImageView ivNodeIconView;

    public ImageView getIvNodeImageView() {
        if (ivNodeIconView == null) {
            // Reads mContentView directly, so getmContentView must have been called first; before
            // that the field is null here.
            ivNodeIconView = (ImageView) mContentView.findViewById(R.id.ivNodeView);
        }
        return ivNodeIconView;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    private TextView tvNodeText;

    public TextView getTvNodeText() {
        if (tvNodeText == null) {
            // Same precondition as the node image: the row must already be inflated.
            tvNodeText = (TextView) mContentView.findViewById(R.id.tvNodeName);
        }
        return tvNodeText;
    }


}
