/*
 * Reacts to phone call state changes by logging them to standard output: idle as a hang-up,
 * ringing with the incoming number, and off-hook as answered.
 */
package com.ixbenia.miguring;

import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener {

    private MiguRingApplication.PhoneReceiver receiver;

    CallStateListener(MiguRingApplication.PhoneReceiver receiver) {
        this.receiver = receiver;
    }

    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // 0, 1 and 2 are TelephonyManager's CALL_STATE_IDLE, CALL_STATE_RINGING and
        // CALL_STATE_OFFHOOK. Any other value prints nothing.
        switch (state) {
            case 0:
                System.out.println("挂断");
                return;
            case 1:
                System.out.println("响铃:来电号码" + incomingNumber);
                return;
            case 2:
                System.out.println("接听");
            default:
        }
    }


}
