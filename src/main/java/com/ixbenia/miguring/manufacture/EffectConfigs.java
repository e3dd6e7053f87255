/*
 * Builds preset parameter objects for the BASS DirectX 8 echo, flanger and reverb effects. There
 * is one static factory per preset, plus an empty preset for each effect type. Every call creates
 * and fills a new object, so a caller can change what it gets back without affecting later calls
 * or other presets. The class keeps no state, and the factories can be called in any order.
 */
package com.ixbenia.miguring.manufacture;

import com.un4seen.bass.BASS.BASS_DX8_ECHO;
import com.un4seen.bass.BASS.BASS_DX8_FLANGER;
import com.un4seen.bass.BASS.BASS_DX8_REVERB;

public class EffectConfigs {

	// 回声空配置
	public static BASS_DX8_ECHO getEchoEmpty() {
		BASS_DX8_ECHO echoEmptyParams = new BASS_DX8_ECHO();
		// A wet/dry mix of 0 keeps only the dry signal, so this preset mutes the echo. Feedback is
		// zeroed, but both delays stay at 1 rather than 0.
		echoEmptyParams.fWetDryMix = 0f;
		echoEmptyParams.fFeedback = 0f;
		echoEmptyParams.fLeftDelay = 1f;
		echoEmptyParams.fRightDelay = 1f;
		return echoEmptyParams;
	}

	// 回声效果1
	public static BASS_DX8_ECHO getEcho1KongWu() {
		BASS_DX8_ECHO echo1Params = new BASS_DX8_ECHO();
		echo1Params.fWetDryMix = 15f;
		echo1Params.fFeedback = 24f;
		// Left and right delays are equal in every echo preset, so both channels repeat at the
		// same time, here 333 ms apart.
		echo1Params.fLeftDelay = 333f;
		echo1Params.fRightDelay = 333f;
		return echo1Params;
	}

	// 回声效果2
	public static BASS_DX8_ECHO getEcho2YuShi() {
		BASS_DX8_ECHO echo2Params = new BASS_DX8_ECHO();
		echo2Params.fWetDryMix = 26f;
		echo2Params.fFeedback = 43f;
		echo2Params.fLeftDelay = 77f;
		echo2Params.fRightDelay = 77f;
		return echo2Params;
	}

	// 回声效果3
	public static BASS_DX8_ECHO getEcho3JuYuan() {
		BASS_DX8_ECHO echo3Params = new BASS_DX8_ECHO();
		echo3Params.fWetDryMix = 76f;
		echo3Params.fFeedback = 29f;
		echo3Params.fLeftDelay = 338f;
		echo3Params.fRightDelay = 338f;
		return echo3Params;
	}

	// 效果4:峡谷
	public static BASS_DX8_ECHO getEcho4XiaGu() {
		BASS_DX8_ECHO echo4Params = new BASS_DX8_ECHO();
		echo4Params.fWetDryMix = 11f;
		echo4Params.fFeedback = 25f;
		// At 1000 ms this is the longest delay among the echo presets, and its wet mix of 11 is
		// the lowest of them.
		echo4Params.fLeftDelay = 1000f;
		echo4Params.fRightDelay = 1000f;
		return echo4Params;
	}

	// 镶边空配置
	public static BASS_DX8_FLANGER getFlangerEmpty() {
		BASS_DX8_FLANGER flangerEmptyParams = new BASS_DX8_FLANGER();
		flangerEmptyParams.fWetDryMix = 0f;
		flangerEmptyParams.fDepth = 0f;
		// As with the empty echo, the zero wet/dry mix is what silences the flanger. Depth,
		// frequency and delay are zeroed, while feedback is set to -99 rather than 0.
		flangerEmptyParams.fFeedback = -99f;
		flangerEmptyParams.fFrequency = 0f;
		flangerEmptyParams.fDelay = 0f;
		return flangerEmptyParams;
	}

	// 效果1:机器人
	public static BASS_DX8_FLANGER getFlanger1Robot() {
		BASS_DX8_FLANGER flanger1Params = new BASS_DX8_FLANGER();
		flanger1Params.fWetDryMix = 20f;
		flanger1Params.fDepth = 50f;
		// Feedback of 99 is the largest value any flanger preset here uses.
		flanger1Params.fFeedback = 99f;
		flanger1Params.fFrequency = 5f;
		flanger1Params.fDelay = 4f;
		return flanger1Params;
	}

