/*
 * Runs a shake screen that plays an animation and a bundled sound, then moves on to a music list.
 * A ShakeListenerUtils object gets accelerometer events between onResume and onPause and is given
 * this activity as its Animotion callback, which is playAnimotion. playAnimotion and playAnimation
 * both start the two shake animations and play the asset sound unless it is already playing. When
 * dixSAnimation ends, the topic music list opens and this activity finishes. The "media" extra set
 * to 1 starts the sequence right away.
 */
package com.ixbenia.miguring.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.Theme;
import com.ixbenia.miguring.util.ActivityManager;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.util.ShakeListenerUtils;
import com.ixbenia.miguring.widget.Animotion;

import java.io.IOException;

public class ShakeActivity extends BasicActivity implements View.OnClickListener,Animation.AnimationListener,Animotion{
	/**
	 * Static and set in onCreate, then read again when building the bundle for the music list.
	 */
	public static String mChartName = "";
	private Animation diyShowScaleAnimation;
	private Animation dixSAnimation;
	private SensorManager mSensorManager;
	public ImageView imageShake;
	private MediaPlayer mediaPlayer ;
	private AssetManager assetManager;
	/**
	 * Name of the sound file opened from the app's assets.
	 */
	String music = "shake_souce.mp3";
	private ShakeListenerUtils shakeUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		Intent str = getIntent();
		this.setActivityTitleType(1);
		mChartName = getApplication().getResources().getString(R.string.mobstat_appshake);
		shakeUtils=new ShakeListenerUtils(this,mChartName,this);
		this.setTitleName(getApplication().getResources().getString(R.string.mobstat_casual));
		mediaPlayer = new MediaPlayer();
		this.setShowBackButton(true);
		initview();
		addDate();
		animationShake();
		assetManager = getAssets();
		// An extra value of 1 runs the shake sequence without waiting for a shake.
		int isDiyShow = str.getIntExtra("media", 0);
		if(isDiyShow == 1){
			playAnimation();
		}
	}
	private void playAnimation(){
		imageShake.startAnimation(diyShowScaleAnimation);
		imageShake.startAnimation(dixSAnimation);
		if(mediaPlayer == null ){
			mediaPlayer = new MediaPlayer();
		}
		// Skipping preparation while the sound plays keeps repeated triggers from restarting it.
		if(!mediaPlayer.isPlaying()){
			prepareAndPlay();
		}
	}
	private void addDate() {
		
	}
	private void prepareAndPlay(){
		try {
			// openFd gives a descriptor with an offset and length, because the asset sits inside a
			// larger file. Those three values are passed to setDataSource.
			AssetFileDescriptor afd = assetManager.openFd(music);
			if(mediaPlayer == null ){
				mediaPlayer = new MediaPlayer();
			}
			// reset returns the player to the idle state, which setDataSource requires after an
			// earlier play.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(
			afd.getFileDescriptor(), 
			afd.getStartOffset(), 
			afd.getLength());
			// prepare blocks until the player is ready. An IOException is only printed, and no
			// sound plays.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void initview() {
		imageShake = (ImageView) findViewById(R.id.shakeId);
		Theme.setViewTopMargin(imageShake, Theme.pix(120));
		TextView tv = (TextView)findViewById(R.id.shakeTv);
		Theme.setViewTopMargin(tv, Theme.pix(80));
	}

	private void animationShake() {
		// Both animations are loaded once. setFillAfter keeps their end transform, and this
		// activity listens for their end.
		if(diyShowScaleAnimation == null ){
			diyShowScaleAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			diyShowScaleAnimation.setFillAfter(true);
			diyShowScaleAnimation.setAnimationListener(this);
		}
		if(dixSAnimation == null){
			dixSAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_y);
			dixSAnimation.setFillAfter(true);
			dixSAnimation.setAnimationListener(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered here and removed in onPause, so shake events arrive only while the screen is
		// in the foreground.
		mSensorManager.registerListener(shakeUtils,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(shakeUtils);
		super.onPause();
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
		
	}
	@Override
	public void onAnimationEnd(Animation paramAnimation) {
		// Only the end of dixSAnimation triggers navigation. It passes type "top" and both chart
		// names, then finish removes this screen so Back does not return to it.
		if(paramAnimation == dixSAnimation){
			Bundle topbundle = new Bundle();
			topbundle.putBoolean("isactivityshare"	, false);
			topbundle.putString("firstMenuName" ,	this.getResources().getString(R.string.mobstat_appshake));
			topbundle.putString("chartName",		ShakeActivity.mChartName);
			topbundle.putString("aliasName", this.getResources().getString(R.string.mobstat_casual));
			topbundle.putString("type", "top");

			ActivityManager.gotoActivity(ShakeActivity.this, ActivityManager.ACTIVITY_TOPIC_MUSIC_LIST, topbundle, 0, null);
			MiguRingUtils.writeActionLog(ShakeActivity.this, R.string.mobstat_casual, null);
			this.overridePendingTransition(R.anim.shake_one, R.anim.shake_rotate);
			finish();
		}
	}
	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
		
	}
	@Override
	public void playAnimotion() {
		imageShake.startAnimation(diyShowScaleAnimation);
		imageShake.startAnimation(dixSAnimation);
		if(mediaPlayer == null ){
			mediaPlayer = new MediaPlayer();
		}
		if(!mediaPlayer.isPlaying()){
			prepareAndPlay();
		}
	}
}
