// Stand-in for the BASS audio library (native, not served by any registry): opens PCM WAV files as channels, keeps their position, effects and attributes, and hands back the PCM data as it is (no effect is applied, no sound is played).
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class BASS {

	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_CONFIG_FLOATDSP = 9;
	public static final int BASS_STREAM_PRESCAN = 0x20000;
	public static final int BASS_STREAM_DECODE = 0x200000;
	public static final int BASS_MUSIC_RAMP = 0x200;
	public static final int BASS_MUSIC_PRESCAN = BASS_STREAM_PRESCAN;
	public static final int BASS_MUSIC_DECODE = BASS_STREAM_DECODE;

	public static final int BASS_FX_DX8_CHORUS = 0;
	public static final int BASS_FX_DX8_DISTORTION = 2;
	public static final int BASS_FX_DX8_ECHO = 3;
	public static final int BASS_FX_DX8_FLANGER = 4;
	public static final int BASS_FX_DX8_REVERB = 8;

	// error codes (BASS_ErrorGetCode)
	private static final int OK = 0;
	private static final int ERROR_FILEOPEN = 2;
	private static final int ERROR_HANDLE = 5;
	private static final int ERROR_POSITION = 7;
	private static final int ERROR_NOPLAY = 24;
	private static final int ERROR_DECODE = 38;
	private static final int ERROR_FILEFORM = 41;
	private static final int ERROR_ENDED = 45;

	private static final int ACTIVE_STOPPED = 0;
	private static final int ACTIVE_PLAYING = 1;
	private static final int ACTIVE_PAUSED = 3;

	public static class BASS_DX8_ECHO {
		public float fWetDryMix;
		public float fFeedback;
		public float fLeftDelay;
		public float fRightDelay;
	}

	public static class BASS_DX8_FLANGER {
		public float fWetDryMix;
		public float fDepth;
		public float fFeedback;
		public float fFrequency;
		public float fDelay;
	}

	public static class BASS_DX8_REVERB {
		public float fInGain;
		public float fReverbMix;
		public float fReverbTime;
		public float fHighFreqRTRatio;
	}

	/** 一个通道：PCM 数据和播放状态 */
	static class Channel {
		byte[] data;
		int freq;
		int chans;
		int bits;
		boolean decode;
		int source; // BASS_FX_FREESOURCE 时随本通道释放的源通道
		long pos;
		int state = ACTIVE_STOPPED;
		long playStartTime;
		long playStartPos;
		Map<Integer, Object> fx = new HashMap<Integer, Object>();
		Map<Integer, Float> attributes = new HashMap<Integer, Float>();

		int blockAlign() {
			return Math.max(1, chans * ((bits + 7) / 8));
		}

		long bytesPerSecond() {
			return (long) freq * blockAlign();
		}

		/** 播放中的位置随时间前进，到结尾时停止 */
		void update() {
			if (state == ACTIVE_PLAYING) {
				long played = (System.currentTimeMillis() - playStartTime) * bytesPerSecond() / 1000;
				pos = Math.min(data.length, playStartPos + played - (played % blockAlign()));
				if (pos >= data.length) {
					state = ACTIVE_STOPPED;
				}
			}
		}
	}

	private static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static int nextHandle = 1;
	private static int error = OK;

	private static synchronized Channel channel(int handle) {
		Channel c = channels.get(handle);
		error = c == null ? ERROR_HANDLE : OK;
		return c;
	}

	static synchronized int add(Channel c) {
		int handle = nextHandle++;
		channels.put(handle, c);
		return handle;
	}

	static synchronized Channel getChannel(int handle) {
		return channel(handle);
	}

	static synchronized void setError(int code) {
		error = code;
	}

	public static synchronized int BASS_ErrorGetCode() {
		return error;
	}

	public static synchronized boolean BASS_SetConfig(int option, int value) {
		error = OK;
		return true;
	}

	public static synchronized boolean BASS_Init(int device, int freq, int flags) {
		error = OK;
		return true;
	}

	public static synchronized boolean BASS_Free() {
		channels.clear();
		error = OK;
		return true;
	}

	/**
	 * Only RIFF/WAVE files in PCM format open here, and offset and length are ignored, unlike
	 * BASS, which also reads MP3, OGG and other WAV formats and honours offset and length.
	 */
	public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
		Channel c = new Channel();
		int code = readWav(file, c);
		if (code != OK) {
			setError(code);
			return 0;
		}
		c.decode = (flags & BASS_STREAM_DECODE) != 0;
		setError(OK);
		return add(c);
	}

	public static synchronized int BASS_MusicLoad(String file, long offset, int length, int flags, int freq) {
		// MOD music is not read here.
		error = new File(file).isFile() ? ERROR_FILEFORM : ERROR_FILEOPEN;
		return 0;
	}

	public static synchronized boolean BASS_StreamFree(int handle) {
		Channel c = channels.remove(handle);
		if (c == null) {
			error = ERROR_HANDLE;
			return false;
		}
		if (c.source != 0) {
			channels.remove(c.source);
		}
		error = OK;
		return true;
	}

	public static synchronized boolean BASS_MusicFree(int handle) {
		error = ERROR_HANDLE;
		return false;
	}

	/**
	 * No sound reaches any device, and the position only follows the clock in update, unlike BASS,
	 * which plays the stream through the output.
	 */
	public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
		Channel c = channel(handle);
		if (c == null) {
			return false;
		}
		if (c.decode) {
			error = ERROR_DECODE;
			return false;
		}
		c.update();
		if (restart) {
			c.pos = 0;
		}
		c.state = ACTIVE_PLAYING;
		c.playStartTime = System.currentTimeMillis();
		c.playStartPos = c.pos;
		return true;
	}

	public static synchronized boolean BASS_ChannelPause(int handle) {
		Channel c = channel(handle);
		if (c == null) {
			return false;
		}
		c.update();
		if (c.state != ACTIVE_PLAYING) {
			error = ERROR_NOPLAY;
			return false;
		}
		c.state = ACTIVE_PAUSED;
		return true;
	}

	public static synchronized boolean BASS_ChannelStop(int handle) {
		Channel c = channel(handle);
		if (c == null) {
			return false;
		}
		c.update();
		c.state = ACTIVE_STOPPED;
		return true;
	}

	public static synchronized int BASS_ChannelIsActive(int handle) {
		Channel c = channel(handle);
		if (c == null) {
			return ACTIVE_STOPPED;
		}
		if (c.decode) {
			return c.pos < c.data.length ? ACTIVE_PLAYING : ACTIVE_STOPPED;
		}
		c.update();
		return c.state;
	}

	/**
	 * mode is ignored and the length is always in bytes, unlike BASS, which also answers in other
	 * modes such as music orders.
	 */
	public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
		Channel c = channel(handle);
		return c == null ? -1 : c.data.length;
	}

	public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
		Channel c = channel(handle);
		if (c == null) {
			return -1;
		}
		c.update();
		return c.pos;
	}

	public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
		Channel c = channel(handle);
		if (c == null) {
			return false;
		}
		if (pos < 0 || pos > c.data.length) {
			error = ERROR_POSITION;
			return false;
		}
		c.update();
		c.pos = pos - (pos % c.blockAlign());
		c.playStartTime = System.currentTimeMillis();
		c.playStartPos = c.pos;
		return true;
	}

	public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
		Channel c = channel(handle);
		if (c == null || pos < 0) {
			return -1;
		}
		return (double) pos / c.bytesPerSecond();
	}

	public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
		Channel c = channel(handle);
		if (c == null) {
			return -1;
		}
		long bytes = (long) (pos * c.bytesPerSecond());
		return bytes - (bytes % c.blockAlign());
	}

	/** 解码通道：把下一段 PCM 数据原样写入 buffer（不移动 buffer 的位置），返回字节数 */
	public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
		Channel c = channel(handle);
		if (c == null) {
			return -1;
		}
		// A non-decoding channel gives an error here, unlike BASS, which returns its most recent
		// sample data.
		if (!c.decode) {
			error = ERROR_DECODE;
			return -1;
		}
		// length is taken as a plain byte count, and no effect or attribute touches the bytes,
		// unlike BASS, where flags in length ask for FFT or float data.
		int n = (int) Math.min(Math.min(length, buffer.capacity()), c.data.length - c.pos);
		if (n <= 0) {
			error = ERROR_ENDED;
			return -1;
		}
		ByteBuffer out = buffer.duplicate();
		out.position(0);
		out.put(c.data, (int) c.pos, n);
		c.pos += n;
		return n;
	}

	/**
	 * The value is only stored and changes neither the data nor the timing, unlike BASS, where
	 * attributes such as volume and frequency take effect.
	 */
	public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		Channel c = channel(handle);
		if (c == null) {
			return false;
		}
		c.attributes.put(attrib, value);
		return true;
	}

	private static final Map<Integer, Integer> fxOwner = new HashMap<Integer, Integer>();

	public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
		Channel c = channel(handle);
		if (c == null) {
			return 0;
		}
		int fx = nextHandle++;
		c.fx.put(fx, null);
		fxOwner.put(fx, handle);
		return fx;
	}

	public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
		Channel c = channel(handle);
		if (c == null || !c.fx.containsKey(fx)) {
			error = ERROR_HANDLE;
			return false;
		}
		c.fx.remove(fx);
		fxOwner.remove(fx);
		return true;
	}

	public static synchronized boolean BASS_ChannelRemoveDSP(int handle, int dsp) {
		return BASS_ChannelRemoveFX(handle, dsp);
	}

	public static synchronized boolean BASS_FXSetParameters(int fx, Object params) {
		Integer owner = fxOwner.get(fx);
		Channel c = owner == null ? null : channels.get(owner);
		if (c == null) {
			error = ERROR_HANDLE;
			return false;
		}
		c.fx.put(fx, copy(params, newInstance(params)));
		error = OK;
		return true;
	}

	/** 把该效果当前的参数复制到 params */
	public static synchronized boolean BASS_FXGetParameters(int fx, Object params) {
		Integer owner = fxOwner.get(fx);
		Channel c = owner == null ? null : channels.get(owner);
		if (c == null) {
			error = ERROR_HANDLE;
			return false;
		}
		Object current = c.fx.get(fx);
		if (current != null && current.getClass() == params.getClass()) {
			copy(current, params);
		}
		error = OK;
		return true;
	}

	private static Object newInstance(Object params) {
		try {
			return params.getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return params;
		}
	}

	private static Object copy(Object from, Object to) {
		if (from == to) {
			return to;
		}
		for (Field f : from.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				try {
					f.set(to, f.get(from));
				} catch (IllegalAccessException e) {
				}
			}
		}
		return to;
	}

	/** 读取 PCM WAV 文件（RIFF/WAVE，格式 1）；返回错误码 */
	private static int readWav(String path, Channel c) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
		} catch (IOException e) {
			return ERROR_FILEOPEN;
		}
		try {
			byte[] id = new byte[4];
			file.readFully(id);
			String riff = new String(id, "US-ASCII");
			file.skipBytes(4);
			file.readFully(id);
			if (!"RIFF".equals(riff) || !"WAVE".equals(new String(id, "US-ASCII"))) {
				return ERROR_FILEFORM;
			}
			boolean pcm = false;
			while (file.getFilePointer() + 8 <= file.length()) {
				file.readFully(id);
				long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
				String chunk = new String(id, "US-ASCII");
				if ("fmt ".equals(chunk)) {
					pcm = Short.reverseBytes(file.readShort()) == 1;
					c.chans = Short.reverseBytes(file.readShort());
					c.freq = Integer.reverseBytes(file.readInt());
					file.skipBytes(6);
					c.bits = Short.reverseBytes(file.readShort());
					file.seek(file.getFilePointer() + size - 16 + (size & 1));
				} else if ("data".equals(chunk)) {
					if (!pcm || c.chans <= 0 || c.freq <= 0) {
						return ERROR_FILEFORM;
					}
					size = Math.min(size, file.length() - file.getFilePointer());
					c.data = new byte[(int) size];
					file.readFully(c.data);
					return OK;
				} else {
					file.seek(file.getFilePointer() + size + (size & 1));
				}
			}
			return ERROR_FILEFORM;
		} catch (IOException e) {
			return ERROR_FILEFORM;
		} finally {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}
}
