/*
 * Detects a shake from accelerometer events, then vibrates for one second and plays an animation.
 * Each event more than 50 ms after the last checked one is compared with the previous reading to
 * estimate a speed. A static flag blocks new shakes until a background thread resets it 4 seconds
 * later. Events are ignored while no user is stored in UserProfile.
 */
package com.ixbenia.miguring.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.widget.Animotion;

/**
 * 名称：ShakeListenerUtils
 * 描述：检测摇一摇事件
 */
public class ShakeListenerUtils implements SensorEventListener {
    /**
     * The previous reading starts at zero, so the first checked event measures against the origin.
     */
    private float lastX;

    private float lastY;

    private float lastZ;

    /**
     * Compared with the scaled speed computed in onSensorChanged, not with a physical unit.
     */
    private static final int SPEED_SHRESHOLD = 3800; // 这个值越大需要越大的力气来摇晃手机

    private static final int UPTATE_INTERVAL_TIME = 50; // 两次检测的时间间隔

    private long lastUpdateTime; // 上次检测的时间

    private Activity context; // 上下文对象

    /**
     * Static, so every instance writes the same field on each handled event.
     */
    public static String Phonenumber; // 手机号码

    /**
     * Static cooldown flag shared by all instances; false while the 4 second wait runs.
     */
    public static boolean time = true; // 时间控制变量

    public MediaPlayer media = new MediaPlayer(); // 声音处理类

    Animotion playAnimo;


    public ShakeListenerUtils(Activity context, String mChartName,
            Animotion playAnimo) {
        this.context = context;
        this.playAnimo = playAnimo;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        UserModel user = UserProfile.getInstance().getUserModel();
        // Without a user the timestamp and previous reading are not updated either.
        if (user != null) {
            Phonenumber = user.getPhoneNumber();
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            // Events closer than 50 ms are dropped, which also limits how often the speed is
            // computed.
            if (timeInterval < UPTATE_INTERVAL_TIME) {
                return;
            }
            lastUpdateTime = currentUpdateTime; // 当前的时间

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // Example: a change of 19 in magnitude over 50 ms gives 19 / 50 * 10000 = 3800,
            // exactly the threshold.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
                    + deltaZ * deltaZ)
                    / timeInterval * 10000;
            // The sensor type is checked only here, so events from other sensors still replace the
            // stored reading.
            if (sensorType == Sensor.TYPE_ACCELEROMETER && time) {
                if (speed >= SPEED_SHRESHOLD) {
                    Vibrate(context, 1000);
                    playAnimo.playAnimotion();
                    time = false;
                    // Waits 4000 ms off the sensor thread, then sets the shared flag back to true
                    // to allow the next shake.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(4000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            time = true;
                        }
                    }.start();
                }
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 
     * @param activity
     * @param milliseconds
     *            振动的时间
     */
    public void Vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The Vibrator service must be available from the activity; the duration is in
        // milliseconds.
        vib.vibrate(milliseconds);
    }

    /**
     * 
     * @param activity
     * @param pattern
     *            用来指定启动/关闭的时长的long型的数组
     * @param isRepeat
     *            是否循环，是：1，否：-1
     */
    public void Vibrate(final Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The repeat argument is the pattern index to loop from, so true repeats from index 1 and
        // false plays once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

}
