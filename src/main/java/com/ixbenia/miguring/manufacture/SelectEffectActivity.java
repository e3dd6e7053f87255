/*
 * Lets the user try pitch, echo, flanger and reverb presets, 3 s or 5 s fades and a volume level
 * on one audio file through BASS, then either hands the chosen settings back or renders them into
 * a new MP3. loadMediaFile opens the file as a tempo stream in chan, restores settings passed in
 * the intent through the same click handlers the user triggers, and starts playback. Each preset
 * click changes chan live and records its parameters in effectMap under its BASS effect or
 * attribute constant, so each group keeps one entry. Fades and volume live outside the map, in the
 * fx_fadein, fx_fadeout and fx_volume handles, and the updatePlayPositon poller re-arms the fade
 * envelopes as playback crosses their start points. Saving waits for a source WAV, replays
 * effectMap and the envelopes on the exporter's channel in a worker thread, writes a WAV, encodes
 * it to MP3 (handler message 11) and finishes with RESULT_OK.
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
import android.widget.LinearLayout;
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
 * Serves as the listener for both the playback seek bar and the volume TextSeekBar; the seek bar
 * callbacks tell the two apart by comparing the view reference with playSeekBar.
 */
public class SelectEffectActivity extends BasicActivity implements
		SeekBar.OnSeekBarChangeListener {

	private RelativeLayout playControlLay;
	private ImageView playButton;
	private SeekBar playSeekBar;
	private TextView totalTimeTv;
	private TextView currentTimeTv;

	/**
	 * Each pair acts like radio buttons: checking one box makes FadeinClicked or FadeoutClicked
	 * uncheck the other length in the same pair.
	 */
	private CheckBox fadeIn3sIv;
	private CheckBox fadeIn5sIv;
	private CheckBox fadeOut3sIv;
	private CheckBox fadeOut5sIv;

	/**
	 * Each effect row is a LinearLayout that holds an effect_item_cb CheckBox and an
	 * effect_item_tv label. The row receives the click, not the box, so the handlers flip the box
	 * themselves. Within each group of four the update*UIStatus methods keep one box checked at
	 * most.
	 */
	private LinearLayout effect_sound_1manLay;
	private LinearLayout effect_sound_2girlLay;
	private LinearLayout effect_sound_3babyLay;
	private LinearLayout effect_sound_4oldLay;

	private LinearLayout effect_flanger_1robotLay;
	private LinearLayout effect_flanger_2elecLay;
	private LinearLayout effect_flanger_3hornLay;
	private LinearLayout effect_flanger_4spaceLay;

	private LinearLayout effect_echo_1washroom;
	private LinearLayout effect_echo_2emptyroom;
	private LinearLayout effect_echo_3theatre;
	private LinearLayout effect_echo_4gorge;

	private LinearLayout effect_reverb_1ktv;
	private LinearLayout effect_reverb_2record;
	private LinearLayout effect_reverb_3cinema;
	private LinearLayout effect_reverb_4live;

	/**
	 * Message code the export thread sends once the effect WAV is written; the converter itself
	 * reports with codes 10 and 11.
	 */
	int handle_code_wavFileSetEffect = 222;
	/**
	 * True while the user drags the playback bar, so the poller stops moving the thumb under the
	 * finger.
	 */
	boolean isPlaySeekBarTouching;

	Float freq = 44100.f;
	int min_freq = (int) (freq * 0.7f);
	private TextSeekBar seekBar_volume;

	String[] filelist;
	File filepath;

	/**
	 * Tempo stream wrapping the decoded file, 0 until loadMediaFile succeeds; every live preview
	 * effect is set on this handle.
	 */
	int chan; // stream handle
	/**
	 * BASS FX handles on chan, 0 when nothing was applied; the preset handlers remove the old
	 * handle before storing a new one.
	 */
	int fx_echo, fx_reverb, fx_flanger, fx_chorus, fx_distortion; // FX
																	// handles
	int fx_fadein, fx_fadeout, fx_volume;
	int fx[] = new int[9];

	/**
	 * Set by a fade click so that the poller's next visit to the fade point does not reapply the
	 * envelope the click just added.
	 */
	boolean isFadeOut_click;
	boolean isFadeIn_click;

	private FileSaveDialog fileSaveDialog;

	private EffectWavFileExporter effectWavFileExporter;
	private MiguDialog notSupportDialog;
	private MiguDialog giveupConfirmDilog;

	/**
	 * Set when message 10 reports a failed MP3-to-WAV conversion; saveClicked then refuses to
	 * save.
	 */
	private boolean fileConvert_wav_fail = false;
	/**
	 * Save was pressed while the conversion was still running; message 10 clears this and opens
	 * the save dialog.
	 */
	boolean isSaveClick;
	/**
	 * Linear gain from the volume bar, where 1 means unchanged; the export builds it into its
	 * volume or fade-in envelope.
	 */
	float volume_value = 1;

	/**
	 * Keys are BASS_FX_DX8_* effect types or BASS_FX tempo attribute constants. Values are the DX8
	 * parameter objects for effects and Float values for attributes. The map is what preview mode
	 * returns and what the export replays.
	 */
	HashMap<Integer, Object> effectMap;

	/**
	 * Fade lengths in whole seconds: 3 or 5 from the checkboxes, or a single digit from 1 to 9
	 * restored from the intent.
	 */
	private int FADE_IN_TIME = 5;
	private int FADE_OUT_TIME = 5;

	/**
	 * Wall-clock milliseconds of the last fade-out click, compared in onStopTrackingTouch.
	 */
	private long clickFadeOutTime;

	/**
	 * In preview mode confirm returns effectMap instead of writing a file, no source WAV is
	 * prepared and onDestroy deletes no temp files.
	 */
	private boolean isOnlyPreview = false;
	/**
	 * True when the caller already initialized BASS, so this activity neither initializes nor
	 * frees it.
	 */
	private boolean isHasInitBass = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_effect_layout);

		setActivityTitleType(1);
		setShowBackButton(true);
		setTitleName(R.string.manufacture_tone);

		// Skipping init here also skips BASS_Free in onDestroy, so a caller that set up BASS keeps
		// its state when this screen closes.
		isHasInitBass = getIntent().getBooleanExtra(
				"intent_name_effect_is_hans_initbass", false);
		if (!isHasInitBass) {
			// enable floating-point DSP
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, 1);
			// Device -1 is the default output, at 44100 Hz. On failure the error dialog finishes
			// the activity when dismissed, and the return skips initUI and loadMediaFile.
			if (!BASS.BASS_Init(-1, 44100, 0)) {
				Error(R.string.effect_error_device_notsupport);
				return;
			}
		}

		// effectMap must exist before loadMediaFile merges the caller's entries into it and
		// replays them.
		effectMap = new HashMap<Integer, Object>();
		initUI();
		loadMediaFile();

		// Paired with setNeedPlayerBroadcastReceiver(false) in onDestroy.
		setNeedPlayerBroadcastReceiver(true);
	}

	private void initUI() {

		// Each row reuses the ids effect_item_cb and effect_item_tv, so every lookup below is
		// scoped to its row. Labels come by index from string arrays that need at least four
		// entries each.
		playControlLay = (RelativeLayout) findViewById(R.id.effect_player_controlLay);
		playButton = (ImageView) playControlLay.findViewById(R.id.nav_player_iv);
		// Starts with the play icon; playOnClicked switches it between play and pause.
		playButton.setImageResource(R.drawable.manufacture_big_play);
		// Every clickable view uses this activity as listener, and onClick dispatches by view id.
		playButton.setOnClickListener(this);
		playSeekBar = (SeekBar) playControlLay
				.findViewById(R.id.effect_player_seek);
		playSeekBar.setOnSeekBarChangeListener(this);
		totalTimeTv = (TextView) playControlLay
				.findViewById(R.id.effect_player_totalTime);
		currentTimeTv = (TextView) playControlLay
				.findViewById(R.id.effect_player_currentTime);

		fadeIn3sIv = (CheckBox) findViewById(R.id.effect_select_fadein3s_iv);
		fadeIn3sIv.setOnClickListener(this);
		fadeIn5sIv = (CheckBox) findViewById(R.id.effect_select_fadein5s_iv);
		fadeIn5sIv.setOnClickListener(this);
		fadeOut3sIv = (CheckBox) findViewById(R.id.effect_select_fadeout3s_iv);
		fadeOut3sIv.setOnClickListener(this);
		fadeOut5sIv = (CheckBox) findViewById(R.id.effect_select_fadeout5s_iv);
		fadeOut5sIv.setOnClickListener(this);

		Button saveBtn = (Button) findViewById(R.id.btnOperateConfirm);
		saveBtn.setText(R.string.finish);
		saveBtn.setOnClickListener(this);
		findViewById(R.id.btnOperateCancel).setOnClickListener(this);

		seekBar_volume = (TextSeekBar) findViewById(R.id.effect_select_volume_seek);
		seekBar_volume.setOnSeekBarChangeListener(this);

		String[] sound_array = getResources().getStringArray(
				R.array.effect_sound_array);
		effect_sound_1manLay = (LinearLayout) findViewById(R.id.effect_sound_1man);
		CheckBox cb1 = (CheckBox) effect_sound_1manLay
				.findViewById(R.id.effect_item_cb);
		cb1.setButtonDrawable(R.drawable.checkbox_effect_samprate1_man);
		TextView tv1 = (TextView) effect_sound_1manLay
				.findViewById(R.id.effect_item_tv);
		tv1.setText(sound_array[0]);
		effect_sound_1manLay.setOnClickListener(this);

		effect_sound_2girlLay = (LinearLayout) findViewById(R.id.effect_sound_2girl);
		CheckBox cb2 = (CheckBox) effect_sound_2girlLay
				.findViewById(R.id.effect_item_cb);
		cb2.setButtonDrawable(R.drawable.checkbox_effect_samprate2_girl);
		TextView tv2 = (TextView) effect_sound_2girlLay
				.findViewById(R.id.effect_item_tv);
		tv2.setText(sound_array[1]);
		effect_sound_2girlLay.setOnClickListener(this);

		effect_sound_3babyLay = (LinearLayout) findViewById(R.id.effect_sound_3baby);
		CheckBox cb3 = (CheckBox) effect_sound_3babyLay
				.findViewById(R.id.effect_item_cb);
		cb3.setButtonDrawable(R.drawable.checkbox_effect_samprate3_baby);
		TextView tv3 = (TextView) effect_sound_3babyLay
				.findViewById(R.id.effect_item_tv);
		tv3.setText(sound_array[2]);
		effect_sound_3babyLay.setOnClickListener(this);

		effect_sound_4oldLay = (LinearLayout) findViewById(R.id.effect_sound_4old);
		CheckBox cb4 = (CheckBox) effect_sound_4oldLay
				.findViewById(R.id.effect_item_cb);
		cb4.setButtonDrawable(R.drawable.checkbox_effect_samprate4_old);
		TextView tv4 = (TextView) effect_sound_4oldLay
				.findViewById(R.id.effect_item_tv);
		tv4.setText(sound_array[3]);
		effect_sound_4oldLay.setOnClickListener(this);

		String[] flanger_array = getResources().getStringArray(
				R.array.effect_flanger_array);
		effect_flanger_1robotLay = (LinearLayout) findViewById(R.id.effect_flanger_1robot);
		effect_flanger_1robotLay.setOnClickListener(this);
		CheckBox cbf1 = (CheckBox) effect_flanger_1robotLay
				.findViewById(R.id.effect_item_cb);
		cbf1.setButtonDrawable(R.drawable.checkbox_effect_flanger1_robot);
		TextView tvf1 = (TextView) effect_flanger_1robotLay
				.findViewById(R.id.effect_item_tv);
		tvf1.setText(flanger_array[0]);

		effect_flanger_2elecLay = (LinearLayout) findViewById(R.id.effect_flanger_2elec);
		effect_flanger_2elecLay.setOnClickListener(this);
		CheckBox cbf2 = (CheckBox) effect_flanger_2elecLay
				.findViewById(R.id.effect_item_cb);
		cbf2.setButtonDrawable(R.drawable.checkbox_effect_flanger2_elec);
		TextView tvf2 = (TextView) effect_flanger_2elecLay
				.findViewById(R.id.effect_item_tv);
		tvf2.setText(flanger_array[1]);

		effect_flanger_3hornLay = (LinearLayout) findViewById(R.id.effect_flanger_3horn);
		effect_flanger_3hornLay.setOnClickListener(this);
		CheckBox cbf3 = (CheckBox) effect_flanger_3hornLay
				.findViewById(R.id.effect_item_cb);
		cbf3.setButtonDrawable(R.drawable.checkbox_effect_flanger3_laba);
		TextView tvf3 = (TextView) effect_flanger_3hornLay
				.findViewById(R.id.effect_item_tv);
		tvf3.setText(flanger_array[2]);

		effect_flanger_4spaceLay = (LinearLayout) findViewById(R.id.effect_flanger_4space);
		effect_flanger_4spaceLay.setOnClickListener(this);
		CheckBox cbf4 = (CheckBox) effect_flanger_4spaceLay
				.findViewById(R.id.effect_item_cb);
		cbf4.setButtonDrawable(R.drawable.checkbox_effect_flanger4_space);
		TextView tvf4 = (TextView) effect_flanger_4spaceLay
				.findViewById(R.id.effect_item_tv);
		tvf4.setText(flanger_array[3]);

		String[] echo_array = getResources().getStringArray(
				R.array.effect_echo_array);
		effect_echo_1washroom = (LinearLayout) findViewById(R.id.effect_echo_1washroom);
		effect_echo_1washroom.setOnClickListener(this);
		CheckBox cbe1 = (CheckBox) effect_echo_1washroom
				.findViewById(R.id.effect_item_cb);
		cbe1.setButtonDrawable(R.drawable.checkbox_effect_echo1_room);
		TextView tve1 = (TextView) effect_echo_1washroom
				.findViewById(R.id.effect_item_tv);
		tve1.setText(echo_array[0]);

		effect_echo_2emptyroom = (LinearLayout) findViewById(R.id.effect_echo_2emptyroom);
		effect_echo_2emptyroom.setOnClickListener(this);
		CheckBox cbe2 = (CheckBox) effect_echo_2emptyroom
				.findViewById(R.id.effect_item_cb);
		cbe2.setButtonDrawable(R.drawable.checkbox_effect_echo2_yushi);
		TextView tve2 = (TextView) effect_echo_2emptyroom
				.findViewById(R.id.effect_item_tv);
		tve2.setText(echo_array[1]);

		effect_echo_3theatre = (LinearLayout) findViewById(R.id.effect_echo_3theatre);
		effect_echo_3theatre.setOnClickListener(this);
		CheckBox cbe3 = (CheckBox) effect_echo_3theatre
				.findViewById(R.id.effect_item_cb);
		cbe3.setButtonDrawable(R.drawable.checkbox_effect_echo3_juyuan);
		TextView tve3 = (TextView) effect_echo_3theatre
				.findViewById(R.id.effect_item_tv);
		tve3.setText(echo_array[2]);

		effect_echo_4gorge = (LinearLayout) findViewById(R.id.effect_echo_4gorge);
		effect_echo_4gorge.setOnClickListener(this);
		CheckBox cbe4 = (CheckBox) effect_echo_4gorge
				.findViewById(R.id.effect_item_cb);
		cbe4.setButtonDrawable(R.drawable.checkbox_effect_echo4_xiagu);
		TextView tve4 = (TextView) effect_echo_4gorge
				.findViewById(R.id.effect_item_tv);
		tve4.setText(echo_array[3]);

		String[] reverb_array = getResources().getStringArray(
				R.array.effect_reverb_array);
		effect_reverb_1ktv = (LinearLayout) findViewById(R.id.effect_reverb_1ktv);
		effect_reverb_1ktv.setOnClickListener(this);
		CheckBox cbr1 = (CheckBox) effect_reverb_1ktv
				.findViewById(R.id.effect_item_cb);
		cbr1.setButtonDrawable(R.drawable.checkbox_effect_reverb1_ktv);
		TextView tvr1 = (TextView) effect_reverb_1ktv
				.findViewById(R.id.effect_item_tv);
		tvr1.setText(reverb_array[0]);

		effect_reverb_2record = (LinearLayout) findViewById(R.id.effect_reverb_2record);
		effect_reverb_2record.setOnClickListener(this);
		CheckBox cbr2 = (CheckBox) effect_reverb_2record
				.findViewById(R.id.effect_item_cb);
		cbr2.setButtonDrawable(R.drawable.checkbox_effect_reverb2_luyin);
		TextView tvr2 = (TextView) effect_reverb_2record
				.findViewById(R.id.effect_item_tv);
		tvr2.setText(reverb_array[1]);

		effect_reverb_3cinema = (LinearLayout) findViewById(R.id.effect_reverb_3cinema);
		effect_reverb_3cinema.setOnClickListener(this);
		CheckBox cbr3 = (CheckBox) effect_reverb_3cinema
				.findViewById(R.id.effect_item_cb);
		cbr3.setButtonDrawable(R.drawable.checkbox_effect_reverb3_dianying);
		TextView tvr3 = (TextView) effect_reverb_3cinema
				.findViewById(R.id.effect_item_tv);
		tvr3.setText(reverb_array[2]);

		effect_reverb_4live = (LinearLayout) findViewById(R.id.effect_reverb_4live);
		effect_reverb_4live.setOnClickListener(this);
		CheckBox cbr4 = (CheckBox) effect_reverb_4live
				.findViewById(R.id.effect_item_cb);
		cbr4.setButtonDrawable(R.drawable.checkbox_effect_reverb4_yanchang);
		TextView tvr4 = (TextView) effect_reverb_4live
				.findViewById(R.id.effect_item_tv);
		tvr4.setText(reverb_array[3]);
		
		// Routes the title back button through onBackPressed, so it shows the same give-up
		// confirmation as the system back key.
		btnBack = (Button) findViewById(R.id.btnActivityTitleBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private String mFilename;
	private String fileTitle;
	private Button btnBack = null;
	/**
	 * Takes the file path from the intent's data string. When that is null, chan stays 0, nothing
	 * is shown and playback never starts.
	 */
	private void loadMediaFile() {
		Intent mIntent = getIntent();
		mFilename = mIntent.getDataString();
		fileTitle = mIntent.getStringExtra("Intent_key_file_title");
		isOnlyPreview = mIntent.getBooleanExtra(
				"intent_name_effect_preview", false);
		
		// Effects chosen on an earlier visit, in the same key and value form that preview mode
		// returns.
		@SuppressWarnings("unchecked")
		HashMap<Integer, Object> getEffectMap = (HashMap<Integer, Object>) mIntent
				.getSerializableExtra("intent_name_effect_current_sets");
		// Fade lengths and volume packed into one float; the default 1 means no fades and
		// unchanged volume.
		float fadeVolumeValue = mIntent.getFloatExtra(
				"intent_name_effect_fade_and_volume_key", 1);

		if (mFilename != null) {
			// Releases whatever chan held before opening the new file; on the first call chan
			// still has its default 0.
			BASS_FX.BASS_FX_BPM_Free(chan);
			// free the stream/music resources
			if (!BASS.BASS_StreamFree(chan))
				BASS.BASS_MusicFree(chan); // it was a MOD music
			// Tries a decoding stream first and then a module. Decode mode is needed because
			// BASS_FX_TempoCreate wraps a decoding channel. Prescan gives an exact length for the
			// seek bar.
			if ((chan = BASS.BASS_StreamCreateFile(mFilename, 0, 0,
					BASS.BASS_STREAM_DECODE | BASS.BASS_STREAM_PRESCAN)) == 0
					&& (chan = BASS.BASS_MusicLoad(mFilename, 0, 0,
							BASS.BASS_STREAM_DECODE
									| BASS.BASS_MUSIC_PRESCAN
									| BASS.BASS_MUSIC_RAMP, 0)) == 0) {
				// whatever it is, it ain't playable
				Error(R.string.effect_error_file_notsupport);
			} else {
				// The tempo stream supports the pitch and tempo attributes the sound presets use.
				// FREESOURCE ties the lifetime of the decoding source to it, so freeing chan later
				// frees both.
				if ((chan = BASS_FX.BASS_FX_TempoCreate(chan,
						BASS_FX.BASS_FX_FREESOURCE)) == 0) {
					Error(R.string.effect_error_file_notsupport);
					BASS.BASS_StreamFree(chan);
				} else {

					// Length in seconds, derived from the byte length of the tempo stream.
					musicDuration = BASS.BASS_ChannelBytes2Seconds(chan,
							BASS.BASS_ChannelGetLength(chan,
									BASS.BASS_POS_BYTE));
					totalTimeTv.setText(MiguRingUtils
							.getDurationString((int) (musicDuration * 1000)));
					// The seek bar counts whole seconds, truncated: a 29.7 s file shows 29700 ms
					// as total time and gets a bar maximum of 29.
					playSeekBar.setMax((int) (musicDuration));

					// Only saving needs a WAV copy of the source. An MP3 is decoded
					// asynchronously, with the result arriving as message 10, and the exporter is
					// built then; a WAV is used directly. The extension check ignores case.
					if (!isOnlyPreview) {
						// Files that are neither MP3 nor WAV get no exporter, so a later save
						// shows the "can't save" toast.
						if (mFilename.toLowerCase().endsWith("mp3")) {
							WavMp3Converter wavMp3Converter = WavMp3Converter
									.getInstance();
							wavMp3Converter.mp3ToWav(mFilename,
									MiguRingUtils.getConvetedWavFile(), handler);
						} else if (mFilename.toLowerCase().endsWith("wav")) {
							// A WAV source can be exported directly, so the exporter is ready at
							// once and saving never waits.
							effectWavFileExporter = new EffectWavFileExporter();
							effectWavFileExporter.initSourceWAVFile(mFilename);
						}
					}
					// effectMap was created in onCreate, so the putAll branch runs, and the
					// caller's entries replace any with the same key.
					if (getEffectMap != null) {
						if (effectMap == null) {
							effectMap = getEffectMap;
						} else {
							effectMap.putAll(getEffectMap);
						}

					}

					// Hundreds digit is the fade-in length, tens digit the fade-out length, and
					// the remainder below 10 the volume. For example, 350.8 gives a 3 s fade-in, a
					// 5 s fade-out and volume 0.8; 31 gives no fade-in, a 3 s fade-out and volume
					// 1.
					if (fadeVolumeValue != 1) {
						int fadeIntTime = (int) (fadeVolumeValue / 100);
						int fadeOutTime = (int) ((fadeVolumeValue % 100) / 10);
						float volumeValue = fadeVolumeValue % 10;
						System.out.println("淡入" + fadeIntTime + "淡出"
								+ fadeOutTime + "音量" + volumeValue);

						// Applies the restored gain to chan and stores it in volume_value for the
						// export.
						if (volumeValue != 1) {
							changeVolume(volumeValue);
						}

						// Applies the envelope at once because playback is about to start from
						// position 0.
						if (fadeIntTime != 0) {
							FADE_IN_TIME = fadeIntTime;
							addFadeIn();
						}
						if (fadeOutTime != 0) {
							FADE_OUT_TIME = fadeOutTime;
							// No envelope yet, only the non-zero marker. The poller adds the real
							// envelope when playback reaches FADE_OUT_TIME seconds before the end,
							// and the export includes the fade-out. The fade checkboxes stay
							// unchecked by this restore.
							if (fx_fadeout == 0) {
								fx_fadeout = 1;
							}
						}
					}

					// Effects are restored before playback starts, so the first audio already
					// carries them.
					setLoadParamEffect();
					// chan is idle after loading, so this starts playback and the position poller.
					playOnClicked();
				}
			}
		}
	}

	/**
	 * A state of 1 from BASS_ChannelIsActive means playing, so the button pauses; any other state
	 * starts playback.
	 */
	void playOnClicked() {
		// check the channel state
		if (1 == BASS.BASS_ChannelIsActive(chan)) {
			// playing, so pause it
			playButton.setClickable(true);
			BASS.BASS_ChannelPause(chan);
			playButton.setImageResource(R.drawable.manufacture_big_play);
			// Stops the poller while paused, so it does not re-arm fade envelopes on a stopped
			// position.
			handler.removeCallbacks(updatePlayPositon);

		} else {
			// Music can be played
			playButton.setClickable(true);
			// Playback is started through Manufacture.channelPlay, and the poller is posted right
			// after to keep the time label and bar in step.
			Manufacture.channelPlay(chan, false);
			playButton.setImageResource(R.drawable.manufacture_big_pause);
			handler.post(updatePlayPositon);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_play,
					R.string.manufacture_tone);
		}
	}

	/**
	 * Called after the MP3 is written and registered, and closes the screen with RESULT_OK.
	 */
	void sendToCrbtDiyPath() {
		setResult(RESULT_OK);
		this.finish();

	}

	/**
	 * The dialog is built once and reused. Its dismiss listener finishes the activity, so every
	 * error shown here, including after the confirm button, ends the screen.
	 */
	void Error(int es) { // general error
		// Uses the parent activity when this one is embedded in another, so the dialog has a
		// window to attach to.
		Activity activity = getParent() == null ? this : getParent();
		if (notSupportDialog == null) {
			notSupportDialog = new MiguDialog(activity, 2);
		}
		notSupportDialog.setTitle(R.string.tip_title);
		notSupportDialog.setTextContent(es);
		notSupportDialog.setButtonTextArray(new String[] { getString(R.string.confirm) });
		notSupportDialog
				.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {
					@Override
					public void onButtonClick(MiguDialog miguDialog,
							View clickView, int position) {
						notSupportDialog.dismissDialog();
					}
				});

		notSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SelectEffectActivity.this.finish();
					}
				});
		notSupportDialog.showDialog();
	}

	/**
	 * Tempo-stream pitch shift in semitones. setLoadParamEffect matches restored presets by exact
	 * equality with these four values, so changing one stops maps saved with the old value from
	 * checking their row.
	 */
	final private float SOUND_MAN_VALUE = -4f;

	private void soundManClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		// The click lands on the row, so the box is flipped here and its new state decides whether
		// to apply or clear the shift.
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, SOUND_MAN_VALUE);
			effectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH),
					new Float(SOUND_MAN_VALUE));
		} else {
			// Unchecking resets pitch to 0 and drops the key, so neither the preview nor the
			// export keeps a shift.
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0);
			effectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH));
		}
		// All four voice presets write the same attribute and the same map key, so choosing one
		// already replaced the previous shift; only the other boxes are left to clear.
		updateSoundUIStatus(v);
	}

	final private float SOUND_GIRL_VALUE = 5f;

	/**
	 * Same flow as soundManClicked with a shift of +5.
	 */
	private void soundGirlClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, new Float(
							SOUND_GIRL_VALUE));
			effectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH),
					new Float(SOUND_GIRL_VALUE));
		} else {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0);
			effectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH));
		}

		updateSoundUIStatus(v);
	}

	final private float SOUND_CHILD_VALUE = 8f;

	/**
	 * Same flow as soundManClicked with a shift of +8.
	 */
	private void soundChildClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, new Float(
							SOUND_CHILD_VALUE));
			effectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH),
					new Float(SOUND_CHILD_VALUE));
		} else {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0);
			effectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH));
		}
		updateSoundUIStatus(v);
	}

	final private float SOUND_OLD_VALUE = -6f;

	/**
	 * Same flow as soundManClicked with a shift of -6.
	 */
	private void soundOldClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, new Float(SOUND_OLD_VALUE));
			effectMap.put(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH),
					new Float(SOUND_OLD_VALUE));
		} else {
			BASS.BASS_ChannelSetAttribute(chan,
					BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0);
			effectMap.remove(new Integer(BASS_FX.BASS_ATTRIB_TEMPO_PITCH));
		}
		updateSoundUIStatus(v);
	}

	/**
	 * Only touches checkboxes: it unchecks the three rows other than v. An id outside the group
	 * changes nothing.
	 */
	void updateSoundUIStatus(View v) {
		switch (v.getId()) {
		case R.id.effect_sound_1man:
			((CheckBox) effect_sound_2girlLay
					.findViewById(R.id.effect_item_cb)).setChecked(false);
			((CheckBox) effect_sound_3babyLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_sound_4oldLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_sound_2girl:
			((CheckBox) effect_sound_1manLay
					.findViewById(R.id.effect_item_cb)).setChecked(false);
			((CheckBox) effect_sound_3babyLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_sound_4oldLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_sound_3baby:
			((CheckBox) effect_sound_2girlLay
					.findViewById(R.id.effect_item_cb)).setChecked(false);
			((CheckBox) effect_sound_1manLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_sound_4oldLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_sound_4old:
			((CheckBox) effect_sound_2girlLay
					.findViewById(R.id.effect_item_cb)).setChecked(false);
			((CheckBox) effect_sound_3babyLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_sound_1manLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the three flanger rows other than v; the flanger handler has already replaced the FX
	 * on chan.
	 */
	void updateFlangerUIStatus(View v) {
		switch (v.getId()) {
		case R.id.effect_flanger_1robot:
			((CheckBox) effect_flanger_2elecLay
					.findViewById(R.id.effect_item_cb)).setChecked(false);
			((CheckBox) effect_flanger_3hornLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_4spaceLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_flanger_2elec:
			((CheckBox) effect_flanger_1robotLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_3hornLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_4spaceLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_flanger_3horn:
			((CheckBox) effect_flanger_1robotLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_2elecLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_4spaceLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_flanger_4space:
			((CheckBox) effect_flanger_1robotLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_2elecLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_flanger_3hornLay.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the three echo rows other than v; the echo handler has already replaced the FX on
	 * chan.
	 */
	void updateEchoUIStatus(View v) {
		switch (v.getId()) {
		case R.id.effect_echo_1washroom:
			((CheckBox) effect_echo_2emptyroom.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_3theatre.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_4gorge.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_echo_2emptyroom:
			((CheckBox) effect_echo_1washroom.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_3theatre.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_4gorge.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_echo_3theatre:
			((CheckBox) effect_echo_1washroom.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_2emptyroom.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_4gorge.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_echo_4gorge:
			((CheckBox) effect_echo_1washroom.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_2emptyroom.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_echo_3theatre.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the three reverb rows other than v; the reverb handler has already replaced the FX on
	 * chan.
	 */
	void updateReverbUIStatus(View v) {
		switch (v.getId()) {
		case R.id.effect_reverb_1ktv:
			((CheckBox) effect_reverb_2record.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_3cinema.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_4live.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_reverb_2record:
			((CheckBox) effect_reverb_1ktv.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_3cinema.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_4live.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_reverb_3cinema:
			((CheckBox) effect_reverb_1ktv.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_2record.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_4live.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			break;
		case R.id.effect_reverb_4live:
			((CheckBox) effect_reverb_1ktv.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_2record.findViewById(R.id.effect_item_cb))
					.setChecked(false);
			((CheckBox) effect_reverb_3cinema.findViewById(R.id.effect_item_cb))
					.setChecked(false);

			break;
		default:
			break;
		}
	}

	/**
	 * Expects v to be the CheckBox itself, not a row. Checking adds an echo with default
	 * parameters and records the key with the value 0.
	 */
	public void EchoClicked(View v) {
		if (((CheckBox) v).isChecked()) {
			fx_echo = BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 0);
			effectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO), 0);
		} else {
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
		}
	}

	/**
	 * Removing before setting keeps a single echo on chan when switching presets. The
	 * EffectConfigs object stored in the map is what setLoadParamEffect later compares with equals
	 * to find this row again.
	 */
	public void echo1_KongWuClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
			fx_echo = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 0);
			BASS.BASS_FXSetParameters(fx_echo, EffectConfigs.getEcho1KongWu());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO),
					EffectConfigs.getEcho1KongWu());
		} else {
			// Unchecking removes both the map entry and the live FX, so neither the export nor the
			// preview result carries the echo.
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_ECHO));
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
		}
		updateEchoUIStatus(v);
	}

	/**
	 * Same flow as echo1_KongWuClicked with the getEcho2YuShi parameters.
	 */
	public void echo2_YushiClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
			fx_echo = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 0);
			BASS.BASS_FXSetParameters(fx_echo, EffectConfigs.getEcho2YuShi());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO),
					EffectConfigs.getEcho2YuShi());

		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_ECHO));
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
		}
		updateEchoUIStatus(v);
	}

	/**
	 * Same flow as echo1_KongWuClicked with the getEcho3JuYuan parameters.
	 */
	public void echo3_juChuangClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
			fx_echo = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 0);
			BASS.BASS_FXSetParameters(fx_echo, EffectConfigs.getEcho3JuYuan());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO),
					EffectConfigs.getEcho3JuYuan());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_ECHO));
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
		}
		updateEchoUIStatus(v);
	}

	/**
	 * Same flow as echo1_KongWuClicked with the getEcho4XiaGu parameters.
	 */
	public void echo4_xiaGuClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
			fx_echo = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_ECHO, 0);
			BASS.BASS_FXSetParameters(fx_echo,
					EffectConfigs.getEcho4XiaGu());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_ECHO),
					EffectConfigs.getEcho4XiaGu());

		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_ECHO));
			BASS.BASS_ChannelRemoveFX(chan, fx_echo);
		}

		updateEchoUIStatus(v);
	}

	/**
	 * Clears the echo from chan and the map without touching any checkbox.
	 */
	public void echonoClicked(View v) {
		BASS.BASS_ChannelRemoveFX(chan, fx_echo);
		effectMap.remove(new Integer(BASS.BASS_FX_DX8_ECHO));
	}

	/**
	 * Same pattern as EchoClicked for the flanger: default parameters and a map value of 0.
	 */
	public void FlangerClicked(View v) {
		if (((CheckBox) v).isChecked()) {
			fx_flanger = BASS.BASS_ChannelSetFX(chan,
					BASS.BASS_FX_DX8_FLANGER, 0);
			effectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER), 0);
		} else {
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
		}
	}

	/**
	 * Remove-then-set replaces any flanger already on chan. The stored EffectConfigs object lets
	 * setLoadParamEffect find this row again.
	 */
	public void flanger1_robotClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
			fx_flanger = BASS.BASS_ChannelSetFX(chan,
					BASS.BASS_FX_DX8_FLANGER, 0);
			BASS.BASS_FXSetParameters(fx_flanger,
					EffectConfigs.getFlanger1Robot());

			effectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER),
					EffectConfigs.getFlanger1Robot());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_FLANGER));
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
		}
		updateFlangerUIStatus(v);
	}

	/**
	 * Same flow as flanger1_robotClicked with the getFlanger2DianYin parameters.
	 */
	public void flanger2_dianyinClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
			fx_flanger = BASS.BASS_ChannelSetFX(chan,
					BASS.BASS_FX_DX8_FLANGER, 0);
			BASS.BASS_FXSetParameters(fx_flanger,
					EffectConfigs.getFlanger2DianYin());

			effectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER),
					EffectConfigs.getFlanger2DianYin());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_FLANGER));
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
		}
		updateFlangerUIStatus(v);
	}

	/**
	 * Same flow as flanger1_robotClicked with the getFlanger3LaBa parameters.
	 */
	public void flanger3_labaClicked(View v) {

		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
			fx_flanger = BASS.BASS_ChannelSetFX(chan,
					BASS.BASS_FX_DX8_FLANGER, 0);
			BASS.BASS_FXSetParameters(fx_flanger,
					EffectConfigs.getFlanger3LaBa());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER),
					EffectConfigs.getFlanger3LaBa());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_FLANGER));
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
		}

		updateFlangerUIStatus(v);
	}

	/**
	 * Same flow as flanger1_robotClicked with the getFlanger4TaiKong parameters.
	 */
	public void flanger4_taikongClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
			fx_flanger = BASS.BASS_ChannelSetFX(chan,
					BASS.BASS_FX_DX8_FLANGER, 0);
			BASS.BASS_FXSetParameters(fx_flanger,
					EffectConfigs.getFlanger4TaiKong());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_FLANGER),
					EffectConfigs.getFlanger4TaiKong());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_FLANGER));
			BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
		}
		updateFlangerUIStatus(v);
	}

	/**
	 * Remove-then-set replaces any reverb on chan. The stored EffectConfigs object is what the
	 * export replays and what setLoadParamEffect matches.
	 */
	public void reverb1_ktvClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
			fx_reverb = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
			BASS.BASS_FXSetParameters(fx_reverb, EffectConfigs.getReverb1Ktv());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB),
					EffectConfigs.getReverb1Ktv());

		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_REVERB));
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
		}
		updateReverbUIStatus(v);
	}

	/**
	 * Same flow as reverb1_ktvClicked with the getReverb2LuYinPeng parameters.
	 */
	public void reverb2_luyinClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
			fx_reverb = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
			BASS.BASS_FXSetParameters(fx_reverb,
					EffectConfigs.getReverb2LuYinPeng());

			effectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB),
					EffectConfigs.getReverb2LuYinPeng());

		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_REVERB));
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
		}
		updateReverbUIStatus(v);
	}

	/**
	 * Same flow as reverb1_ktvClicked with the getReverb3DianYingYuan parameters.
	 */
	public void reverb3_dianyingyuanClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
			fx_reverb = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
			BASS.BASS_FXSetParameters(fx_reverb,
					EffectConfigs.getReverb3DianYingYuan());

			effectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB),
					EffectConfigs.getReverb3DianYingYuan());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_REVERB));
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
		}
		updateReverbUIStatus(v);
	}

	/**
	 * Same flow as reverb1_ktvClicked with the getReverb4YanChangHui parameters.
	 */
	public void reverb4_yanchanghuiClicked(View v) {
		CheckBox cb = (CheckBox) v.findViewById(R.id.effect_item_cb);
		cb.setChecked(!cb.isChecked());
		if (cb.isChecked()) {
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
			fx_reverb = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
			BASS.BASS_FXSetParameters(fx_reverb,
					EffectConfigs.getReverb4YanChangHui());
			effectMap.put(new Integer(BASS.BASS_FX_DX8_REVERB),
					EffectConfigs.getReverb4YanChangHui());
		} else {
			effectMap.remove(new Integer(BASS.BASS_FX_DX8_REVERB));
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
		}
		updateReverbUIStatus(v);
	}

	/**
	 * Clears the reverb from chan and the map without touching any checkbox.
	 */
	public void reverbnoClicked(View v) {
		BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
		effectMap.remove(new Integer(BASS.BASS_FX_DX8_REVERB));
	}

	public void FadeinClicked(View v) {
		// Both fade-in boxes route here; any view other than the 3 s box counts as the 5 s one.
		boolean is3s = v.getId() == R.id.effect_select_fadein3s_iv;

		if (((CheckBox) v).isChecked()) {
			FADE_IN_TIME = is3s ? 3 : 5;
			addFadeIn();
			// Removes a running fade-out envelope so the rewound preview is not muted by it.
			// fx_fadeout keeps its value, so the poller adds the fade-out again at its point.
			if (fx_fadeout != 0) {
				BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
			}

			// The envelope counts time from when it is applied, not from the stream position, so
			// rewinding to 0 lines the fade up with the start of the audio.
			BASS.BASS_ChannelSetPosition(chan, 0, BASS.BASS_POS_BYTE);
			((CheckBox) findViewById(is3s ? R.id.effect_select_fadein5s_iv
					: R.id.effect_select_fadein3s_iv)).setChecked(false);
			// Keeps the poller's first pass at position 0 from reapplying the envelope just added.
			isFadeIn_click = true;

		} else {
			// Zeroing the handle keeps the poller from reapplying the fade-in and leaves it out of
			// the export.
			BASS.BASS_ChannelRemoveFX(chan, fx_fadein);
			fx_fadein = 0;
		}
	}

	/**
	 * Two nodes ramp the gain from 0 at 0 s to 1 at FADE_IN_TIME seconds. With 3 s, the audio
	 * starts silent and reaches full gain 3 s after the FX is applied. Priority -1 puts it after
	 * the other effects on chan.
	 */
	void addFadeIn() {
		// Dropping the previous envelope first keeps repeated calls from stacking several
		// fade-ins.
		BASS.BASS_ChannelRemoveFX(chan, fx_fadein);
		// create Volume envelope instance
		BASS_FX.BASS_BFX_ENV_NODE startFullVolume = new BASS_FX.BASS_BFX_ENV_NODE();
		startFullVolume.pos = 0;
		startFullVolume.val = 0f;

		BASS_FX.BASS_BFX_ENV_NODE stillAtFullVlume = new BASS_FX.BASS_BFX_ENV_NODE();
		stillAtFullVlume.pos = FADE_IN_TIME;
		stillAtFullVlume.val = 1f;

		BASS_FX.BASS_BFX_ENV_NODE[] nodes = { startFullVolume, stillAtFullVlume, };

		BASS_FX.BASS_BFX_VOLUME_ENV param = new BASS_FX.BASS_BFX_VOLUME_ENV();
		param.lChannel = BASS_FX.BASS_BFX_CHANALL;
		param.lNodeCount = 2;
		param.pNodes = nodes;
		// With bFollow false the envelope does not track the channel position. That is why callers
		// rewind or reapply it at position 0.
		param.bFollow = false;

		// apply volume envelope effect on this stream
		fx_fadein = BASS.BASS_ChannelSetFX(chan, BASS_FX.BASS_FX_BFX_VOLUME_ENV,
				-1);
		BASS.BASS_FXSetParameters(fx_fadein, param);

	}

	public void FadeoutClicked(View v) {
		// Both fade-out boxes route here; any view other than the 3 s box counts as the 5 s one.
		boolean is3s = v.getId() == R.id.effect_select_fadeout3s_iv;

		if (((CheckBox) v).isChecked()) {
			FADE_OUT_TIME = is3s ? 3 : 5;
			addFadeOut();
			// Jumps to FADE_OUT_TIME seconds before the bar's end so the fade can be heard at
			// once. A 30 s bar with 5 s gives position 25 s.
			BASS.BASS_ChannelSetPosition(
					chan,
					BASS.BASS_ChannelSeconds2Bytes(chan,
							(playSeekBar.getMax() - FADE_OUT_TIME)),
					BASS.BASS_POS_BYTE);
			// Stored so that a drag within FADE_OUT_TIME seconds of this click drops the envelope,
			// which would otherwise mute the new position.
			clickFadeOutTime = System.currentTimeMillis();
			((CheckBox) findViewById(is3s ? R.id.effect_select_fadeout5s_iv
					: R.id.effect_select_fadeout3s_iv)).setChecked(false);
			// Keeps the poller from reapplying the fade-out when it first reaches the fade point.
			isFadeOut_click = true;
		} else {
			// Zeroing the handle keeps the poller from re-adding the fade-out and leaves it out of
			// the export.
			BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
			fx_fadeout = 0;
		}

	}

	/**
	 * Two nodes ramp the gain from 1 to 0 over FADE_OUT_TIME seconds from the moment the FX is
	 * applied. The callers apply it FADE_OUT_TIME seconds before the end, so the bar's last second
	 * is silent. For a 30 s bar and 5 s, applying at 25 s gives silence at 30 s.
	 */
	void addFadeOut() {
		// Dropping the previous envelope first keeps a new one from stacking on top of it.
		BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
		// create Volume envelope instance
		BASS_FX.BASS_BFX_ENV_NODE startFullVolume = new BASS_FX.BASS_BFX_ENV_NODE();
		startFullVolume.pos = 0;
		startFullVolume.val = 1f;

		BASS_FX.BASS_BFX_ENV_NODE fadedOut = new BASS_FX.BASS_BFX_ENV_NODE();
		fadedOut.pos = FADE_OUT_TIME;
		fadedOut.val = 0f;

		BASS_FX.BASS_BFX_ENV_NODE[] nodes = { startFullVolume, fadedOut, };

		BASS_FX.BASS_BFX_VOLUME_ENV param = new BASS_FX.BASS_BFX_VOLUME_ENV();
		param.lChannel = BASS_FX.BASS_BFX_CHANALL;
		param.lNodeCount = 2;
		param.pNodes = nodes;
		param.bFollow = false;

		// apply volume envelope effect on this stream
		fx_fadeout = BASS.BASS_ChannelSetFX(chan,
				BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
		BASS.BASS_FXSetParameters(fx_fadeout, param);

	}

	/**
	 * Default-parameter reverb on chan only. It is not recorded in effectMap, so it reaches
	 * neither the export nor the preview result.
	 */
	public void reverbClicked(View v) {
		if (((CheckBox) v).isChecked()) {
			// set the DSP FX
			fx_reverb = BASS
					.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_REVERB, 0);
		} else {
			BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
		}
	}

	/**
	 * Default-parameter chorus on chan only. It is not recorded in effectMap, so it reaches
	 * neither the export nor the preview result.
	 */
	public void chorusClicked(View v) {
		if (((CheckBox) v).isChecked()) {
			// set the DSP FX
			fx_chorus = BASS.BASS_ChannelSetFX(chan, BASS.BASS_FX_DX8_CHORUS, 0);
		} else {
			BASS.BASS_ChannelRemoveFX(chan, fx_chorus);
		}
	}

	/**
	 * Default-parameter distortion on chan only. It is not recorded in effectMap, so it reaches
	 * neither the export nor the preview result.
	 */
	public void distortionClicked(View v) {
		if (((CheckBox) v).isChecked()) {
			fx_distortion = BASS.BASS_ChannelSetFX(chan,
					BASS.BASS_FX_DX8_DISTORTION, 0);
		} else {
			BASS.BASS_ChannelRemoveFX(chan, fx_distortion);
		}
	}

	/**
	 * When any effect or fade is chosen, playback stops and saving waits for the source WAV. While
	 * the MP3 decode task runs, a progress dialog shows and message 10 later opens the save
	 * dialog. After a failed decode, or with no source WAV, saving is refused. A volume change
	 * alone takes the direct branch once the source WAV is ready.
	 */
	public void saveClicked() {
		// A null exporter also enters this branch, so a missing or pending source WAV is caught
		// even with no effects. The outer else runs only with an exporter already built.
		if ((effectMap != null && effectMap.size() > 0) || fx_fadein != 0
				|| fx_fadeout != 0 || effectWavFileExporter == null) {
			// Stops preview playback before exporting and shows the play icon again.
			BASS.BASS_ChannelStop(chan);
			playButton.setImageResource(R.drawable.manufacture_big_play);

			WavMp3Converter wavMp3Converter = WavMp3Converter.getInstance();
			WavMp3Converter.LameDecodeTask decodeTask = wavMp3Converter.getLameDecodeTask();
			// Only a decode task that is still running means the WAV will arrive later. A finished
			// or absent task falls through to the checks below.
			if (decodeTask != null
					&& AsyncTask.Status.RUNNING == decodeTask.getStatus()) {

				showProgressDialog(this, null,
						getString(R.string.effect_tip_handle_source_file), true);

				// Message 10 reads this flag and opens the save dialog once the conversion
				// succeeds.
				isSaveClick = true;
			} else if (fileConvert_wav_fail || effectWavFileExporter == null) {
				// Covers a failed conversion and a source that was neither MP3 nor WAV; either way
				// there is no WAV to export from.
				Toast.makeText(this, R.string.convert_wav_fail_cant_save,
						Toast.LENGTH_SHORT).show();

			} else {
				showSaveFileDialog();
			}
		} else {
			// No effects or fades and the exporter is ready, so the same save dialog opens without
			// stopping playback.
			showSaveFileDialog();
		}
	}

	/**
	 * Replays the loaded effectMap onto chan and the checkboxes. A known preset goes through
	 * onClick on its row, which checks the box, applies the FX and writes the same object back
	 * under the same key. That write replaces the value of an existing key, so iterating keySet is
	 * not disturbed.
	 */
	private void setLoadParamEffect() {
		Iterator<Integer> iter = effectMap.keySet().iterator();
		while (iter.hasNext()) {
			Integer itemEffect = iter.next();
			// Integer keys unbox for the switch, and keys that match no case are ignored.
			switch (itemEffect) {
			case BASS.BASS_FX_DX8_ECHO:
				BASS.BASS_DX8_ECHO effectEcho = (BASS.BASS_DX8_ECHO) effectMap
						.get(itemEffect);
				if (EffectConfigs.getEcho1KongWu().equals(effectEcho)) {
					// Because this goes through onClick, restoring a preset also writes the action
					// log and Track event of a user click.
					onClick(effect_echo_1washroom);
				} else if (EffectConfigs.getEcho2YuShi().equals(effectEcho)) {
					onClick(effect_echo_2emptyroom);
				} else if (EffectConfigs.getEcho3JuYuan().equals(effectEcho)) {
					onClick(effect_echo_3theatre);
				} else if (EffectConfigs.getEcho4XiaGu().equals(effectEcho)) {
					onClick(effect_echo_4gorge);
				} else {
					// Parameters that match no preset are applied straight to chan with no row
					// checked; the entry stays in the map for the export.
					BASS.BASS_ChannelRemoveFX(chan, fx_echo);
					fx_echo = BASS.BASS_ChannelSetFX(chan,
							BASS.BASS_FX_DX8_ECHO, 0);
					BASS.BASS_FXSetParameters(fx_echo, effectEcho);
				}

				break;
			case BASS.BASS_FX_DX8_FLANGER:
				BASS.BASS_DX8_FLANGER effectFlanger = (BASS.BASS_DX8_FLANGER) effectMap
						.get(itemEffect);
				if (EffectConfigs.getFlanger1Robot().equals(effectFlanger)) {
					onClick(effect_flanger_1robotLay);
				} else if (EffectConfigs.getFlanger2DianYin().equals(
						effectFlanger)) {
					onClick(effect_flanger_2elecLay);
				} else if (EffectConfigs.getFlanger3LaBa().equals(effectFlanger)) {
					onClick(effect_flanger_3hornLay);
				} else if (EffectConfigs.getFlanger4TaiKong().equals(
						effectFlanger)) {
					onClick(effect_flanger_4spaceLay);
				} else {
					BASS.BASS_ChannelRemoveFX(chan, fx_flanger);
					fx_flanger = BASS.BASS_ChannelSetFX(chan,
							BASS.BASS_FX_DX8_FLANGER, 0);
					BASS.BASS_FXSetParameters(fx_flanger, effectFlanger);
				}

				break;
			case BASS.BASS_FX_DX8_REVERB:
				BASS.BASS_DX8_REVERB effectReverb = (BASS.BASS_DX8_REVERB) effectMap
						.get(itemEffect);
				if (EffectConfigs.getReverb1Ktv().equals(effectReverb)) {
					onClick(effect_reverb_1ktv);
				} else if (EffectConfigs.getReverb2LuYinPeng().equals(
						effectReverb)) {
					onClick(effect_reverb_2record);
				} else if (EffectConfigs.getReverb3DianYingYuan().equals(
						effectReverb)) {
					onClick(effect_reverb_3cinema);
				} else if (EffectConfigs.getReverb4YanChangHui().equals(
						effectReverb)) {
					onClick(effect_reverb_4live);
				} else {
					BASS.BASS_ChannelRemoveFX(chan, fx_reverb);
					fx_reverb = BASS.BASS_ChannelSetFX(chan,
							BASS.BASS_FX_DX8_REVERB, 0);
					BASS.BASS_FXSetParameters(fx_reverb, effectReverb);
				}

				break;
			// Tempo and rate attributes have no row in this screen and are only applied to chan.
			case BASS_FX.BASS_ATTRIB_TEMPO:
				BASS.BASS_ChannelSetAttribute(chan,
						BASS_FX.BASS_ATTRIB_TEMPO,
						(Float) effectMap.get(itemEffect));
				break;
			case BASS_FX.BASS_ATTRIB_TEMPO_PITCH:

				// Sets the restored shift on chan, then checks the matching voice row if the value
				// equals one of the four presets exactly.
				Float pitchValue = (Float) effectMap.get(itemEffect);
				BASS.BASS_ChannelSetAttribute(chan,
						BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitchValue);

				if (SOUND_MAN_VALUE == pitchValue) {
					CheckBox cb = (CheckBox) effect_sound_1manLay
							.findViewById(R.id.effect_item_cb);
					cb.setChecked(true);
				} else if (SOUND_GIRL_VALUE == pitchValue) {
					CheckBox cb = (CheckBox) effect_sound_2girlLay
							.findViewById(R.id.effect_item_cb);
					cb.setChecked(true);
				} else if (SOUND_CHILD_VALUE == pitchValue) {
					CheckBox cb = (CheckBox) effect_sound_3babyLay
							.findViewById(R.id.effect_item_cb);
					cb.setChecked(true);
				} else if (SOUND_OLD_VALUE == pitchValue) {
					CheckBox cb = (CheckBox) effect_sound_4oldLay
							.findViewById(R.id.effect_item_cb);
					cb.setChecked(true);
				}

				break;
			case BASS_FX.BASS_ATTRIB_TEMPO_FREQ:
				BASS.BASS_ChannelSetAttribute(chan,
						BASS_FX.BASS_ATTRIB_TEMPO_FREQ,
						(Float) effectMap.get(itemEffect));
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Builds the export on the exporter's own decode channel. showSaveFileDialog runs only after
	 * effectWavFileExporter has been built, so the exporter is non-null here.
	 */
	private void setEffectToDecodeChan() {
		final int effectOutChan = effectWavFileExporter.getExportWavchan();

		showProgressDialog(this, null,
				getString(R.string.effect_tip_add_effect), true);

		// Runs on a new thread; from here the UI is touched only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Iterator<Integer> iter = effectMap.keySet().iterator();
				while (iter.hasNext()) {
					Integer itemEffect = iter.next();
					switch (itemEffect) {
					case BASS.BASS_FX_DX8_ECHO:

						// Local handles shadow the fields of the same name, so chan's live preview
						// effects are not touched.
						int fx_echo = BASS.BASS_ChannelSetFX(effectOutChan,
								BASS.BASS_FX_DX8_ECHO, 0);

						BASS.BASS_DX8_ECHO effectEcho = (BASS.BASS_DX8_ECHO) effectMap
								.get(itemEffect);

						BASS.BASS_FXSetParameters(fx_echo, effectEcho);

						break;
					case BASS.BASS_FX_DX8_FLANGER:
						int fx_flanger = BASS.BASS_ChannelSetFX(effectOutChan,
								BASS.BASS_FX_DX8_FLANGER, 0);
						BASS.BASS_DX8_FLANGER effectFlanger = (BASS.BASS_DX8_FLANGER) effectMap
								.get(itemEffect);
						BASS.BASS_FXSetParameters(fx_flanger, effectFlanger);

						break;
					case BASS.BASS_FX_DX8_REVERB:
						int fx_reverb = BASS.BASS_ChannelSetFX(effectOutChan,
								BASS.BASS_FX_DX8_REVERB, 0);
						BASS.BASS_DX8_REVERB effectReverb = (BASS.BASS_DX8_REVERB) effectMap
								.get(itemEffect);
						BASS.BASS_FXSetParameters(fx_reverb, effectReverb);

						break;
					// Attribute entries are set on the export channel the same way
					// setLoadParamEffect sets them on chan.
					case BASS_FX.BASS_ATTRIB_TEMPO:
						BASS.BASS_ChannelSetAttribute(effectOutChan,
								BASS_FX.BASS_ATTRIB_TEMPO,
								(Float) effectMap.get(itemEffect));
						break;
					case BASS_FX.BASS_ATTRIB_TEMPO_PITCH:
						Float pitchValue = (Float) effectMap.get(itemEffect);
						BASS.BASS_ChannelSetAttribute(effectOutChan,
								BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitchValue);
						break;
					case BASS_FX.BASS_ATTRIB_TEMPO_FREQ:
						BASS.BASS_ChannelSetAttribute(effectOutChan,
								BASS_FX.BASS_ATTRIB_TEMPO_FREQ,
								(Float) effectMap.get(itemEffect));
						break;

					default:
						break;
					}
				}

				// Constant gain when there is no fade-in: a single node holds volume_value over
				// the whole export.
				if (fx_volume != 0 && fx_fadein == 0) {
					BASS_FX.BASS_BFX_ENV_NODE startFullVolume = new BASS_FX.BASS_BFX_ENV_NODE();
					startFullVolume.pos = 0;
					startFullVolume.val = volume_value;

					BASS_FX.BASS_BFX_ENV_NODE[] nodes = { startFullVolume, };
					BASS_FX.BASS_BFX_VOLUME_ENV param = new BASS_FX.BASS_BFX_VOLUME_ENV();
					param.lChannel = BASS_FX.BASS_BFX_CHANALL;
					param.lNodeCount = 1;
					param.pNodes = nodes;
					param.bFollow = false;

					int fx_volume = BASS.BASS_ChannelSetFX(effectOutChan,
							BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
					BASS.BASS_FXSetParameters(fx_volume, param);
				}
				// When a fade-in exists, its envelope ramps to volume_value, so the gain is not
				// applied twice. Volume 0.8 with a 3 s fade gives nodes (0 s, 0) and (3 s, 0.8).
				if (fx_fadein != 0) {
					BASS_FX.BASS_BFX_ENV_NODE startFullVolume = new BASS_FX.BASS_BFX_ENV_NODE();
					startFullVolume.pos = 0;
					startFullVolume.val = 0f;
					BASS_FX.BASS_BFX_ENV_NODE stillAtFullVlume = new BASS_FX.BASS_BFX_ENV_NODE();
					stillAtFullVlume.pos = FADE_IN_TIME;
					stillAtFullVlume.val = volume_value;
					BASS_FX.BASS_BFX_ENV_NODE[] nodes = { startFullVolume,
							stillAtFullVlume, };
					BASS_FX.BASS_BFX_VOLUME_ENV param = new BASS_FX.BASS_BFX_VOLUME_ENV();
					param.lChannel = BASS_FX.BASS_BFX_CHANALL;
					param.lNodeCount = 2;
					param.pNodes = nodes;
					param.bFollow = false;
					int fx_fadein = BASS.BASS_ChannelSetFX(effectOutChan,
							BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
					BASS.BASS_FXSetParameters(fx_fadein, param);
				}

				if (fx_fadeout != 0) {
					// Three nodes hold full gain until FADE_OUT_TIME seconds before the end,
					// then ramp to 0 at the end, using the seek bar's whole seconds. For a 30 s
					// bar and a 5 s fade the nodes are (0, 1), (25, 1), (30, 0). The volume is
					// carried by the volume or fade-in envelope.
					BASS_FX.BASS_BFX_ENV_NODE startFullVolume = new BASS_FX.BASS_BFX_ENV_NODE();
					startFullVolume.pos = 0;
					startFullVolume.val = 1f;
					BASS_FX.BASS_BFX_ENV_NODE stillAtFullVlume = new BASS_FX.BASS_BFX_ENV_NODE();
					stillAtFullVlume.pos = playSeekBar.getMax() - FADE_OUT_TIME;
					stillAtFullVlume.val = 1f;
					BASS_FX.BASS_BFX_ENV_NODE fadedOut = new BASS_FX.BASS_BFX_ENV_NODE();
					fadedOut.pos = playSeekBar.getMax();
					fadedOut.val = 0f;
					BASS_FX.BASS_BFX_ENV_NODE[] nodes = { startFullVolume,
							stillAtFullVlume, fadedOut, };

					BASS_FX.BASS_BFX_VOLUME_ENV param = new BASS_FX.BASS_BFX_VOLUME_ENV();
					param.lChannel = BASS_FX.BASS_BFX_CHANALL;
					param.lNodeCount = 3;
					param.pNodes = nodes;
					param.bFollow = false;

					int fx_fadeout = BASS.BASS_ChannelSetFX(effectOutChan,
							BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
					BASS.BASS_FXSetParameters(fx_fadeout, param);
				}
				// Writes the processed audio to the effect WAV path once every effect and envelope
				// is set on the export channel.
				effectWavFileExporter.exportEffectWavFile(MiguRingUtils
						.getEffectWavFile());
				// Makes the main thread switch the progress text while the MP3 encode runs.
				handler.sendEmptyMessage(handle_code_wavFileSetEffect);
				// The converted source WAV is deleted once the effect WAV exists; onDestroy
				// deletes both temp files again when the screen closes.
				MiguRingUtils.deleteConvettedWavFile();
				wavToMp3();
			}
		}).start();

	}

	/**
	 * Encodes the effect WAV to the MP3 path named after the user's file name. The converter
	 * reports completion through message 11.
	 */
	void wavToMp3() {
		WavMp3Converter wavMp3Converter = WavMp3Converter.getInstance();
		wavMp3Converter.wavToMp3(MiguRingUtils.getEffectWavFile(),
				MiguRingUtils.getEffectMp3File(saveFileName), handler);
	}

	/**
	 * 弹出保存我的文件夹对话框
	 */
	void showSaveFileDialog() {
		// The dialog is built once, with the title from the intent, and shown again on each later
		// save.
		if (fileSaveDialog == null) {
			Activity activity = getParent() == null ? this : getParent();
			fileSaveDialog = new FileSaveDialog(activity, fileTitle);
			fileSaveDialog
					.setSaveclickListener(new FileSaveDialog.OnSaveclickListener() {

						@Override
						public void onSaveClick(int selectPosition,
								String fileName) {
							// Stored for message 11, which passes the name and kind on when
							// registering the saved ringtone.
							saveFileKind = selectPosition;
							saveFileName = fileName;
							File saveFile = new File(
									MiguRingUtils.getEffectMp3File(fileName));
							// 保存的文件
							if (saveFile.exists()) {// 如果文件已存在，不允许保存
								Toast.makeText(getApplicationContext(),
										R.string.effect_file_is_exist,
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The dialog closes only after the name check passes; an existing file
							// keeps it open for another name.
							fileSaveDialog.dismissDialog();

							// Starts the export chain: effect WAV, then message 222, then MP3
							// encode, then message 11.
							setEffectToDecodeChan();

						}
					});
		}
		fileSaveDialog.showDialog();
	}

	private String saveFileName;
	private int saveFileKind;
	/**
	 * Created on the main thread, so its messages from the converter and the export thread are
	 * handled where the UI can be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10: mp3-to-wav conversion finished
			if (msg.what == 10) {

				// A status of 0 means the MP3 was decoded to the converted WAV path; any other
				// value is a failure.
				int status = msg.getData().getInt("status");
				MiguRingUtils.print("转换成wav" + status);
				if (status == 0) {
					dismissProgressDialog();
					// The exporter is built only now, since it needs the finished WAV. Until then
					// saveClicked waits or refuses.
					effectWavFileExporter = new EffectWavFileExporter();
					effectWavFileExporter.initSourceWAVFile(MiguRingUtils
							.getConvetedWavFile());

					// A save that was pressed during the conversion goes on to the save dialog
					// now.
					if (isSaveClick) {
						isSaveClick = false;
						showSaveFileDialog();
					}
				} else {
					// The flag makes later saves show the conversion-failure toast.
					fileConvert_wav_fail = true;
				}
				return;
			// 11: wav-to-mp3 conversion finished
			} else if (msg.what == 11) {

				MiguRingUtils.print("转换成mp3");
				// The MP3 now exists: the progress dialog closes and the file is registered with
				// its length in milliseconds and the kind chosen in the save dialog.
				dismissProgressDialog();

				RingdroidEditActivity.afterSavingRingtone(
						SelectEffectActivity.this, saveFileName,
						MiguRingUtils.getEffectMp3File(saveFileName),
						(int) (musicDuration * 1000), saveFileKind);
				// Closes the screen with RESULT_OK after the file is registered.
				sendToCrbtDiyPath();
				return;
			} else if (msg.what == handle_code_wavFileSetEffect) {
				// Sent by the export thread after the effect WAV is written; it shows a new
				// progress message for the MP3 encode step.
				showProgressDialog(SelectEffectActivity.this, null,
						getString(R.string.effect_tip_handle_effect_file), true);

			}
		}
	};

	/**
	 * Source length in seconds from loadMediaFile; the seek bar maximum is this value truncated,
	 * and message 11 passes it on in milliseconds.
	 */
	double musicDuration;

	/**
	 * Only the volume bar is handled. Progress maps linearly to gain: 80 gives 0.8 and the label
	 * "80%", and 100 gives 1, which removes the volume envelope.
	 */
	public void UpdateFX(SeekBar sb) {
		int v = sb.getProgress();
		switch (sb.getId()) {
		case R.id.effect_select_volume_seek:
			float newVolume = (float) v / 100;
			changeVolume(newVolume);
			seekBar_volume.SetValue(v + "%");
			break;

		default:
			return;
		}
	}

	/**
	 * Records the gain for the export and, for any value other than exactly 1, replaces chan's
	 * volume envelope with a single constant node.
	 */
	void changeVolume(float newVolume) {
		volume_value = newVolume;
		if (volume_value != 1) {
			// Removing first keeps a new envelope from stacking on the previous gain, since the
			// gain would otherwise multiply.
			BASS.BASS_ChannelRemoveFX(chan, fx_volume);

			BASS_FX.BASS_BFX_ENV_NODE startFullVolume = new BASS_FX.BASS_BFX_ENV_NODE();
			startFullVolume.pos = 0;
			startFullVolume.val = volume_value;

			BASS_FX.BASS_BFX_ENV_NODE[] nodes = { startFullVolume, };
			BASS_FX.BASS_BFX_VOLUME_ENV param = new BASS_FX.BASS_BFX_VOLUME_ENV();
			param.lChannel = BASS_FX.BASS_BFX_CHANALL;
			param.lNodeCount = 1;
			param.pNodes = nodes;
			param.bFollow = false;

			fx_volume = BASS.BASS_ChannelSetFX(chan,
					BASS_FX.BASS_FX_BFX_VOLUME_ENV, -1);
			BASS.BASS_FXSetParameters(fx_volume, param);
		} else {
			// Back at 1, the envelope is removed and the handle zeroed, so the export applies no
			// separate volume envelope.
			BASS.BASS_ChannelRemoveFX(chan, fx_volume);
			fx_volume = 0;
		}

	}

	/**
	 * 按钮监听器
	 */
	@Override
	public void onClick(View v) {
		// BasicActivity's handler runs first for every click, then the view id picks the action.
		// setLoadParamEffect also comes through here when it restores presets.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.nav_player_iv:
			playOnClicked();
			Track.onEvent(this, Constants.MGR_DIY_SPEC_PLAY, "", "", "", "",
					"", "", "");
			break;
		case R.id.btnOperateConfirm:
			// Preview mode returns only effectMap. Fade and volume settings are not part of that
			// result, and no file is written.
			if (isOnlyPreview) {
				BASS.BASS_ChannelStop(chan);
				Intent resultIntent = new Intent();
				resultIntent.putExtra(
						"intent_name_effect_selects", effectMap);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			} else {
				// Normal mode goes through the save flow, which may wait for the source WAV.
				saveClicked();
			}
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_save,
					R.string.manufacture_tone);
			Track.onEvent(this, Constants.MGR_DIY_SPEC_FINISH, "", "",
					"", "", "", "", "");
			break;
		case R.id.btnOperateCancel:
			// Cancel leaves without confirmation, unlike back, and ends with RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED);
			finish();
			Track.onEvent(this, Constants.MGR_DIY_SPEC_CANCEL, "", "",
					"", "", "", "", "");
			break;

		// Both fade-in lengths share FadeinClicked, which reads the id to pick 3 s or 5 s.
		case R.id.effect_select_fadein3s_iv:
		case R.id.effect_select_fadein5s_iv:
			FadeinClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_fadein,
					R.string.manufacture_tone);
			break;

		// Both fade-out lengths share FadeoutClicked, which reads the id to pick 3 s or 5 s.
		case R.id.effect_select_fadeout3s_iv:
		case R.id.effect_select_fadeout5s_iv:
			FadeoutClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_fadeout,
					R.string.manufacture_tone);
			break;

		// Each row case below applies its preset through the matching handler, then writes an
		// action log with its label and a Track event.
		case R.id.effect_reverb_1ktv:
			reverb1_ktvClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_reverb,
					"ktv");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_KTV, "", "", "",
					"", "", "", "");
			break;
		case R.id.effect_reverb_2record:
			reverb2_luyinClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_reverb,
					"录音棚");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_RECOROOM, "",
					"", "", "", "", "", "");
			break;
		case R.id.effect_reverb_3cinema:
			reverb3_dianyingyuanClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_reverb,
					"电影院");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_CINEMA, "", "",
					"", "", "", "", "");
			break;
		case R.id.effect_reverb_4live:
			reverb4_yanchanghuiClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_reverb,
					"演唱会");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_CONCERT, "", "",
					"", "", "", "", "");
			break;

		case R.id.effect_sound_1man:
			soundManClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_sound,
					"男");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_BOY, "", "", "",
					"", "", "", "");
			break;
		case R.id.effect_sound_2girl:
			soundGirlClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_sound,
					"女");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_GIRL, "", "", "",
					"", "", "", "");
			break;
		case R.id.effect_sound_3baby:
			soundChildClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_sound,
					"幼");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_BABY, "", "", "",
					"", "", "", "");
			break;
		case R.id.effect_sound_4old:
			soundOldClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_sound,
					"老");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_OLDMAN, "", "",
					"", "", "", "", "");
			break;

		case R.id.effect_flanger_1robot:
			flanger1_robotClicked(v);
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_effect_flanger, "机器人");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_ROBOT, "", "",
					"", "", "", "", "");
			break;
		case R.id.effect_flanger_2elec:
			flanger2_dianyinClicked(v);
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_effect_flanger, "电音");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_ELECT, "", "",
					"", "", "", "", "");
			break;
		case R.id.effect_flanger_3horn:
			flanger3_labaClicked(v);
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_effect_flanger, "喇叭");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_SPEAKER, "", "",
					"", "", "", "", "");
			break;
		case R.id.effect_flanger_4space:
			flanger4_taikongClicked(v);
			MiguRingUtils.writeActionLog(this,
					R.string.mobstat_effect_flanger, "太空");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_SKY, "", "", "",
					"", "", "", "");
			break;

		case R.id.effect_echo_1washroom:
			echo1_KongWuClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_echo,
					"空屋");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_EMPTYHOUSE, "",
					"", "", "", "", "", "");
			break;
		case R.id.effect_echo_2emptyroom:
			echo2_YushiClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_echo,
					"浴室");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_BATHROOM, "", "",
					"", "", "", "", "");
			break;
		case R.id.effect_echo_3theatre:
			echo3_juChuangClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_echo,
					"剧院");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_PLAYHOUSE, "",
					"", "", "", "", "", "");
			break;
		case R.id.effect_echo_4gorge:
			echo4_xiaGuClicked(v);
			MiguRingUtils.writeActionLog(this, R.string.mobstat_effect_echo,
					"峡谷");
			Track.onEvent(this, Constants.MGR_DIY_SPEC_CANYOU, "", "",
					"", "", "", "", "");
			break;

		default:
			break;
		}
	}

	/**
	 * Polls every 500 ms while playing. It moves the time label and bar and re-arms fade envelopes
	 * at their trigger seconds. Progress is in whole seconds, so one second can be seen on two
	 * ticks in a row.
	 */
	Runnable updatePlayPositon = new Runnable() {

		public void run() {

			// Reads the current byte position and converts it to seconds for the label and the
			// bar.
			double currentSecond = BASS.BASS_ChannelBytes2Seconds(chan,
					BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE));

			currentTimeTv.setText(MiguRingUtils
					.getDurationString((int) (currentSecond * 1000)));

			// Leaves the bar alone during a drag; onStopTrackingTouch seeks to wherever the user
			// drops it.
			if (!isPlaySeekBarTouching) {
				playSeekBar.setProgress((int) currentSecond);
			}
			// At the bar's end the icon returns to play and the fade-out envelope is removed, so a
			// replay from the start is not muted.
			if (playSeekBar.getProgress() == playSeekBar.getMax()) {
				playButton.setImageResource(R.drawable.manufacture_big_play);
				BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
			} else if (playSeekBar.getProgress() == 0) {
				// The fade-in envelope runs from the moment it is applied, so it is applied again
				// each time playback passes second 0, unless a click has just applied it.
				if (fx_fadein != 0 && !isFadeIn_click) {
					addFadeIn();
				}
				isFadeIn_click = false;
			} else if (playSeekBar.getProgress() == (playSeekBar.getMax() - FADE_OUT_TIME)) {
				if (fx_fadeout != 0 && !isFadeOut_click) {
					addFadeOut();
				}
				isFadeOut_click = false;
			}

			// Reschedules itself; pausing and onDestroy remove the callback to end the loop.
			handler.postDelayed(updatePlayPositon, 500); // set counter to run
															// again
															// 500msec. later

		}
	};

	@Override
	public void onDestroy() {
		// Playback is paused and the poller removed before the stream is freed, so no tick reads a
		// freed handle.
		BASS.BASS_ChannelPause(chan); // pause playback
		handler.removeCallbacks(updatePlayPositon);
		BASS.BASS_StreamFree(chan);
		// BASS is freed only when this activity initialized it.
		if (!isHasInitBass) {
			BASS.BASS_Free();
		}

		// Temp WAVs exist only when saving was possible; they are deleted on a background thread
		// so file I/O stays off the UI thread.
		if (!isOnlyPreview) {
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
		// Pauses and resets the icon only when chan is still playing; other states are left alone.
		if (1 == BASS.BASS_ChannelIsActive(chan)) {
			playButton.setClickable(true);
			BASS.BASS_ChannelPause(chan);
			playButton.setImageResource(R.drawable.manufacture_big_play);
			handler.removeCallbacks(updatePlayPositon);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Any seek bar other than the playback bar is the volume bar, which updates at every step.
		// The playback bar seeks only on release.
		if (seekBar != playSeekBar) {
			UpdateFX(seekBar);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Marks the drag so the poller stops overwriting the thumb.
		if (seekBar == playSeekBar) {
			isPlaySeekBarTouching = true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == playSeekBar) {
			isPlaySeekBarTouching = false;
			// Seeks chan to the dropped whole second.
			BASS.BASS_ChannelSetPosition(chan,
					BASS.BASS_ChannelSeconds2Bytes(chan, seekBar.getProgress()),
					BASS.BASS_POS_BYTE);
			// A drag within FADE_OUT_TIME seconds of a fade-out click would land inside a running
			// envelope, so the envelope is removed. For example, with a 5 s fade, a drag 3 s after
			// the click gives 3 < 5. fx_fadeout keeps its value, so the poller re-adds it at the
			// fade point.
			long clickMillTime = System.currentTimeMillis() - clickFadeOutTime;
			if (clickMillTime / 1000 < FADE_OUT_TIME) {
				if (fx_fadeout != 0) {
					BASS.BASS_ChannelRemoveFX(chan, fx_fadeout);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The confirmation dialog is built once; button 0 gives up the changes, and either button
		// dismisses it.
		if (giveupConfirmDilog == null) {
			Activity activity = getParent() == null ? this : getParent();
			giveupConfirmDilog = new MiguDialog(activity, 2);
			giveupConfirmDilog.setTitle(R.string.tip_title);

			giveupConfirmDilog.setButtonTextArray(new String[] {
					getString(R.string.giveup), getString(R.string.cancel) });
			giveupConfirmDilog.setCanceledOnTouchOutside(true);
			giveupConfirmDilog
					.setTextContent(R.string.tip_is_giveup_modify_effect);
			giveupConfirmDilog
					.setButtonOnClickListener(new MiguDialog.ButtonOnClickListener() {
						@Override
						public void onButtonClick(MiguDialog miguDialog,
								View clickView, int position) {
							if (position == 0) {
								// Calls the superclass directly so leaving does not bring this
								// dialog back.
								SelectEffectActivity.super.onBackPressed();
								Track.onEvent(SelectEffectActivity.this,
										Constants.MGR_DIY_SPEC_BACK, "", "",
										"", "", "", "", "");
							}
							miguDialog.dismissDialog();

						}
					});
		}
		// Asks only when effects or fades are set; a volume change alone leaves without asking.
		if ((effectMap != null && effectMap.size() > 0) || fx_fadein != 0
				|| fx_fadeout != 0) {
			giveupConfirmDilog.showDialog();
		} else {
			super.onBackPressed();
		}
	}

}
