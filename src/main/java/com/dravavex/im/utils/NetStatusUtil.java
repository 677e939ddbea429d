/*
 * Reports whether the device has a connected Wi-Fi or mobile network by querying
 * ConnectivityManager through the application-wide context ImApplication.mContext, so that context
 * must be set before any method here runs.
 */
package com.dravavex.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravavex.im.base.ImApplication;

public class NetStatusUtil {

    public static boolean getWifiStatus(){
        ConnectivityManager manager = (ConnectivityManager) ImApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without this network type report no info
        if (wifiInfo == null) {
            return false;
        }
        NetworkInfo.State wifi = wifiInfo.getState();
        // Only the CONNECTED state counts; CONNECTING, SUSPENDED or DISCONNECTED all give false.
        return wifi.equals(NetworkInfo.State.CONNECTED)?true:false;
    }

    public static boolean get3GStatus(){
        ConnectivityManager manager = (ConnectivityManager) ImApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // devices without a mobile radio report no info
        if (mobileInfo == null) {
            return false;
        }
        NetworkInfo.State gprs = mobileInfo.getState();
        return gprs.equals(NetworkInfo.State.CONNECTED)?true:false;
    }

    public static boolean getStatus(){
        // Short-circuits, so the mobile network is queried only when Wi-Fi is not connected; true
        // means at least one of the two is up.
        return getWifiStatus()||get3GStatus();
    }
}
