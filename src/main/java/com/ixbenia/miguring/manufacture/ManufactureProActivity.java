/*
 * Previews and applies audio effects to one sound file, then either returns the chosen settings or
 * renders them into a new saved file. loadMediaFile opens the file as a BASS tempo stream in chan
 * and restores earlier settings from the intent. Slider and checkbox handlers then change effects
 * on chan live and record each setting in exportEffectMap. Fade and volume are kept in separate
 * fields. Saving works in stages: an mp3 source is converted to wav, setEffectToDecodeChan applies
 * the same settings to the exporter's channel on a worker thread, the effect wav is converted to
 * mp3, and handler message 11 registers the result and closes the screen. In preview mode the
 * conversion is skipped, and the confirm button returns the map plus a packed fade/volume value.
 */
package com.ixbenia.miguring.manufacture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belratix.mandroid.Track;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.ixbenia.miguring.Constants;
import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.BasicActivity;
import com.ixbenia.miguring.manufacture.convert.WavMp3Converter;
import com.ixbenia.miguring.ringdroid.RingdroidEditActivity;
import com.ixbenia.miguring.util.MiguRingUtils;
import com.ixbenia.miguring.widget.FileSaveDialog;
import com.ixbenia.miguring.widget.MiguDialog;
import com.ixbenia.miguring.widget.TextSeekBar;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements OnSeekBarChangeListener so a single set of callbacks serves both the playback bar and
 * every effect bar; the callbacks tell them apart by instance or id.
 */
public class ManufactureProActivity extends BasicActivity implements SeekBar.OnSeekBarChangeListener{
	
	
	
	//音频文件总时长
	private TextView totalTimeTv;
	//音频文件播放当前时间移动
	private TextView currentTimeTv;
	
	/**
	 * Length of chan in seconds, taken from its byte length. playSeekBar's max is its integer
	 * part, so that bar and the fade times count in whole seconds.
	 */
	double musicDuration;
	//顶部工具栏
	private RelativeLayout playControlLay;
	private ImageView playButton;
	private SeekBar playSeekBar;
	
	
	File filepath;
	String[] filelist;

	/**
	 * Message code sent from the export worker thread once the effect wav is written, so the
	 * progress dialog is shown on the UI thread. Codes 10 and 11 are the replies from the
	 * converter.
	 */
	int handle_code_wavFileSetEffect=222;
	/***
	 * 标识重采样、音量、音速、音高、音效
	 */
	private CheckBox cb_group_1samplerate,cb_group_2echo,cb_group_3flanger,cb_group_4reverb;

	Float freq = 44100.0f;
	/**
	 * 44100 × 0.7 gives 30870. The sample-rate bar's progress is an offset from this value, so
	 * progress 13230 maps back to 44100.
	 */
	int min_freq = (int) (freq * 0.7f);
	/**
	 * 淡入、淡出效果设置 chan
	 */
	boolean isFadeIn_change,isFadeOut_change;
	/**
	 * Wall-clock time of the last fade-out change. onStopTrackingTouch compares the seconds since
	 * then with fadeOutTime.
	 */
	private long clickFadeOutTime;
	/**
	 * 音频的输入文件流
	 */
	int bmpChan,chan;
	
	/***
	 * 采样率,速度,节奏,音量专用seekbar
	 */
	private TextSeekBar seekBar_pitch,seekBar_samplerate,seekBar_tempo,seekBar_volume,seekBar_echo_wetDry,seekBar_echo_feedback,seekBar_echo_delay,
	seekBar_FadeOut,seekBar_FadeIn,seekBar_reverb_gain,seekBar_reverb_mix,seekBar_reverb_time,seekBar_reverb_high,seekBar_flanger_wetdry,seekBar_flanger_depth,
	seekBar_flanger_feed,seekBar_flanger_frequency,seekBar_flanger_delay;
	/**
	 * 音效滤镜
	 */
	HashMap<Integer,Object> exportEffectMap;
	/**
	 * Parameters stashed when a group checkbox is unchecked, so checking it again restores them. A
	 * stashed value can be null if that group was never set.
	 */
	HashMap<Integer,Object> saveCurrentEffectMap;
	/**
	 * Handler设置 
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Status 0 means the mp3-to-wav conversion succeeded. The exporter is then built on
			// the converted file, and a save that was pressed during conversion (isSaveClick)
			// opens its dialog now. Any other status sets fileConvert_wav_fail, which makes
			// saveClicked refuse to save.
			if(msg.what==10){
				//mp3转wav结束
				int status=msg.getData().getInt("status");
				MiguRingUtils.print("转换成wav"+status);
				if(status==0){
					dismissProgressDialog();
					effectWavFileExporter=new EffectWavFileExporter();
					effectWavFileExporter.initSourceWAVFile(MiguRingUtils.getConvetedWavFile());
					if(isSaveClick){
						isSaveClick=false;
						showSaveFileDialog();
					}
				}else{
					fileConvert_wav_fail=true;
				}
			}else if(msg.what==11){
				//wav转mp3结束
				MiguRingUtils.print("转换成mp3");
				dismissProgressDialog();
				RingdroidEditActivity.afterSavingRingtone(ManufactureProActivity.this, saveFileName, MiguRingUtils.getEffectMp3File(saveFileName), (int)(musicDuration*1000), saveFileKind);
				sendToCrbtDiyPath();
			}else if(msg.what==handle_code_wavFileSetEffect){
				showProgressDialog(ManufactureProActivity.this, null, getString(R.string.effect_tip_handle_effect_file), true);
			}
		}
	};

	
	
	/**
	 * The launching intent's data string, passed straight to BASS as a file path. Its extension
	 * decides whether a wav conversion is needed.
	 */
	private String mFilename;
	private String fileTitle;
	private String saveFileName;
	/**
	 * Set when save is pressed while the mp3-to-wav task is still running. Message 10 clears it
	 * and opens the save dialog.
	 */
	boolean isSaveClick;
	private FileSaveDialog fileSaveDialog;
	/**
	 * Position chosen in FileSaveDialog. It is passed to afterSavingRingtone once the mp3 exists.
	 */
	private int saveFileKind;
	
	
	/**
	 * While the user drags playSeekBar, updatePlayPositon stops moving it, so the drag is not
	 * overwritten every 500 ms.
	 */
	boolean isPlaySeekBarTouching;
	
	private MiguDialog notSupportDialog;
	private MiguDialog giveupConfirmDilog;
	
	
	private EffectWavFileExporter effectWavFileExporter;
	
	
	/**
	 * Handles returned by BASS_ChannelSetFX on chan; 0 means the effect is not applied.
	 * saveClicked, onBackPressed and the preview result test them for non-zero to detect changes.
	 * fx_fadeout may also hold 1 as a marker set by loadMediaFile.
	 */
	int fx_fadein,fx_fadeout,fx_volume,fx_echo,fx_reverb,fx_flanger;
	
	/**
	 * Fade lengths in whole seconds, read from the fade bars and used directly as envelope node
	 * positions.
	 */
	int fadeInTime,fadeOutTime;
	private boolean fileConvert_wav_fail=false;
	/**
	 * Gain factor, where 1 means unchanged. It is the volume bar's percentage divided by 100.
	 */
	float volume_value=1f;
	
	
	private boolean isOnlyPreview=false;//裁剪结束是否只预览，仅设置音效，而不预览 ，值为true,则没有保存wav文件
	
