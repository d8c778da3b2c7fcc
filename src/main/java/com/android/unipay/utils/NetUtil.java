/*
 * Reports whether a mobile or Wi-Fi connection is up, checking each type separately through
 * ConnectivityManager.
 */
package com.android.unipay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	public static boolean isNet(Context context) {    
        boolean isNet = false;    
        // A null context counts as offline, so executeProxy takes its failure path when the shared
        // context is unset.
        if(context == null) {return isNet;}    
        ConnectivityManager manager = (ConnectivityManager) context     
                .getSystemService(Context.CONNECTIVITY_SERVICE);    
   
        boolean isMobileConn = false;    
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    
        // A device without this network type gives null info, which counts as not connected.
        if(mobileInfo != null) {    
            isMobileConn = mobileInfo.isConnected();    
        }    
            
        boolean isWifiConn = false;    
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);    
        if(wifiInfo != null) {    
            isWifiConn = wifiInfo.isConnected();    
        }    
        if(isMobileConn || isWifiConn) {    
            isNet = true;    
        }    
            
        return isNet;    
    }
}
