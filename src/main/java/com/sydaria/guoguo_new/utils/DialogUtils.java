/*
 * Checks whether Wi-Fi is connected and asks the user to confirm before starting a video activity
 * when it is not. getNetworkIsWifi reads the Wi-Fi network state through the application context
 * and updates a shared static counter. showIsPlay calls it and either starts the intent at once or
 * builds a confirmation dialog whose positive button starts it.
 */
package com.sydaria.guoguo_new.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.view.GuoAlertDialog;

public class DialogUtils {

    /**
     * Counts consecutive checks that found Wi-Fi not connected and is reset to 0 by each connected
     * check, so three non-Wi-Fi checks in a row leave 3.
     */
    public static int isFrist_network=0;
    public static boolean getNetworkIsWifi(){
        ConnectivityManager manager = (ConnectivityManager) GGApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isNetworkWifi  = networkInfo.getState() == NetworkInfo.State.CONNECTED;
        if (isNetworkWifi){
            isFrist_network=0;
        }else{
            isFrist_network++;
        }
        return (isNetworkWifi? true: false);
    }


    public static void showIsPlay(Intent intent, Context activty){
        if (!getNetworkIsWifi()){
            final GuoAlertDialog alertDialog = new GuoAlertDialog(activty);
            alertDialog.setTitle("友情提示");
            alertDialog.setMessage("非WIFI状态，是否继续播放视频");
            alertDialog.setPositiveButton("确定",new View.OnClickListener(){
                @Override public void onClick(View v) {
                    alertDialog.dismiss();
                    activty.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("取消",new View.OnClickListener(){
                @Override public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }else{
            activty.startActivity(intent);
        }
    }

}