	/**
	 * True when the caller has already initialised BASS. In that case this activity neither
	 * initialises it nor calls BASS_Free in onDestroy.
	 */
	private boolean isHasInitBass=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manufacture_pro_layout);
		setActivityTitleType(1);
		setShowBackButton(true);
		setTitleName(R.string.manufacture_pro_tone);
		
		isHasInitBass=getIntent().getBooleanExtra("intent_name_effect_is_hans_initbass", false);
		// Initialises BASS on the default output device at 44100 Hz. If that fails, Error shows a
		// dialog whose dismissal finishes the activity, and the rest of setup is skipped.
		if(!isHasInitBass){
			BASS.BASS_SetConfig(9, 1);  // 启用浮点 DSP 处理

			// initialize default output device
			if (!BASS.BASS_Init(-1, 44100, 0)) {
				Error(R.string.effect_error_device_notsupport);
				return;
			}
		}

		

		// Both maps must exist before loadMediaFile, which fills exportEffectMap and then reads it
		// in setLoadParamEffect.
		exportEffectMap=new HashMap<Integer, Object>();
		saveCurrentEffectMap=new HashMap<Integer, Object>();
		
		
		// initUI must run first, because loadMediaFile writes to the time label, the seek bars and
		// the checkboxes.
		initUI();
		loadMediaFile();
		
		setNeedPlayerBroadcastReceiver(true);
	
	}

	
	
	/**
	 * Looks up the views and wires them to this activity. Every seek bar reports to
	 * onProgressChanged and onStopTrackingTouch. The group checkboxes use click listeners, so
	 * onClick sees the checked state after the toggle.
	 */
	private void initUI(){
		playControlLay = (RelativeLayout)findViewById(R.id.effect_player_controlLay);
		playButton = (ImageView) playControlLay.findViewById(R.id.nav_player_iv);
		playButton.setImageResource(R.drawable.manufacture_big_play);
		
		// Clicks reach onClick, which first passes them to BasicActivity's handler.
		playButton.setOnClickListener(this);
		
		
		
		playSeekBar = (SeekBar) playControlLay.findViewById(R.id.effect_player_seek);
		playSeekBar.setOnSeekBarChangeListener(this);
		
		totalTimeTv = (TextView) playControlLay.findViewById(R.id.effect_player_totalTime);
		currentTimeTv = (TextView) playControlLay.findViewById(R.id.effect_player_currentTime);
		
		Button saveBtn = (Button) findViewById(R.id.btnOperateConfirm);
		saveBtn.setText(R.string.finish);
		saveBtn.setOnClickListener(this);
		Button cancelBtn = (Button) findViewById(R.id.btnOperateCancel);
		cancelBtn.setOnClickListener(this);
		
		
		seekBar_volume = (TextSeekBar) findViewById(R.id.effect_pro_volume);
		seekBar_volume.setOnSeekBarChangeListener(this);
		
		cb_group_1samplerate = (CheckBox) findViewById(R.id.effect_pro_cbgroup_1samprate);
		cb_group_1samplerate.setOnClickListener(this);
		
		
		seekBar_tempo = (TextSeekBar) findViewById(R.id.effect_pro_seek_tempo);
		seekBar_tempo.setOnSeekBarChangeListener(this);
		seekBar_pitch = (TextSeekBar) findViewById(R.id.effect_pro_seek_pith);
		seekBar_pitch.setOnSeekBarChangeListener(this);
		seekBar_samplerate = (TextSeekBar) findViewById(R.id.effect_pro_seek_samplerate);
		seekBar_samplerate.setOnSeekBarChangeListener(this);
		//Fadein && Fadeout
		seekBar_FadeIn = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_fadein);
		seekBar_FadeIn.setOnSeekBarChangeListener(this);
		seekBar_FadeOut = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_fadeout);
		seekBar_FadeOut.setOnSeekBarChangeListener(this);
		
		
		cb_group_2echo = (CheckBox) findViewById(R.id.effect_pro_cbgroup_2echo);
		cb_group_2echo.setOnClickListener(this);
		
		seekBar_echo_wetDry = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_echo_wetDry);
		seekBar_echo_wetDry.setOnSeekBarChangeListener(this);
		seekBar_echo_delay= (TextSeekBar) findViewById(R.id.effect_pro_seekBar_echo_delay);
		seekBar_echo_delay.setOnSeekBarChangeListener(this);
		seekBar_echo_feedback= (TextSeekBar) findViewById(R.id.effect_pro_seekBar_echo_feedback);
		seekBar_echo_feedback.setOnSeekBarChangeListener(this);
		
		cb_group_3flanger = (CheckBox) findViewById(R.id.effect_pro_cbgroup_3flanger);
		cb_group_3flanger.setOnClickListener(this);
		
		//Flanger
		seekBar_flanger_delay = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_flanger_delay);
		seekBar_flanger_delay.setOnSeekBarChangeListener(this);
		seekBar_flanger_depth = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_flanger_depth);
		seekBar_flanger_depth.setOnSeekBarChangeListener(this);
		seekBar_flanger_feed = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_flanger_feed);
		seekBar_flanger_feed.setOnSeekBarChangeListener(this);
		seekBar_flanger_frequency = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_flanger_frequency);
		seekBar_flanger_frequency.setOnSeekBarChangeListener(this);
		seekBar_flanger_wetdry = (TextSeekBar) findViewById(R.id.effect_pro_seekBar_flanger_wetdry);
		seekBar_flanger_wetdry.setOnSeekBarChangeListener(this);
		
		
		cb_group_4reverb = (CheckBox) findViewById(R.id.effect_pro_cbgroup_4reverb);
		cb_group_4reverb.setOnClickListener(this);
		
		//混响
		seekBar_reverb_gain = (TextSeekBar) findViewById(R.id.effect_pro_seek_reverb_gain);
		seekBar_reverb_gain.setOnSeekBarChangeListener(this);
		seekBar_reverb_high = (TextSeekBar) findViewById(R.id.effect_pro_seek_reverb_high);
		seekBar_reverb_high.setOnSeekBarChangeListener(this);
		seekBar_reverb_mix = (TextSeekBar) findViewById(R.id.effect_pro_seek_reverb_mix);
		seekBar_reverb_mix.setOnSeekBarChangeListener(this);
		seekBar_reverb_time = (TextSeekBar) findViewById(R.id.effect_pro_seek_reverb_time);
		seekBar_reverb_time.setOnSeekBarChangeListener(this);
		
		
		// Routes the title back button through onBackPressed, so the discard confirmation also
		// applies to it.
		btnBack = (Button) findViewById(R.id.btnActivityTitleBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
/**
 * 加载音频文件播放	
 */
	private Button btnBack = null;
	/**
	 * Reads the file, preview flag, earlier effects and packed fade/volume from the intent. It
	 * opens chan, prepares the source wav when saving is possible, restores the earlier settings
	 * and starts playback. With no data string nothing is loaded.
	 */
	private void loadMediaFile(){
		Intent mIntent = getIntent();
	    mFilename=mIntent.getDataString();
	    fileTitle=mIntent.getStringExtra("Intent_key_file_title");
	    isOnlyPreview=mIntent.getBooleanExtra("intent_name_effect_preview", false);
	    // The caller's previous settings, in the same key/value shape as exportEffectMap, or null
	    // when there are none.
	    HashMap<Integer,Object> getEffectMap=(HashMap<Integer, Object>) mIntent.getSerializableExtra("intent_name_effect_current_sets");
	    
	    // Packed fades and volume. The default of 1f means no fade and no volume change.
	    float fadeVolumeValue=mIntent.getFloatExtra("intent_name_effect_fade_and_volume_key", 1f);
	    
		if (mFilename != null){
			// Releases whatever chan held before opening the new file. On the first call chan is
			// still 0.
			BASS_FX.BASS_FX_BPM_Free(chan);
			if (!BASS.BASS_StreamFree(chan))
			BASS.BASS_MusicFree(chan);
			// If the file cannot be opened as a stream, it is tried as a music module. Error runs
			// only when both attempts return 0.
			if (!((chan=BASS.BASS_StreamCreateFile(mFilename,0,0,2228224))!=0 // create decoding channel
				|| (chan=BASS.BASS_MusicLoad(mFilename,0,0,2228736,0))!=0)) {
			// whatever it is, it ain't playable
				Error(R.string.effect_error_file_notsupport);
			} else {
				// Wraps the decoding channel in a tempo stream, so tempo, pitch and frequency can
				// be set as attributes. BASS_FX_FREESOURCE ties the source's lifetime to the tempo
				// stream.
				if((chan=BASS_FX.BASS_FX_TempoCreate(chan, BASS_FX.BASS_FX_FREESOURCE))==0) {// create tempo stream 
					Error(R.string.effect_error_file_notsupport);
					BASS.BASS_StreamFree(chan);
				} else {
					// For example, 30.7 seconds gives a total label built from 30700 ms and a seek
					// bar max of 30.
					musicDuration=BASS.BASS_ChannelBytes2Seconds(chan,BASS.BASS_ChannelGetLength(chan,BASS.BASS_POS_BYTE));
					totalTimeTv.setText(MiguRingUtils.getDurationString((int)(musicDuration*1000)));
					playSeekBar.setMax((int)(musicDuration));
					// An mp3 is converted to the temporary wav asynchronously, with the reply
					// arriving as message 10. A wav is used as it is. Any other extension leaves
					// effectWavFileExporter null, so saveClicked shows the conversion-failure
					// toast.
					if(!isOnlyPreview){
						if(mFilename.toLowerCase().endsWith("mp3")){
							WavMp3Converter wavMp3Converter=WavMp3Converter.getInstance();
							wavMp3Converter.mp3ToWav(mFilename, MiguRingUtils.getConvetedWavFile(), handler);
						}else if(mFilename.toLowerCase().endsWith("wav")){
							effectWavFileExporter=new EffectWavFileExporter();
							effectWavFileExporter.initSourceWAVFile(mFilename);
						}
					}
					
					// The incoming settings replace the map's contents. exportEffectMap is already
					// created in onCreate, so the clear-and-copy branch is the one normally taken.
					if(getEffectMap!=null){
						if(exportEffectMap==null){
							exportEffectMap=getEffectMap;
						}else{
							exportEffectMap.clear();
							exportEffectMap.putAll(getEffectMap);
						}
					}
					//淡入淡出、音量
					if(fadeVolumeValue!=1f){
						
						// Unpacks the value as hundreds = fade-in seconds, tens = fade-out
						// seconds, remainder mod 10 = volume. For 320.5: fade-in 320.5/100 → 3,
						// fade-out 20.5/10 → 2, volume 0.5.
						int fadeIntTime=(int)(fadeVolumeValue/100f), fadeOutTime=(int)(fadeVolumeValue%100f/10f);
						float volumeValue=fadeVolumeValue%10f;
						if(volumeValue!=1f){
							// Volume is shown as a percentage, so 0.5 becomes progress 50 and the
							// label "50%".
							seekBar_volume.setProgress((int)(100*volumeValue));
							seekBar_volume.SetValue(((int)(100*volumeValue))+"%");
							changeVolume(volumeValue);
						}
						if(fadeIntTime!=0){
							fadeInTime=fadeIntTime;
							seekBar_FadeIn.setProgress(fadeIntTime);
							seekBar_FadeIn.SetValue(""+fadeIntTime);
							addFadeIn();
						}
						if(fadeOutTime!=0){
							this.fadeOutTime=fadeOutTime;
							seekBar_FadeOut.setProgress(fadeOutTime);
							seekBar_FadeOut.SetValue(""+fadeOutTime);
							// The fade-out envelope is not built here. A non-zero marker makes
							// updatePlayPositon add it when playback reaches the fade window, and
							// makes saving treat fade-out as on.
							if(fx_fadeout==0)
								fx_fadeout=1;
						}
					}
					
					
					// Pushes the restored map into chan and the controls, then starts playback.
					setLoadParamEffect();
					playOnClicked();
				}
			}
		}
		
	}
	
	
	/**
	 * Toggles playback. A BASS_ChannelIsActive result of 1 means playing, so the channel is paused
	 * and polling stops. Otherwise it plays through Manufacture.channelPlay and updatePlayPositon
	 * starts re-posting itself.
	 */
	void playOnClicked(){
		if(BASS.BASS_ChannelIsActive(chan)==1){
			playButton.setClickable(true);
			BASS.BASS_ChannelPause(chan);
			playButton.setImageResource(R.drawable.manufacture_big_play);
			handler.removeCallbacks(updatePlayPositon);
			
		}else{
			playButton.setClickable(true);
			Manufacture.channelPlay(chan,false);
			playButton.setImageResource(R.drawable.manufacture_big_pause);
			handler.post(updatePlayPositon);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_play, R.string.manufacture_pro_tone);
		}
	}
	
	/**
	 * Returns RESULT_OK with no data and closes. This is the last step of a completed save.
	 */
	void sendToCrbtDiyPath(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * UI-thread polling loop that runs every 500 ms while playing. It updates the time label and
	 * seek bar and switches fades at the start and end of the track.
	 */
	Runnable updatePlayPositon=new Runnable() {
		
		@Override
		public void run() {
			// Turns the byte position into seconds. The label uses milliseconds, while the seek
			// bar only gets whole seconds.
			double currentSecond = BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetPosition(chan,BASS.BASS_POS_BYTE));
			currentTimeTv.setText(MiguRingUtils.getDurationString((int)(currentSecond*1000)));
			if(!isPlaySeekBarTouching){
				playSeekBar.setProgress((int) currentSecond);
			}
			// The three cases are tested in order: end, start, then the start of the fade-out
			// window. With max 30 and fadeOutTime 5, the fade-out is added at progress 25. A 500
			// ms poll on whole seconds can hit the same second twice.
			if(playSeekBar.getProgress()==playSeekBar.getMax()){
				//如果已经播放到最后
				playButton.setImageResource(R.drawable.manufacture_big_play);
				// Takes the fade-out envelope off chan at the end. A later pass re-creates it at
				// the fade window while fx_fadeout is non-zero.
				BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);//移除淡出效果
			}else if(playSeekBar.getProgress()==0){
				//播放刚启动，淡入设置
				if(fx_fadein!=0&&!isFadeIn_change){
					addFadeIn();
				}
				isFadeIn_change=false;
				
			}else if(playSeekBar.getProgress()==playSeekBar.getMax()-fadeOutTime){
				//播放即将结束，淡出
				if(fx_fadeout!=0&&!isFadeOut_change){
					addFadeOut();
				}
				isFadeOut_change=false;
			}
			// Re-posts itself. The chain stops only through removeCallbacks in playOnClicked,
			// onPlayCompletion or onDestroy.
			handler.postDelayed(updatePlayPositon, 500);
		}
	};
	
	
	void Error(int es)
	{
		// When hosted inside a parent activity, the dialog attaches to that parent.
		Activity parent = this.getParent() == null ? ManufactureProActivity.this :ManufactureProActivity.this.getParent(); 
		// The dialog is created once and reused; it is refilled with the message on each call.
		if(notSupportDialog==null){
			notSupportDialog = new MiguDialog(parent, 2);
		}
		notSupportDialog.setTitle(R.string.tip_title);
		notSupportDialog.setTextContent(es);
		notSupportDialog.setButtonTextArray(new String[]{getString(R.string.confirm)});
		notSupportDialog.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {
			
			@Override
			public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
				notSupportDialog.dismissDialog();
			}
		});
		// Dismissing the dialog, by its button or any other way, finishes the activity, so every
		// error ends this screen.
		notSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		notSupportDialog.showDialog();
	}
	
