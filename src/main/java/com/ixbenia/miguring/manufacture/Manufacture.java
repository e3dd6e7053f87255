/*
 * Thin static wrappers over BASS and BASS_FX, each passing its arguments through and returning the
 * library's result unchanged. This lets classes here, such as EffectWavFileExporter, create, free
 * and apply effects to channels through one place.
 */
package com.ixbenia.miguring.manufacture;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

public class Manufacture {

    public static int streamCreateFile(String file, long offset, long length, int flags) {
        return BASS.BASS_StreamCreateFile(file, offset, length, flags);
    }
    
    public static boolean streamFree(int handle) {
        return BASS.BASS_StreamFree(handle);
    }
    
    public static int musicLoad(String file, long offset, int length, int flags, int freq) {
        return BASS.BASS_MusicLoad(file, offset, length, flags, freq);
    }
    
    public static boolean musicFree(int handle) {
        return BASS.BASS_MusicFree(handle);
    }
    
    public static boolean FX_BPM_Free(int handle) {
        return BASS_FX.BASS_FX_BPM_Free(handle);
    }
    
    public static boolean channelPlay(int handle, boolean restart) {
        return BASS.BASS_ChannelPlay(handle, restart);
    }
    
    public static int setFX(int channel, int type) {
        // Priority is always 0. The returned effect handle, or 0 on failure, is what setParameters
        // and getParameters expect.
        return BASS.BASS_ChannelSetFX(channel, type, 0);
    }

    public static int getErrorCode() {
        return BASS.BASS_ErrorGetCode();
    }
 
    public static boolean removeDSP(int chan, int dspHandle) {
        return BASS.BASS_ChannelRemoveDSP(chan, dspHandle);
    }

    /**
     * parameters must be the DX8 structure that matches the effect's type, such as the ones
     * EffectConfigs builds.
     */
    public static boolean setParameters(int handle, Object parameters) {
        return BASS.BASS_FXSetParameters(handle, parameters);
    }

    public static boolean getParameters(int handle, Object parameters) {
        return BASS.BASS_FXGetParameters(handle, parameters);
    }

}
