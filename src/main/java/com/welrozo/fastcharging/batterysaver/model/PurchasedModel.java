/*
 * Stores a purchase string in preferences under the key "puchasedKey"; a null string is ignored
 * and leaves any earlier stored value in place.
 */
package com.welrozo.fastcharging.batterysaver.model;

import android.content.Context;

import com.welrozo.fastcharging.batterysaver.Utilsb.PreferAppList;

public class PurchasedModel {
    public static void setPuchased(Context context,String s) {
        savePurchased(context,s);
  }
    private static void savePurchased(Context context, String s) {
        if (s != null){
            PreferAppList.saveString(context, "puchasedKey", s);
        }
    }
}