/*** 保存音频文件**/
	public void saveClicked(){
		// With no effect, fade or volume change and the source wav ready, the save dialog opens at
		// once. Otherwise playback stops and saving depends on the state of the mp3-to-wav
		// conversion.
		if((exportEffectMap==null||exportEffectMap.size()<=0)&&fx_fadein==0&&fx_fadeout==0&&fx_volume==0&&effectWavFileExporter!=null){
			//如果没有音效设置,且没有音量、音量淡入、淡出设置，则直接显示保存文件对话框
			showSaveFileDialog();
		}else{
			//有音效设置
			BASS.BASS_ChannelStop(chan);
			playButton.setImageResource(R.drawable.manufacture_big_play);
			WavMp3Converter lame=WavMp3Converter.getInstance();
			WavMp3Converter.LameDecodeTask decodeTask=lame.getLameDecodeTask();
			// If the mp3-to-wav task is still running, saving waits: a progress dialog is shown
			// and message 10 will open the save dialog when it ends.
			if(decodeTask!=null&&AsyncTask.Status.RUNNING==decodeTask.getStatus()){
				showProgressDialog(this, null, getString(R.string.effect_tip_handle_source_file), true);
				isSaveClick=true;
			}else if(fileConvert_wav_fail||effectWavFileExporter==null){
				Toast.makeText(this, R.string.convert_wav_fail_cant_save, Toast.LENGTH_SHORT).show();
			}else{
				showSaveFileDialog();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Called first so BasicActivity can handle clicks on views it shares; the switch below
		// handles this screen's ids.
		super.onClick(v);
		switch(v.getId()){
		case R.id.nav_player_iv:
			playOnClicked();
			Track.onEvent(this, Constants.MGR_DIY_MAJOR_PLAY, "", "", "", "", "", "", "");
			break;
		case R.id.btnOperateConfirm:
			//保存			
			if(isOnlyPreview){
				// In preview mode nothing is rendered. The map and the packed fade/volume value go
				// back to the caller, with fades that are off sent as 0 and an unchanged volume as
				// 1f.
				BASS.BASS_ChannelStop(chan);
				Intent resultIntent=new Intent();
				resultIntent.putExtra("intent_name_effect_selects", exportEffectMap);
				resultIntent.putExtra("intent_name_effect_fade_and_volume_key", RingdroidEditActivity.generateFadeVolumeIntentValue((fx_fadein==0?0:fadeInTime), (fx_fadeout==0?0:fadeOutTime), fx_volume==0?1f:volume_value));
				setResult(RESULT_OK, resultIntent);
				finish();
			}else{
				saveClicked();
			}
			// These logs run in both branches, including when saveClicked only waits for
			// conversion or shows a toast.
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_save, R.string.manufacture_pro_tone);
			Track.onEvent(this, Constants.MGR_DIY_MAJOR_FINISH, "", "", "", "", "", "", "");
			break;
		case R.id.btnOperateCancel:
			finish();
			Track.onEvent(this, Constants.MGR_DIY_MAJOR_CANCEL, "", "", "", "", "", "", "");
			break;
		case R.id.effect_pro_cbgroup_1samprate:
			/*重采样，包含速度、音高、速率*/
			if(!((CheckBox)v).isChecked()){
				///保存新的音效设置
				restoreSamprateEffect();
			}else{
			//恢复之前设置的重采样
				//1.速度
				if(saveCurrentEffectMap.containsKey(new Integer(BASS_FX.BASS_ATTRIB_TEMPO))){
					Object tempoParam=saveCurrentEffectMap.get(new Integer(BASS_FX.BASS_ATTRIB_TEMPO));
					if(tempoParam!=null){
						BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, (Float)tempoParam);
						exportEffectMap.put(BASS_FX.BASS_ATTRIB_TEMPO, tempoParam);
					}
				}
				
				//2.音高
				if(saveCurrentEffectMap.containsKey(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH))){
					Float tempo_pitch=(Float)saveCurrentEffectMap.get(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH));
					if(tempo_pitch!=null){
						BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempo_pitch);
						exportEffectMap.put(BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempo_pitch);
					}
				}
				//3.采样率
				if(saveCurrentEffectMap.containsKey(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_FREQ))){
					Object tempo_freq=saveCurrentEffectMap.get(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_FREQ));
					if(tempo_freq!=null){
						BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, (Float)tempo_freq);
						exportEffectMap.put(BASS_FX.BASS_ATTRIB_TEMPO_FREQ, tempo_freq);
					}
				}
			}
			break;
		case R.id.effect_pro_cbgroup_2echo:
			/***回声*/
			if(!((CheckBox)v).isChecked()){
				///保存新的音效设置(删除已有效果)
				BASS.BASS_ChannelRemoveFX(chan, fx_echo);
				saveCurrentEffectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO), exportEffectMap.get(new Integer(BASS.BASS_FX_DX8_ECHO)));
				exportEffectMap.remove(new Integer(BASS.BASS_FX_DX8_ECHO));
				fx_echo=0;
			}
			else{
			//恢复之前设置的回声设置
				if(saveCurrentEffectMap.containsKey(new Integer(BASS.BASS_FX_DX8_ECHO))){
					Object echoParam=saveCurrentEffectMap.get(new Integer(BASS.BASS_FX_DX8_ECHO));
					if(echoParam!=null){
						// fx_echo is 0 at this point, so addEchoEffect creates a new echo and the
						// stashed parameters are applied to it.
						addEchoEffect();//设置回声效果
						BASS.BASS_FXSetParameters(fx_echo, echoParam);
						exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO), echoParam);
					}
				}
			}
			break;
		case R.id.effect_pro_cbgroup_4reverb:
			/***混响*/
			if(!((CheckBox)v).isChecked()){
				///保存新的音效设置(删除已有效果)
				BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
				saveCurrentEffectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB), exportEffectMap.get(new Integer(BASS.BASS_FX_DX8_REVERB)));
				exportEffectMap.remove(new Integer(BASS.BASS_FX_DX8_REVERB));
				fx_reverb=0;
			}else{
			//恢复之前设置的混响
				if(saveCurrentEffectMap.containsKey(new Integer(BASS.BASS_FX_DX8_REVERB))){
					Object echoParam=saveCurrentEffectMap.get(new Integer(BASS.BASS_FX_DX8_REVERB));
					if(echoParam!=null){
						addReverbEffect();//设置混响效果
						
						BASS.BASS_FXSetParameters(fx_reverb, echoParam);
						exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB), echoParam);
					}
				}
			}
			break;
		case R.id.effect_pro_cbgroup_3flanger:
			/***镶边*/
			if(!((CheckBox)v).isChecked()){
				///保存新的音效设置(删除已有效果)
				saveCurrentEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), exportEffectMap.get(new Integer(BASS.BASS_FX_DX8_FLANGER)));
				BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
				exportEffectMap.remove(new Integer(BASS.BASS_FX_DX8_FLANGER));
				fx_flanger=0;
			}else{
			//恢复之前设置的镶边
				if(saveCurrentEffectMap.containsKey(new Integer(BASS.BASS_FX_DX8_FLANGER))){
					Object echoParam=saveCurrentEffectMap.get(new Integer(BASS.BASS_FX_DX8_FLANGER));
					if(echoParam!=null){
						addFlangerEffect();//设置镶边效果
						
						BASS.BASS_FXSetParameters(fx_flanger, echoParam);
						exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), echoParam);
					}
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The dialog is built once. A name whose mp3 already exists is rejected with a toast and the
	 * dialog stays open. Otherwise the name and kind are stored before rendering starts, because
	 * wavToMp3 and message 11 read them later.
	 */
	void showSaveFileDialog(){
		if(fileSaveDialog==null){
			Activity parent = this.getParent() == null ? ManufactureProActivity.this :ManufactureProActivity.this.getParent(); 
			fileSaveDialog=new FileSaveDialog(parent,fileTitle);
			fileSaveDialog.setSaveclickListener(new FileSaveDialog.OnSaveclickListener() {
				
				@Override
				public void onSaveClick(int selectPosition, String fileName) {
					saveFileKind=selectPosition;
					saveFileName=fileName;
					File saveFile=new File(MiguRingUtils.getEffectMp3File(fileName));
					if(saveFile.exists()){
						Toast.makeText(getApplicationContext(), R.string.effect_file_is_exist, Toast.LENGTH_SHORT).show();
					}else{
						fileSaveDialog.dismissDialog();
						setEffectToDecodeChan();
					}
				}
			});
		}
		fileSaveDialog.showDialog();
	}
	
	
	
	
	
	
	/**恢复采样率*/
	void restoreSamprateEffect(){
		///保存新的音效设置
		saveCurrentEffectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_FREQ),exportEffectMap.get(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_FREQ)));
		// These stash reads must come before the removes below, since they read from
		// exportEffectMap.
		saveCurrentEffectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH),exportEffectMap.get(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH)));
		saveCurrentEffectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO),exportEffectMap.get(new Integer(BASS_FX.BASS_ATTRIB_TEMPO)));
		// Resets chan to tempo 0, pitch 0 and 44100 Hz, the values this screen treats as no
		// change.
		BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, 0);
		BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH,0);
		BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_FREQ,44100);//恢复采样率
		
		exportEffectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_FREQ));
		exportEffectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH));
		exportEffectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO));
	}
	/**
	 * 根据效果存储HashMap，重设参数，实现多种效果的合并
	 */
	private void setLoadParamEffect(){

		// Applies each stored setting to chan and moves its slider, using the inverse of
		// UpdateFX's mapping. setProgress here reports fromUser as false, and setChecked does not
		// fire click listeners, so neither UpdateFX nor the stash logic runs again.
		Iterator iter=exportEffectMap.keySet().iterator();
		while(iter.hasNext()){
			Integer itemEffect=(Integer) iter.next();
			switch(itemEffect){
			default:break;
			case BASS_FX.BASS_ATTRIB_TEMPO:
				if(!cb_group_1samplerate.isChecked()){
					cb_group_1samplerate.setChecked(true);
				}
				float tempo=(Float) exportEffectMap.get(itemEffect);
				BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, tempo);
				// Inverse of tempo = progress − max/2. If the bar's max were 40, a tempo of −5
				// would give progress 15.
				seekBar_tempo.setProgress((int)(seekBar_tempo.getMax()/2+tempo));
				seekBar_tempo.SetValue(""+(int)tempo);
				break;
			case BASS_FX.BASS_ATTRIB_TEMPO_PITCH:
				float pitchValue=(Float) exportEffectMap.get(itemEffect);
				BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitchValue);
				if(!cb_group_1samplerate.isChecked()){
					cb_group_1samplerate.setChecked(true);
				}
				seekBar_pitch.setProgress((int)(seekBar_pitch.getMax()/2+pitchValue));
				seekBar_pitch.SetValue(""+(int)pitchValue);
				break;
			case BASS_FX.BASS_ATTRIB_TEMPO_FREQ:
				float tempoFreq=(Float) exportEffectMap.get(itemEffect);
				BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, tempoFreq);
				if(!cb_group_1samplerate.isChecked()){
					cb_group_1samplerate.setChecked(true);
				}
				// Inverse of freq = 30870 + progress, so 44100 gives progress 13230.
				seekBar_samplerate.setProgress((int)(tempoFreq-min_freq));
				seekBar_samplerate.SetValue(""+(int)tempoFreq);
				break;
			case BASS.BASS_FX_DX8_ECHO:
				BASS.BASS_DX8_ECHO effectEcho=(BASS.BASS_DX8_ECHO) exportEffectMap.get(itemEffect);
				addEchoEffect();
				BASS.BASS_FXSetParameters(fx_echo, effectEcho);
				// Echo parameters map one to one onto progress; the delay bar shows only the left
				// delay.
				seekBar_echo_wetDry.setProgress((int) effectEcho.fWetDryMix);
				seekBar_echo_wetDry.SetValue(""+(int)effectEcho.fWetDryMix);
				seekBar_echo_feedback.setProgress((int) effectEcho.fFeedback);
				seekBar_echo_feedback.SetValue(""+(int)effectEcho.fFeedback);
				seekBar_echo_delay.setProgress((int) effectEcho.fLeftDelay);
				seekBar_echo_delay.SetValue(""+(int)effectEcho.fLeftDelay);
				break;
			case BASS.BASS_FX_DX8_FLANGER:
				BASS.BASS_DX8_FLANGER paramFlanger=(BASS.BASS_DX8_FLANGER) exportEffectMap.get(itemEffect);
				addFlangerEffect();
				BASS.BASS_FXSetParameters(fx_flanger, paramFlanger);
				
				seekBar_flanger_wetdry.setProgress((int) paramFlanger.fWetDryMix);
				seekBar_flanger_wetdry.SetValue(""+(int)paramFlanger.fWetDryMix);
				// Stored as slider/10, so a delay of 2.5 becomes progress 25. Frequency is
				// slider/100, so 0.25 becomes 25. Feedback is slider − 100, so −50 becomes 50.
				seekBar_flanger_delay.setProgress((int) (paramFlanger.fDelay*10));
				seekBar_flanger_delay.SetValue(""+paramFlanger.fDelay);
				seekBar_flanger_depth.setProgress((int) paramFlanger.fDepth);
				seekBar_flanger_depth.SetValue(""+(int)paramFlanger.fDepth);
				
				seekBar_flanger_frequency.setProgress((int) (paramFlanger.fFrequency*100));
				seekBar_flanger_frequency.SetValue(""+paramFlanger.fFrequency);
				seekBar_flanger_feed.setProgress((int) (paramFlanger.fFeedback+100));
				
				seekBar_flanger_feed.SetValue(""+(int)paramFlanger.fFeedback);
			
				break;
			case BASS.BASS_FX_DX8_REVERB:
				BASS.BASS_DX8_REVERB effectReverb=(BASS.BASS_DX8_REVERB) exportEffectMap.get(itemEffect);
				addReverbEffect();
				BASS.BASS_FXSetParameters(fx_reverb, effectReverb);
				
				// Gain and mix are slider − 96, so −10 becomes progress 86. The high-frequency
				// ratio is slider/1000, so 0.5 becomes 500.
				seekBar_reverb_gain.setProgress((int) (effectReverb.fInGain+96));
				seekBar_reverb_gain.SetValue(""+(int)effectReverb.fInGain);
				seekBar_reverb_high.setProgress((int) (effectReverb.fHighFreqRTRatio*1000));
				seekBar_reverb_high.SetValue(""+effectReverb.fHighFreqRTRatio);
				seekBar_reverb_mix.setProgress((int) (effectReverb.fReverbMix+96));
				seekBar_reverb_mix.SetValue(""+effectReverb.fReverbMix);
				seekBar_reverb_time.setProgress((int) effectReverb.fReverbTime);
				seekBar_reverb_time.SetValue(""+(int)effectReverb.fReverbTime);
				break;
				
			}
			
		}
		
	}
	
	/**
	 * 设置音频效果到解码流
	 */
	private void setEffectToDecodeChan(){
		// effectWavFileExporter is non-null here, because this method is only reached through
		// showSaveFileDialog, which every path opens only after the exporter exists.
		final int effectOutChan=effectWavFileExporter.getExportWavchan();
		showProgressDialog(this, null, getString(R.string.effect_tip_add_effect), true);
		// Rendering and conversion run on a worker thread. UI changes after this point are sent
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Rebuilds every stored effect on the export channel. The local fx_* handles
				// shadow the fields, so the preview effects on chan are left alone.
				Iterator iter=exportEffectMap.keySet().iterator();
				while(iter.hasNext()){
				Integer itemEffect=(Integer) iter.next();
				switch (itemEffect) {
				case BASS_FX.BASS_ATTRIB_TEMPO:
					
					float tempo=(Float) exportEffectMap.get(itemEffect);
					BASS.BASS_ChannelSetAttribute(effectOutChan, BASS_FX.BASS_ATTRIB_TEMPO, tempo);
					break;
				case BASS_FX.BASS_ATTRIB_TEMPO_PITCH:
					
					float pitchValue=(Float) exportEffectMap.get(itemEffect);
					BASS.BASS_ChannelSetAttribute(effectOutChan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitchValue);
					break;
				case BASS_FX.BASS_ATTRIB_TEMPO_FREQ:
					
					float tempoFreq=(Float) exportEffectMap.get(itemEffect);
					BASS.BASS_ChannelSetAttribute(effectOutChan, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, tempoFreq);
					break;
				case BASS.BASS_FX_DX8_ECHO:
					int fx_echo=BASS.BASS_ChannelSetFX(effectOutChan, BASS.BASS_FX_DX8_ECHO, 0);
					
					BASS.BASS_DX8_ECHO effectEcho=(BASS.BASS_DX8_ECHO) exportEffectMap.get(itemEffect);
					BASS.BASS_FXSetParameters(fx_echo, effectEcho);
					break;
				case BASS.BASS_FX_DX8_FLANGER:
					int fx_flanger=BASS.BASS_ChannelSetFX(effectOutChan, BASS.BASS_FX_DX8_FLANGER, 0);
					
					BASS.BASS_DX8_FLANGER effectFlanger=(BASS.BASS_DX8_FLANGER) exportEffectMap.get(itemEffect);
					BASS.BASS_FXSetParameters(fx_flanger, effectFlanger);
					break;
				case BASS.BASS_FX_DX8_REVERB:
					int fx_reverb=BASS.BASS_ChannelSetFX(effectOutChan, BASS.BASS_FX_DX8_REVERB, 0);
					
					BASS.BASS_DX8_REVERB effectReverb=(BASS.BASS_DX8_REVERB) exportEffectMap.get(itemEffect);
					BASS.BASS_FXSetParameters(fx_reverb, effectReverb);
					break;
					
				}
				
			}
			//设置音量
			if(fx_volume!=0&&fx_fadein==0){
				//只有音量改变
				BASS_FX.BASS_BFX_ENV_NODE startFullVolume=new BASS_FX.BASS_BFX_ENV_NODE();
				startFullVolume.pos=0;//开始位置
				startFullVolume.val=volume_value;

				BASS_FX.BASS_BFX_ENV_NODE[] nodes={startFullVolume};
				
				BASS_FX.BASS_BFX_VOLUME_ENV param=new BASS_FX.BASS_BFX_VOLUME_ENV();
				param.lChannel=-1;
				param.lNodeCount=1;
				param.pNodes=nodes;
				param.bFollow=false;
				
				int fx_volume=BASS.BASS_ChannelSetFX(effectOutChan, BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
				BASS.BASS_FXSetParameters(fx_volume, param);
			}
			if(fx_fadein!=0){
				//设置淡入效果
				BASS_FX.BASS_BFX_ENV_NODE startFullVolume=new BASS_FX.BASS_BFX_ENV_NODE();
				startFullVolume.pos=0;//开始位置
				startFullVolume.val=0;

				BASS_FX.BASS_BFX_ENV_NODE stillAtFullVlume=new BASS_FX.BASS_BFX_ENV_NODE();
				stillAtFullVlume.pos=fadeInTime;//淡入结束位置
				stillAtFullVlume.val=volume_value;
				
				BASS_FX.BASS_BFX_ENV_NODE[] nodes={startFullVolume,stillAtFullVlume};
				
				BASS_FX.BASS_BFX_VOLUME_ENV param=new BASS_FX.BASS_BFX_VOLUME_ENV();
				param.lChannel=-1;
				param.lNodeCount=nodes.length;
				param.pNodes=nodes;
				param.bFollow=false;
				
				int fx_fadein=BASS.BASS_ChannelSetFX(effectOutChan, BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
				BASS.BASS_FXSetParameters(fx_fadein, param);
			}
			if(fx_fadeout!=0){
				//设置淡出效果
				BASS_FX.BASS_BFX_ENV_NODE startFullVolume=new BASS_FX.BASS_BFX_ENV_NODE();
				startFullVolume.pos=0;//开始位置
				// Levels here are 1f, not volume_value. Any volume change comes from the volume or
				// fade-in envelope added above, and the envelopes stack on the channel.
				startFullVolume.val=1f;

				BASS_FX.BASS_BFX_ENV_NODE stillAtFullVlume=new BASS_FX.BASS_BFX_ENV_NODE();
				// Node positions are in the same whole seconds as the seek bar. With max 30 and
				// fadeOutTime 5, the level holds full until 25 and reaches 0 at 30.
				stillAtFullVlume.pos=playSeekBar.getMax()-fadeOutTime;//淡出开始位置
				stillAtFullVlume.val=1f;
				
				
				BASS_FX.BASS_BFX_ENV_NODE fadedOut=new BASS_FX.BASS_BFX_ENV_NODE();
				fadedOut.pos=playSeekBar.getMax();//结束位置
				fadedOut.val=0;
				
				BASS_FX.BASS_BFX_ENV_NODE[] nodes={startFullVolume,stillAtFullVlume,fadedOut};
				
				BASS_FX.BASS_BFX_VOLUME_ENV param=new BASS_FX.BASS_BFX_VOLUME_ENV();
				param.lChannel=-1;
				param.lNodeCount=3;
				param.pNodes=nodes;
				param.bFollow=false;
				
				int fx_fadeout=BASS.BASS_ChannelSetFX(effectOutChan, BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
				BASS.BASS_FXSetParameters(fx_fadeout, param);
			}
			// Order of the final steps: write the effect wav, show the progress dialog, delete the
			// converted source wav, then start the mp3 conversion, whose reply is message 11.
			effectWavFileExporter.exportEffectWavFile(MiguRingUtils.getEffectWavFile());
			handler.sendEmptyMessage(handle_code_wavFileSetEffect);
			MiguRingUtils.deleteConvettedWavFile();
			wavToMp3();//wav文件转mp3
		}
		}).start();
	}
	/**
	 * Encodes the rendered effect wav into the mp3 named by saveFileName; the converter replies
	 * through handler.
	 */
	void wavToMp3(){
		WavMp3Converter wavMp3Converter=WavMp3Converter.getInstance();
		wavMp3Converter.wavToMp3(MiguRingUtils.getEffectWavFile(), MiguRingUtils.getEffectMp3File(saveFileName), handler);
	};
	
	
	/**
	 * 镶边效果
	 */
	void addFlangerEffect(){
		// Creates the flanger on chan only while the handle is 0, so repeated slider moves reuse
		// one effect. It also ticks the group box, and setChecked does not fire the click handler,
		// so nothing is stashed.
		if(fx_flanger==0){
			fx_flanger=BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_FLANGER, 0);
		}
		if(!cb_group_3flanger.isChecked()){
			cb_group_3flanger.setChecked(true);
		}
	}
	/**
	 * 回声效果
	 */
	void addEchoEffect(){
		// Same create-once rule for the echo. It is called before every echo parameter change and
		// when an echo is restored.
		if(fx_echo==0){
			fx_echo=BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 0);
		}
		if(!cb_group_2echo.isChecked()){
			cb_group_2echo.setChecked(true);
		}
		
	}
	/**
	 * 混响
	 */
	void addReverbEffect(){
		// Same create-once rule for the reverb handle.
		if(fx_reverb==0){
		fx_reverb=BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
		}
		if(!cb_group_4reverb.isChecked()){
			cb_group_4reverb.setChecked(true);
		}
	}

	
