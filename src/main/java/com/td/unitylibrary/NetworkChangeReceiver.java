package com.td.unitylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by ActivityTool.registerNetworkChange. Tells Unity's ReceiveNetworkChange "true" when
 * a network is connected and "false" when none is.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        ActivityTool.sendUnityMessage("ReceiveNetworkChange", String.valueOf(networkInfo != null && networkInfo.isConnected()));
    }
}
