package com.mitatra.letsplan.apptools;

import java.text.DecimalFormat;

public class CountMinimizer {

    /**
     * Zero or negative gives "0", 1500 gives "1.5k" and 2500000 gives "2.5m". From 999950, which
     * would round to "1000k", the "m" branch gives "1m".
     */
    public String minimizeCount(int count){
        if(count>0 && count<1000){
            return String.valueOf(count);
        }else if(count>999 && count<999950){
            float floatCount = count;
            DecimalFormat decimalFormat = new DecimalFormat("###.#");
            return decimalFormat.format(floatCount/1000)+"k";
        }else if(count>=999950){
            float floatCount = count;
            DecimalFormat decimalFormat = new DecimalFormat("###.#");
            return decimalFormat.format(floatCount/1000000)+"m";
        }else{
            return "0";
        }
    }
}