/**
 * Turns a user-moved slider into an effect value, applies it to chan and records it in
 * exportEffectMap. Ids not handled here, such as the fade bars, fall to default; fades are applied
 * on touch release instead.
 */
public void UpdateFX(SeekBar sb){
		
		int v =  sb.getProgress();
		int n =sb.getId();
		
		switch (n) {
		default:
			break;
		case R.id.effect_pro_volume:
			float newVolume=v/(float)100;
			changeVolume(newVolume);
			seekBar_volume.SetValue(v+"%");
			break;
		case R.id.effect_pro_seek_tempo:
			//1.选中效果
			if(!cb_group_1samplerate.isChecked()){
				cb_group_1samplerate.setChecked(true);
			}
			// The bar's middle is zero, using integer division: with max 40, progress 25 gives +5
			// and progress 20 gives 0.
			BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, v-sb.getMax()/2);
			seekBar_tempo.SetValue(""+(v-sb.getMax()/2));
			exportEffectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO), (float)(v-sb.getMax()/2));
			break;
		case R.id.effect_pro_seek_pith:
			//1.选中效果
			if(!cb_group_1samplerate.isChecked()){
				cb_group_1samplerate.setChecked(true);
			}
			BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, new Float(v-sb.getMax()/2));
			seekBar_pitch.SetValue(""+(v-sb.getMax()/2));
			exportEffectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH), new Float(v-sb.getMax()/2));
			break;
		case R.id.effect_pro_seek_samplerate://采样率
			//1.选中效果
			if(!cb_group_1samplerate.isChecked()){
				cb_group_1samplerate.setChecked(true);
			}
			// Progress is an offset from min_freq: progress 13230 gives 30870 + 13230 = 44100.
			BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, min_freq+v);
			exportEffectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_FREQ), new Float(min_freq+v));
			seekBar_samplerate.SetValue(""+(min_freq+v));
			break;
			
		case R.id.effect_pro_seekBar_echo_wetDry:
			addEchoEffect();
			// The effect's current parameters are read first, so only the dragged field changes.
			// The map then holds the complete parameter set that export replays.
			BASS.BASS_DX8_ECHO paramEchoWetDry=new BASS.BASS_DX8_ECHO();
			BASS.BASS_FXGetParameters(fx_echo, paramEchoWetDry);
			paramEchoWetDry.fWetDryMix=v;
			seekBar_echo_wetDry.SetValue(""+v);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO), paramEchoWetDry);
			BASS.BASS_FXSetParameters(fx_echo, paramEchoWetDry);
			break;
		case R.id.effect_pro_seekBar_echo_feedback:
			addEchoEffect();
			BASS.BASS_DX8_ECHO paramEchoFeed=new BASS.BASS_DX8_ECHO();
			BASS.BASS_FXGetParameters(fx_echo, paramEchoFeed);
			paramEchoFeed.fFeedback=v;
			seekBar_echo_feedback.SetValue(""+v);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO), paramEchoFeed);
			BASS.BASS_FXSetParameters(fx_echo, paramEchoFeed);
			break;
		case R.id.effect_pro_seekBar_echo_delay:
			addEchoEffect();
			BASS.BASS_DX8_ECHO paramEchoDelay=new BASS.BASS_DX8_ECHO();
			BASS.BASS_FXGetParameters(fx_echo, paramEchoDelay);
			paramEchoDelay.fLeftDelay=v;
			paramEchoDelay.fRightDelay=v;
			seekBar_echo_delay.SetValue(""+v);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO), paramEchoDelay);
			BASS.BASS_FXSetParameters(fx_echo, paramEchoDelay);
			break;
		case R.id.effect_pro_seekBar_flanger_wetdry:
			addFlangerEffect();
			BASS.BASS_DX8_FLANGER paramFlangerWet=new BASS.BASS_DX8_FLANGER();
			BASS.BASS_FXGetParameters(fx_flanger, paramFlangerWet);
			paramFlangerWet.fWetDryMix=v;
			seekBar_flanger_wetdry.SetValue(""+v);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), paramFlangerWet);
			BASS.BASS_FXSetParameters(fx_flanger, paramFlangerWet);
			break;
		case R.id.effect_pro_seekBar_flanger_depth:
			addFlangerEffect();
			BASS.BASS_DX8_FLANGER paramFlangerDepth=new BASS.BASS_DX8_FLANGER();
			BASS.BASS_FXGetParameters(fx_flanger, paramFlangerDepth);
			paramFlangerDepth.fDepth=v;
			seekBar_flanger_depth.SetValue(""+v);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), paramFlangerDepth);
			BASS.BASS_FXSetParameters(fx_flanger, paramFlangerDepth);
			break;
		case R.id.effect_pro_seekBar_flanger_feed:
			addFlangerEffect();
			BASS.BASS_DX8_FLANGER paramFlangerFeed=new BASS.BASS_DX8_FLANGER();
			BASS.BASS_FXGetParameters(fx_flanger, paramFlangerFeed);
			// The bar runs from 0 upward with a −100 offset, so progress 150 gives feedback 50 and
			// progress 0 gives −100.
			paramFlangerFeed.fFeedback=v-100;
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), paramFlangerFeed);
			seekBar_flanger_feed.SetValue(""+(v-100));
			BASS.BASS_FXSetParameters(fx_flanger, paramFlangerFeed);
			break;
		case R.id.effect_pro_seekBar_flanger_frequency:
			addFlangerEffect();
			BASS.BASS_DX8_FLANGER paramFlangerFrenquency=new BASS.BASS_DX8_FLANGER();
			BASS.BASS_FXGetParameters(fx_flanger, paramFlangerFrenquency);
			// Divided by 100: progress 25 gives a frequency of 0.25.
			paramFlangerFrenquency.fFrequency=v/100f;
			seekBar_flanger_frequency.SetValue(""+(v/100f));
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), paramFlangerFrenquency);
			BASS.BASS_FXSetParameters(fx_flanger, paramFlangerFrenquency);
			break;
		case R.id.effect_pro_seekBar_flanger_delay:
			addFlangerEffect();
			BASS.BASS_DX8_FLANGER paramFlangerDelay=new BASS.BASS_DX8_FLANGER();
			BASS.BASS_FXGetParameters(fx_flanger, paramFlangerDelay);
			// Divided by 10: progress 25 gives a delay of 2.5.
			paramFlangerDelay.fDelay=v/10f;
			seekBar_flanger_delay.SetValue(""+v/10f);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), paramFlangerDelay);
			BASS.BASS_FXSetParameters(fx_flanger, paramFlangerDelay);
			break;
		case R.id.effect_pro_seek_reverb_gain:
			addReverbEffect();
			BASS.BASS_DX8_REVERB paramReverbGain=new BASS.BASS_DX8_REVERB();
			BASS.BASS_FXGetParameters(fx_reverb, paramReverbGain);
			// Offset by −96: progress 96 gives a gain of 0 and progress 0 gives −96. The mix bar
			// below uses the same offset.
			paramReverbGain.fInGain=v-96;
			seekBar_reverb_gain.SetValue(""+(v-96));
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB), paramReverbGain);
			BASS.BASS_FXSetParameters(fx_reverb, paramReverbGain);
			
			break;
		case R.id.effect_pro_seek_reverb_mix:
			addReverbEffect();
			BASS.BASS_DX8_REVERB paramReverbMix=new BASS.BASS_DX8_REVERB();
			BASS.BASS_FXGetParameters(fx_reverb, paramReverbMix);
			paramReverbMix.fReverbMix=v-96;
			seekBar_reverb_mix.SetValue(""+(v-96));
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB), paramReverbMix);
			BASS.BASS_FXSetParameters(fx_reverb, paramReverbMix);
			break;
		case R.id.effect_pro_seek_reverb_time:
			addReverbEffect();
			BASS.BASS_DX8_REVERB paramReverbTime=new BASS.BASS_DX8_REVERB();
			BASS.BASS_FXGetParameters(fx_reverb, paramReverbTime);
			paramReverbTime.fReverbTime=v;
			seekBar_reverb_time.SetValue(""+v);
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB), paramReverbTime);
			BASS.BASS_FXSetParameters(fx_reverb, paramReverbTime);
			break;
		case R.id.effect_pro_seek_reverb_high:
			addReverbEffect();
			BASS.BASS_DX8_REVERB paramReverbHigh=new BASS.BASS_DX8_REVERB();
			BASS.BASS_FXGetParameters(fx_reverb, paramReverbHigh);
			// Divided by 1000: progress 500 gives a ratio of 0.5.
			paramReverbHigh.fHighFreqRTRatio=v/1000f;
			seekBar_reverb_high.SetValue(""+(v/1000f));
			exportEffectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB), paramReverbHigh);
			BASS.BASS_FXSetParameters(fx_reverb, paramReverbHigh);
			break;
		}
	}
	
	
	/**
	 * 淡入效果
	 * @param v
	 */
	
	
	
	public void FadeinClicked(int v){
		seekBar_FadeIn.SetValue(""+v);
		fadeInTime=v;
		// A positive time rebuilds the fade-in, takes the fade-out off chan and rewinds to 0 so
		// the fade is heard at once. isFadeIn_change stops the poll at progress 0 from rebuilding
		// it. Zero removes the fade-in and zeroes fx_fadein, which turns it off for saving.
		if(fadeInTime>0){
			//淡入时间大于0
			addFadeIn();
			if(fx_fadeout!=0){
				// Only the effect on chan is removed. fx_fadeout keeps its value, so
				// updatePlayPositon adds the fade-out again near the end.
				BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);//重置即可
			}
			BASS.BASS_ChannelSetPosition(chan, 0,BASS.BASS_POS_BYTE);
			isFadeIn_change=true;
		}else{
			BASS.BASS_ChannelRemoveFX(chan, fx_fadein);
			fx_fadein=0;
		}
		
	}
	/**
	 * Removes any earlier fade-in before adding the new one, so chan holds at most one. The
	 * preview ramps from 0 to 1 over fadeInTime seconds; volume comes from its own effect.
	 */
	void addFadeIn(){
		BASS.BASS_ChannelRemoveFX(chan, fx_fadein);
		//过滤器节点设置
		BASS_FX.BASS_BFX_ENV_NODE startFullVolume=new BASS_FX.BASS_BFX_ENV_NODE();
		startFullVolume.pos=0;//开始位置
		startFullVolume.val=0;

		BASS_FX.BASS_BFX_ENV_NODE stillAtFullVlume=new BASS_FX.BASS_BFX_ENV_NODE();
		stillAtFullVlume.pos=fadeInTime;//淡入结束位置
		stillAtFullVlume.val=1;
		
		BASS_FX.BASS_BFX_ENV_NODE[] nodes={startFullVolume,stillAtFullVlume};
		
		BASS_FX.BASS_BFX_VOLUME_ENV param=new BASS_FX.BASS_BFX_VOLUME_ENV();
		param.lChannel=-1;
		param.lNodeCount=nodes.length;
		param.pNodes=nodes;
		param.bFollow=false;
		
		fx_fadein=BASS.BASS_ChannelSetFX(chan, BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
		BASS.BASS_FXSetParameters(fx_fadein, param);
	}
	/**
	 * 淡出
	 * @param v
	 */
	public void FadeoutClicked(int v){
		seekBar_FadeOut.SetValue(""+v);
		fadeOutTime=v;
		// A positive time builds the fade-out and jumps to max − fadeOutTime so the fade is heard
		// at once. With max 30 and 5, playback jumps to 25 s. Zero removes it and zeroes
		// fx_fadeout.
		if(fadeOutTime>0){
			addFadeOut();
			clickFadeOutTime=System.currentTimeMillis();
			BASS.BASS_ChannelSetPosition(chan, BASS.BASS_ChannelSeconds2Bytes(chan, playSeekBar.getMax()-fadeOutTime),BASS.BASS_POS_BYTE);
		}else{
			BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
			fx_fadeout=0;
		}
	}
	/**
	 * Ramps from 1 to 0 over fadeOutTime seconds from the moment it is added. That is why
	 * updatePlayPositon adds it at max − fadeOutTime rather than at the start.
	 */
	void addFadeOut(){
		BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
		//过滤器节点设置
		BASS_FX.BASS_BFX_ENV_NODE startFullVolume=new BASS_FX.BASS_BFX_ENV_NODE();
		startFullVolume.pos=0;//开始位置
		startFullVolume.val=1f;

		BASS_FX.BASS_BFX_ENV_NODE fadedOut=new BASS_FX.BASS_BFX_ENV_NODE();
		fadedOut.pos=fadeOutTime;//淡出结束位置
		fadedOut.val=0;
		
		BASS_FX.BASS_BFX_ENV_NODE[] nodes={startFullVolume,fadedOut};
		
		BASS_FX.BASS_BFX_VOLUME_ENV param=new BASS_FX.BASS_BFX_VOLUME_ENV();
		param.lChannel=-1;
		param.lNodeCount=nodes.length;
		param.pNodes=nodes;
		param.bFollow=false;
		
		fx_fadeout=BASS.BASS_ChannelSetFX(chan, BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
		BASS.BASS_FXSetParameters(fx_fadeout, param);
		
	}
	/**
	 * 改变音量
	 */
	void changeVolume(float newVolume){
		// Exactly 1f removes the effect and zeroes fx_volume, so saving and back navigation treat
		// volume as untouched. Any other value replaces the effect with a single-node envelope at
		// constant gain, such as 0.5 for a bar at 50%.
		volume_value=newVolume;
		if(volume_value!=1f){
			BASS.BASS_ChannelRemoveFX(chan, fx_volume);
			//过滤器节点设置
			BASS_FX.BASS_BFX_ENV_NODE startFullVolume=new BASS_FX.BASS_BFX_ENV_NODE();
			startFullVolume.pos=0;//开始位置
			startFullVolume.val=volume_value;

			BASS_FX.BASS_BFX_ENV_NODE[] nodes={startFullVolume};
			
			BASS_FX.BASS_BFX_VOLUME_ENV param=new BASS_FX.BASS_BFX_VOLUME_ENV();
			param.lChannel=-1;
			param.lNodeCount=1;
			param.pNodes=nodes;
			param.bFollow=false;
			
			fx_volume=BASS.BASS_ChannelSetFX(chan, BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
			BASS.BASS_FXSetParameters(fx_volume, param);
		}else{
			BASS.BASS_ChannelRemoveFX(chan, fx_volume);
			fx_volume=0;
		}
	}
		
	
	@Override
	public void onDestroy() {
		// Playback is paused and polling stopped before the stream is freed, so updatePlayPositon
		// never queries a freed handle.
		BASS.BASS_ChannelPause(chan);
		handler.removeCallbacks(updatePlayPositon);
		BASS.BASS_StreamFree(chan);
		// BASS is shut down only when this activity initialised it.
		if(!isHasInitBass){
			BASS.BASS_Free();
		}
		// Temporary wavs are deleted on a worker thread. Preview mode skips this because it never
		// creates them.
		if(!isOnlyPreview){
			//删除wav临时文件
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					MiguRingUtils.deleteConvettedWavFile();
					MiguRingUtils.deleteEffectWavFile();
				}
			}).start();
		}
		setNeedPlayerBroadcastReceiver(false);
		super.onDestroy();
	}

	@Override
	public void onPlayCompletion() {
		// Pauses chan if it is still playing, resets the play icon and stops polling.
		if(BASS.BASS_ChannelIsActive(chan)==1){
			playButton.setClickable(true);
			BASS.BASS_ChannelPause(chan);
			
			playButton.setImageResource(R.drawable.manufacture_big_play);
			handler.removeCallbacks(updatePlayPositon);
			
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags of effect bars reach UpdateFX. The playback bar and programmatic
		// setProgress calls are ignored here.
		if(seekBar!=playSeekBar&&fromUser){
			//非播放进业条
			UpdateFX(seekBar);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(seekBar==playSeekBar){
			isPlaySeekBarTouching=true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar==playSeekBar){
			isPlaySeekBarTouching=false;
			// Seeks chan to the released whole-second position.
			BASS.BASS_ChannelSetPosition(chan, BASS.BASS_ChannelSeconds2Bytes(chan, seekBar.getProgress()),BASS.BASS_POS_BYTE);
			//淡出效果
			if((System.currentTimeMillis()-clickFadeOutTime)/1000<fadeOutTime&&fx_fadeout!=0){
				BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
			}
		}else if(seekBar==seekBar_FadeIn){
			FadeinClicked(seekBar.getProgress());
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_fadein, R.string.manufacture_pro_tone);
		}else if(seekBar==seekBar_FadeOut){
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_fadeout, R.string.manufacture_pro_tone);
			FadeoutClicked(seekBar.getProgress());
		}
		// Runs for every bar. Bars with no case in mobstatTouch, such as the playback and fade
		// bars, log nothing there.
		mobstatTouch(seekBar);
	}
	/*** 设置滤镜操作日志上报*/
	private void mobstatTouch(SeekBar seekBar){
		// Sends one action-log entry per effect group. The three resampling bars share one log key
		// and differ only in their label text.
		int n =seekBar.getId();
		switch (n) {
		case R.id.effect_pro_volume:
			//音量
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_volume, R.string.manufacture_pro_tone);
			break;
		case R.id.effect_pro_seek_tempo:
			//速度
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_samplerate, "节奏");
			break;
		case R.id.effect_pro_seek_pith://音高
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_samplerate, "高音");
			break;
		case R.id.effect_pro_seek_samplerate://采样率
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_samplerate, "频率");
			break;
		case R.id.effect_pro_seekBar_echo_wetDry:
		case R.id.effect_pro_seekBar_echo_feedback:
		case R.id.effect_pro_seekBar_echo_delay:
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_echo, R.string.manufacture_pro_tone);
			break;
		case R.id.effect_pro_seekBar_flanger_wetdry:
		case R.id.effect_pro_seekBar_flanger_depth:
		case R.id.effect_pro_seekBar_flanger_feed:
		case R.id.effect_pro_seekBar_flanger_frequency:
		case R.id.effect_pro_seekBar_flanger_delay:
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_flanger, R.string.manufacture_pro_tone);
			break;
		case R.id.effect_pro_seek_reverb_gain:
		case R.id.effect_pro_seek_reverb_mix:
		case R.id.effect_pro_seek_reverb_time:
		case R.id.effect_pro_seek_reverb_high:
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_reverb, R.string.manufacture_pro_tone);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The confirmation dialog is built once. Button 0 discards changes through the normal back
		// behaviour; any button dismisses it.
		if(giveupConfirmDilog==null){
			Activity parent = ManufactureProActivity.this.getParent() == null ? ManufactureProActivity.this : ManufactureProActivity.this.getParent();
			giveupConfirmDilog=new MiguDialog(parent, 2);
			giveupConfirmDilog.setTitle(R.string.tip_title);
			giveupConfirmDilog.setButtonTextArray(new String[]{getString(R.string.giveup),getString(R.string.cancel)});
			giveupConfirmDilog.setCanceledOnTouchOutside(true);
			giveupConfirmDilog.setTextContent(R.string.tip_is_giveup_modify_effect);
			giveupConfirmDilog.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {
				
				@Override
				public void onButtonClick(MiguDialog miguDialog, View clickView, int position) {
					if (position == 0) {
						ManufactureProActivity.super.onBackPressed();
						Track.onEvent(ManufactureProActivity.this, Constants.MGR_DIY_MAJOR_BACK, "", "", "", "", "", "", "");
					}
					miguDialog.dismissDialog();
				}
			});
		}
		// Asks for confirmation only when an effect, fade or volume change is active. Otherwise
		// back works at once.
		if((exportEffectMap!=null&&exportEffectMap.size()>0)||fx_fadein!=0||fx_fadeout!=0||fx_volume!=0){
			giveupConfirmDilog.showDialog();
		}else{
			super.onBackPressed();
		}
	}

	
}
