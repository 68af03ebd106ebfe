/*
 * On any broadcast it receives, releases the player, notification, audio focus and Wi-Fi lock held
 * by PlayerService.
 */
package com.lordatra.musicnew.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.musicnew.services.PlayerService;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerService.externalRelease();
    }
}
