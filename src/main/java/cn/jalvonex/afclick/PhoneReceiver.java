/*
 * Pauses and resumes the analytics session around incoming phone calls. Each broadcast other than
 * an outgoing-call one registers this receiver's call-state listener with TelephonyManager.
 * Ringing ends the session and a later idle state resumes it, in both cases only while trackCalls
 * is set.
 */
package cn.jalvonex.afclick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {

    //是否跟踪来电事件
    public static boolean trackCalls;

    //来电跟踪session管理者
    public static boolean callInProgress = false;

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Idle can also arrive with no ring before it; callInProgress limits resuming to
                // calls that ended a session.
                case TelephonyManager.CALL_STATE_IDLE:

                    //第一次来电交由正常生命周期触发记录session
                    if (callInProgress) {
                        //如果产生来电才执行
                        if (trackCalls) {
                            EventTracker.getInstance().resumeSession();
                            callInProgress = false;
                        }

                    }

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //来电话
                    if (trackCalls) {
                        // The flag is set only here, so the next idle state pairs one
                        // resumeSession with this endSession.
                        EventTracker.getInstance().endSession();
                        callInProgress = true;
                    }


                    break;
                // Answering the call changes nothing; the session stays ended until the idle
                // state.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("action" + intent.getAction());
        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

}
