/*
 * Maps a stored language value to a Locale, applies it to the app's resource configuration, and
 * keeps that value in SPreferences. getCurrentLangName reads the stored value and finds its index
 * in the language_array resource. It then returns the entry at the same index in
 * language_array_name, so both arrays must list languages in the same order and length.
 * ShowAllLocal only logs the device's available locales.
 */
package com.telteno.care2.module;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.telteno.care2.R;
import com.telteno.care2.constants.SPreferences;
import com.telteno.care2.utils.Debug;

import java.util.Arrays;
import java.util.Locale;

public class AppLanguage {

    /**
     * currentLang must be non-null because equals is called on it. Any value matching neither
     * resource string, including "", falls back to English.
     */
    public static void ChangeLocale(Context mContext,String currentLang) {
        Locale myLocale = null;
        if (currentLang.equals(mContext.getResources().getString(R.string.language_tw))){
            myLocale = Locale.TAIWAN;
        }else if(currentLang.equals(mContext.getResources().getString(R.string.language_cn))){
            myLocale = Locale.CHINA;
        }else{
            myLocale = Locale.ENGLISH;
        }
        Resources res = mContext.getResources();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Configuration conf = mContext.getResources().getConfiguration();
        // The Configuration from getResources is changed in place and then passed to
        // updateConfiguration, so later resource lookups use the new locale.
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static void ShowAllLocal(){
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            //this print the LOCALE
            Debug.d("Applog", ":" + locale.getDisplayName() + ":" +locale.getLanguage() + ":" + locale.getCountry()+":" +"values-"+locale.toString().replace("_","-r"));
        }
    }

    public static String getCurrentLangValue(Context mContext){
        String LangName = SPreferences.getLangName(mContext);

        // A missing preference comes back as "", never null.
        if(TextUtils.isEmpty(LangName)){
            LangName ="";
        }
        return LangName;
    }

    public static void setCurrentLang(Context mContext, String name){
        if(!TextUtils.isEmpty(name)){
            SPreferences.setLangName(mContext, name);
        }
    }

    public static String [] getLangList(Context mContext){
        String [] langItems = mContext.getResources().getStringArray(R.array.language_array);
        return langItems;
    }

    public static String [] getLangNameList(Context mContext){
        String [] langItemsName = mContext.getResources().getStringArray(R.array.language_array_name);
        return langItemsName;
    }

    public static String getCurrentLangName(Context mContext) {
        String currentLang = AppLanguage.getCurrentLangValue(mContext);
        String[] langItems = AppLanguage.getLangList(mContext);
        String[] langItemsName = AppLanguage.getLangNameList(mContext);
        // An unknown or empty stored value gives index -1, so "" is returned without reading the
        // name array.
        int index = Arrays.asList(langItems).indexOf(currentLang);
        return index >= 0 ? langItemsName[index] : "";
    }

}
