/*
 * One point of a recording waveform, holding an int amplitude and an int color, exposed through
 * getters only.
 */
package com.ixbenia.miguring.model;

/**
 * 录音波形的一个点：振幅和颜色。
 */
public class RecordPaintModel {
    // 振幅
    private int amplitude;
    // 颜色
    private int color;

    public int getAmplitude() {
        return amplitude;
    }

    public int getColor() {
        return color;
    }

}
