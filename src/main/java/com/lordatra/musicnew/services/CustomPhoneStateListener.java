/*
 * Pauses PlayerService while a call rings or is active. When the phone goes idle again, it resumes
 * playback only if this listener was the one that paused it.
 */
package com.lordatra.musicnew.services;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateListener extends PhoneStateListener {
    Context context;
    /**
     * True only after this listener has paused the music, so the idle state never resumes music
     * that was already stopped when the call came.
     */
    boolean isPause = false;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state){
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if(PlayerService.isPlaying) {
                    isPause = true;
                    PlayerService.pause();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if(isPause){

                    isPause = false;
                    PlayerService.playSong();
                }

                break;
        }
    }
}