	// 效果2:电音
	public static BASS_DX8_FLANGER getFlanger2DianYin() {
		BASS_DX8_FLANGER flanger2Params = new BASS_DX8_FLANGER();
		flanger2Params.fWetDryMix = 85f;
		flanger2Params.fDepth = 20f;
		flanger2Params.fFeedback = 70f;
		flanger2Params.fFrequency = 2.05f;
		flanger2Params.fDelay = 4f;
		return flanger2Params;
	}

	// 效果3:喇叭
	public static BASS_DX8_FLANGER getFlanger3LaBa() {
		BASS_DX8_FLANGER flanger3Params = new BASS_DX8_FLANGER();
		flanger3Params.fWetDryMix = 40f;
		flanger3Params.fDepth = 16f;
		// Feedback may be negative. This preset and the next use -70 and -86, while the robot and
		// DianYin presets use positive values.
		flanger3Params.fFeedback = -70f;
		flanger3Params.fFrequency = 1.22f;
		flanger3Params.fDelay = 0f;
		return flanger3Params;
	}

	// 效果4:太空
	public static BASS_DX8_FLANGER getFlanger4TaiKong() {
		BASS_DX8_FLANGER flanger3Params = new BASS_DX8_FLANGER();
		// A wet/dry mix of 100 outputs only the processed signal, and this is the only flanger
		// preset that does so.
		flanger3Params.fWetDryMix = 100f;
		flanger3Params.fDepth = 30f;
		flanger3Params.fFeedback = -86f;
		flanger3Params.fFrequency = 2f;
		flanger3Params.fDelay = 3.5f;
		return flanger3Params;
	}

	// 混响空配置
	public static BASS_DX8_REVERB gertReverbEmpty() {
		BASS_DX8_REVERB revrvEmptyParams = new BASS_DX8_REVERB();
		revrvEmptyParams.fInGain = 0f;
		// Reverb mix is in decibels, so -96 makes the reverb the quietest of the set. Reverb time
		// and high-frequency ratio sit at 0.001 instead of 0.
		revrvEmptyParams.fReverbMix = -96f;
		revrvEmptyParams.fReverbTime = 0.001f;
		revrvEmptyParams.fHighFreqRTRatio = 0.001f;
		return revrvEmptyParams;
	}

	// 效果1:KTV
	public static BASS_DX8_REVERB getReverb1Ktv() {
		BASS_DX8_REVERB reverb1Params = new BASS_DX8_REVERB();
		reverb1Params.fInGain = 0f;
		reverb1Params.fReverbMix = 0f;
		// Reverb presets 1 to 3 share gain 0, mix 0 and ratio 0.001, and differ only in reverb
		// time: 1000, 0.001 and 375.
		reverb1Params.fReverbTime = 1000f;
		reverb1Params.fHighFreqRTRatio = 0.001f;
		return reverb1Params;
	}

	// 效果2:录音棚
	public static BASS_DX8_REVERB getReverb2LuYinPeng() {
		BASS_DX8_REVERB reverb2Params = new BASS_DX8_REVERB();
		reverb2Params.fInGain = 0.0f;
		reverb2Params.fReverbMix = 0.0f;
		reverb2Params.fReverbTime = 0.001f;
		reverb2Params.fHighFreqRTRatio = 0.001f;
		return reverb2Params;
	}

	// 效果3:电影院
	public static BASS_DX8_REVERB getReverb3DianYingYuan() {
		BASS_DX8_REVERB reverb3Params = new BASS_DX8_REVERB();
		reverb3Params.fInGain = 0.0f;
		reverb3Params.fReverbMix = 0.0f;
		reverb3Params.fReverbTime = 375.0f;
		reverb3Params.fHighFreqRTRatio = 0.001f;
		return reverb3Params;
	}

	// 效果4:演唱会
	public static BASS_DX8_REVERB getReverb4YanChangHui() {
		BASS_DX8_REVERB reverb4Params = new BASS_DX8_REVERB();
		reverb4Params.fInGain = 0f;
		reverb4Params.fReverbMix = -5f;
		reverb4Params.fReverbTime = 1300;
		// Preset 4 has the longest reverb time (1300) and the only high-frequency ratio near 1. It
		// is also the only preset among 1 to 4 with a mix below 0 dB, at -5.
		reverb4Params.fHighFreqRTRatio = 0.999f;
		return reverb4Params;
	}

}
