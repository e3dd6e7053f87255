/*
 * Holds the views of one scene list item: album image, play button, buffering spinner and
 * buffering text. The item layout is inflated in the constructor, and the child views are found
 * lazily inside it and cached. handleListen redraws the play controls from the global playback
 * state in Constants by comparing the item's listen URL with the URL currently playing. While
 * buffering, it drives a rotating animation on the spinner that is loaded once and reused.
 */
package com.ixbenia.miguring.layoutholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.util.MiguRingUtils;

public class ScenceSetItemHolder {
	private Context context;
	public View baseView;
	public ImageView albumImg;
	public ImageButton playBtn;
	public ImageView bufferIv;
	public TextView bufferTv;
	/**
	 * Rotation loaded once per holder and reused by startBufferingAnimation.
	 */
	private Animation animation;
	private Button itemBtn;
	
	
	//标识是哪个组中的item里面的holder
	private int position = -1;
	
	public ScenceSetItemHolder(Context context){
		this.context =context;
		initContentView();
	}
	
	 /**
	  * Returns -1 until setPosition is called.
	  */
	 public int getPosition() {
	        return position;
	    }
	 
	 public void setPosition(int position) {
	        this.position = position;
	    }
	
	 private void initContentView() {
	        baseView = LayoutInflater.from(context).inflate(R.layout.scene_item_layout, null);
	    }
	    
	    /**
	     * baseView is set by the constructor, so inflation here happens only if the public field
	     * was set to null afterwards.
	     */
	    public View getContentView() {
	        if (baseView == null) {
	            initContentView();
	        }
	        return baseView;
	    }
	    
	    /**
	     * Uses baseView directly, so it relies on the inflation done in the constructor; the other
	     * getters work the same way.
	     */
	    public ImageView getAlbumImg(){
	    	if(albumImg ==null){
	    		albumImg = (ImageView)baseView.findViewById(R.id.ivToneAlbum);
	    	}return albumImg;
	    }
	    
	    public ImageButton getPlayBtn(){
	    	if(playBtn ==null){
	    		playBtn =(ImageButton)baseView.findViewById(R.id.imageButtonPlay);
	    	}return playBtn;
	    }
	    
	    public ImageView getBufferIv(){
	    	if(bufferIv ==null){
	    		bufferIv =(ImageView)baseView.findViewById(R.id.ivBuffering);
	    	}return bufferIv;
	    }
	    
	    public TextView getBufferTv(){
	    	if(bufferTv==null){
	    		bufferTv =(TextView)baseView.findViewById(R.id.buffer);
	    	}return bufferTv;
	    }
	    
	    public Button getItemBtn(){
	    	if(itemBtn==null){
	    		itemBtn =(Button)baseView.findViewById(R.id.scene_item_btn);
	    	}return itemBtn;
	    }
	    
	    /**
	     * Only the item whose URL equals Constants.mCurListenUrl reflects bufferState and
	     * playState. Every other item shows an idle play button, disabled when its URL is empty.
	     */
	    public void handleListen(String itemListenUrl,boolean isblueIcon) {
	        if (Constants.mCurListenUrl != null && Constants.mCurListenUrl.equals(itemListenUrl)) {
	            // bufferState 3 and 0 both show the buffering text followed by
	            // Constants.bufferProgress and a percent sign, so progress 45 ends in "45%", and
	            // both start the spinner; only 0 also makes the play button clickable again.
	            if (Constants.bufferState == 3) {
	                getBufferTv().setVisibility(View.VISIBLE);
	                getPlayBtn().setImageResource(R.drawable.detail_stop_src);
	                getBufferTv().setText("缓冲中..." + Constants.bufferProgress + "%");
	                startBufferingAnimation(getBufferIv());
	            } else if (Constants.bufferState == 0) {
	                getPlayBtn().setClickable(true);
	                getPlayBtn().setImageResource(R.drawable.detail_stop_src);
	                getBufferTv().setVisibility(View.VISIBLE);
	                getBufferTv().setText("缓冲中..." + Constants.bufferProgress + "%");
	                startBufferingAnimation(getBufferIv());
	            } else if (Constants.bufferState == 1) {
	                getBufferTv().setVisibility(View.VISIBLE);
	                getBufferTv().setText("播放中...");
	                getBufferIv().clearAnimation();
	                getBufferIv().setVisibility(View.GONE);
	            } else if (Constants.bufferState == 2) {
	                getBufferTv().setVisibility(View.GONE);
	                getBufferIv().clearAnimation();
	                getBufferIv().setVisibility(View.GONE);
	            }

	            // The playState check runs after the bufferState branch and can override it: with
	            // bufferState 3 and playState 2, the buffering text and spinner are first shown
	            // and then hidden, leaving the play icon.
	            if (Constants.playState == 1) {
	                getBufferTv().setVisibility(View.VISIBLE);
	                getBufferTv().setText("播放中...");
	                getPlayBtn().setImageResource(R.drawable.detail_stop_src);

	            } else if (Constants.playState == 2) {
	                getBufferTv().setVisibility(View.GONE);
	                getBufferIv().clearAnimation();
	                getBufferIv().setVisibility(View.GONE);
	                getPlayBtn().setImageResource(R.drawable.detail_play_src);
	            } else if (Constants.playState == 3) {
	                getBufferTv().setVisibility(View.GONE);
	                getBufferIv().clearAnimation();
	                getBufferIv().setVisibility(View.GONE);
	                getPlayBtn().setImageResource(R.drawable.detail_play_src);
	            }

	        } else {

	            // An empty URL gives a non-clickable button with the unavailable icon.
	            if (MiguRingUtils.isEmpty(itemListenUrl)) {
	                getBufferIv().setVisibility(View.GONE);
	                getBufferTv().setVisibility(View.GONE);
	                getPlayBtn().setClickable(false);
	                getPlayBtn().setImageResource(R.drawable.big_play_unable);
	            } else {
	                // Clearing the animation here stops a spinner left over from when this item
	                // was the current one.
	                getPlayBtn().setClickable(true);
	                getPlayBtn().setImageResource(R.drawable.detail_play_src);
	                getBufferIv().clearAnimation();
	                getBufferIv().setVisibility(View.GONE);
	                getBufferTv().setVisibility(View.GONE);
	            }

	        }
	    }
	    /**
	     * Starts the rotation only if the view has no animation attached, so repeated handleListen
	     * calls while buffering do not restart it; clearAnimation in the other branches lets it
	     * start again later.
	     */
	    private void startBufferingAnimation(ImageView bufferIv) {
	        if (animation == null) {
	            animation = AnimationUtils.loadAnimation(context, R.anim.detail_play_rotate);
	        }
	        if (bufferIv.getAnimation() == null) {
	            bufferIv.setVisibility(View.VISIBLE);
	            bufferIv.startAnimation(animation);
	        }
	    }

}
