/*
 * Shows a share target picker dialog whose title shows a tone name and singer, and reports the
 * chosen target as one of the SHARE_TYPE constants. The dialog is built lazily on the first
 * showShareDialog, and buttons named through hideItems are hidden only at that point, so hideItems
 * must be called before the first show. A button click records a tracking event, notifies the
 * listener and then closes the dialog; with no listener set, a click only closes it.
 */
package com.ixbenia.miguring.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.mandroid.Track;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;

public class SharePickDialog implements View.OnClickListener
{
    /**
     * Values passed to hideItems and onShareItemClick; the four are distinct and none equals -1,
     * which onClick uses to mean no match.
     */
    public static final int SHARE_TYPE_MORE = 0x0301;
    public static final int SHARE_TYPE_SINA_WEIBO = 0x0302;
    public static final int SHARE_TYPE_WEIXIN_CIRCLE = 0x0304;
    public static final int SHARE_TYPE_WEIXIN_FRIEND = 0x0303;

    public interface SharePickClickListener
    {
        public void onShareItemClick(int shareType);
    }
    
    private Context context;
    private Dialog mDialog;
    private TextView tvTitle;
    
    /**
     * Read only in createShareDialog, which builds the dialog once, so changes after the first
     * show have no effect.
     */
    private boolean isHide;
    private int [] items ;
    
    private SharePickClickListener listener;
    
    public void setListener(SharePickClickListener listener) {
		this.listener = listener;
	}
    
	public SharePickDialog(Context context)
    {
        this.context = context;
    }
    
    public void showShareDialog(String toneName, String singer)
    {
        if(mDialog == null)
        {
            createShareDialog();
        }
        updateTitle(toneName, singer);
        mDialog.show();
    }
    
    /**
     * Example: hideItems(SHARE_TYPE_MORE, SHARE_TYPE_SINA_WEIBO) hides the more and Weibo buttons
     * when the dialog is first built. A later call replaces the list rather than adding to it.
     */
    public void hideItems(int ...items){
    	isHide  = true;
    	this.items = items ;
    }
    
    private void updateTitle(String toneName, String singer)
    {
    	// A null name becomes empty. With name X and singer Y the title is X/Y; the slash and
    	// singer are left out when MiguRingUtils.isEmpty(singer) is true.
    	if (toneName == null) {
			toneName = "" ;
		}
        StringBuffer title = new StringBuffer(toneName);
        if(!MiguRingUtils.isEmpty(singer))
        {
            title.append ("/").append(singer);
        }
        tvTitle.setText(title);
    }
    
    private void createShareDialog()
    {
        if(mDialog == null)
        {
            View contentView = LayoutInflater.from(context).inflate(R.layout.share_pick_layout, null);
            tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
            Button btnSinaWeibo = (Button) contentView.findViewById(R.id.btnShareWeibo);   
            Button btnWXFriend = (Button) contentView.findViewById(R.id.btnShareWXFriend);
            Button btnWXCircle = (Button) contentView.findViewById(R.id.btnShareWXCircle);
            Button btnMore = (Button) contentView.findViewById(R.id.btnShareMore);
            
            btnSinaWeibo.setOnClickListener(this);
            btnWXFriend.setOnClickListener(this);
            btnWXCircle.setOnClickListener(this);
            btnMore.setOnClickListener(this) ;
           
            // Values that match no constant are ignored.
            if (isHide) {
            	for (int i : items) {
					if (i==SHARE_TYPE_MORE){
						btnMore.setVisibility(View.GONE);
					}else if(i==SHARE_TYPE_SINA_WEIBO){
						btnSinaWeibo.setVisibility(View.GONE);
					}else if (i==SHARE_TYPE_WEIXIN_CIRCLE) {
						btnWXCircle.setVisibility(View.GONE);
					}else if (i==SHARE_TYPE_WEIXIN_FRIEND) {
						btnWXFriend.setVisibility(View.GONE);
					}
				}            	
            }
            
            mDialog = new Dialog(context, R.style.dialogNoBackgroundTheme);
            // Tapping outside closes the picker without any callback.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(contentView);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        if(listener!=null)
        {
            // -1 marks a view that is not one of the four buttons, so no callback is made for it.
            int shareType = -1;
            switch (v.getId())
            {
                case R.id.btnShareWeibo:
                    shareType = SHARE_TYPE_SINA_WEIBO;
                    // Each target logs its own Constants event through Track.onEvent before the
                    // listener runs; the remaining arguments are all empty strings.
                    Track.onEvent(context, Constants.SHARE_SINA_WEIBO,"","","","","","","");
                    break;
                
                case R.id.btnShareWXFriend:
                    shareType = SHARE_TYPE_WEIXIN_FRIEND;
                    Track.onEvent(context, Constants.SHARE_WEIXIN_FRIEND,"","","","","","","");
                    break;
                
                case R.id.btnShareWXCircle:
                    shareType = SHARE_TYPE_WEIXIN_CIRCLE;
                    Track.onEvent(context, Constants.SHARE_WEIXIN_CIRCLE,"","","","","","","");
                    break;
                    
                case R.id.btnShareMore:
                    shareType = SHARE_TYPE_MORE;
                    Track.onEvent(context, Constants.SHARE_OTHER,"","","","","","","");
                    break;
                    
                default:
                    break;
            }
            if(shareType != -1)
            {
                listener.onShareItemClick(shareType);
            }
        }
        
        // Runs whether or not a listener is set, so a click on any of the four buttons closes the
        // picker.
        if(mDialog != null)
        {
            mDialog.dismiss();            
        }
    }
}
