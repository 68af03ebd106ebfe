/*
 * Reports whether the device has an active network that is connected or connecting, reaching the
 * system connectivity service through the context given at construction.
 */
package com.lordatra.musicnew.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    private Context _context;

    public CheckInternetConnection(Context context){
        _context = context;
    }

    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or a null active network both count as offline.
        if (connectivity != null){
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return false;
    }

}
