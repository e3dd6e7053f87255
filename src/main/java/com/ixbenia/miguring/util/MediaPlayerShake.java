/*
 * Creating an instance registers the given shake listener with the default accelerometer at
 * SENSOR_DELAY_GAME. The object keeps no reference, so unregistering goes through the
 * SensorManager and listener directly.
 */
package com.ixbenia.miguring.util;

import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

/**
 * 摇一摇：把ShakeListenerUtils注册到加速度传感器，页面在onPause中注销它
 */
public class MediaPlayerShake {

	public MediaPlayerShake(AssetManager assetManager, MediaPlayer mediaPlayer, SensorManager sensorManager,
			ShakeListenerUtils shakeListener) {
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}
}
