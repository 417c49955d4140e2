/*
 * Turns a millisecond duration into clock text: two-digit minutes and seconds, with unpadded hours
 * in front when they are nonzero.
 */
package com.sydaria.guoguo_new.utils;

public class DateUtils {

    public static String formatDuring(long mss) {
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        String clock=null;
        // Pads single digits: 65,000 ms gives "01:05", and 3,725,000 ms gives hours 1, minutes 2,
        // seconds 5, so "1:02:05".
        String minute=minutes/10==0?"0"+minutes:minutes+"";
        String second=seconds/10==0?"0"+seconds:seconds+"";
        if (hours==0){
            clock=minute+":"+second;
        }else{
            clock=hours+":"+minute+":"+second;
        }
        return clock;
    }
}
