// Stand-in for the BASS_FX add-on (native, not served by any registry): a tempo channel over a BASS stand-in channel; tempo, pitch and envelopes are recorded, not applied.
package com.un4seen.bass;

public class BASS_FX {

	public static final int BASS_FX_FREESOURCE = 0x10000;
	public static final int BASS_ATTRIB_TEMPO = 0x10000;
	public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
	public static final int BASS_ATTRIB_TEMPO_FREQ = 0x10002;
	public static final int BASS_FX_BFX_VOLUME_ENV = 0x10012;
	public static final int BASS_BFX_CHANALL = -1;

	public static class BASS_BFX_ENV_NODE {
		public double pos;
		public float val;
	}

	public static class BASS_BFX_VOLUME_ENV {
		public int lChannel;
		public int lNodeCount;
		public BASS_BFX_ENV_NODE[] pNodes;
		public boolean bFollow;
	}

	/** 源通道须为解码通道 */
	public static synchronized int BASS_FX_TempoCreate(int chan, int flags) {
		BASS.Channel source = BASS.getChannel(chan);
		if (source == null) {
			return 0;
		}
		if (!source.decode) {
			BASS.setError(38); // BASS_ERROR_DECODE
			return 0;
		}
		// Reading this channel never moves the source's position, unlike BASS_FX, which decodes
		// through the source channel.
		BASS.Channel tempo = new BASS.Channel();
		tempo.data = source.data;
		tempo.freq = source.freq;
		tempo.chans = source.chans;
		tempo.bits = source.bits;
		tempo.pos = source.pos;
		tempo.decode = (flags & BASS.BASS_STREAM_DECODE) != 0;
		tempo.source = (flags & BASS_FX_FREESOURCE) != 0 ? chan : 0;
		tempo.attributes.put(BASS_ATTRIB_TEMPO_FREQ, (float) source.freq);
		return BASS.add(tempo);
	}

	public static boolean BASS_FX_BPM_Free(int handle) {
		return true;
	}
}
