/*
 * Static helpers over SharedPreferences that read and write string values in several separate
 * private preference files. Each read/save pair opens its own file by name, so a value saved with
 * one pair can be read back only with the matching read method. The paired saves use apply, which
 * writes to disk in the background, while SharedPrefesSAVE uses commit, which writes
 * synchronously.
 */
package com.renrotec.ridriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    /**
     * These four constants serve as preference file names, not keys, and each one selects a
     * different file.
     */
    static final String FileName = "ClipCodes";
    static final String Nomor = "Nomor";
    static final String Nama = "Nama";
    static final String Email = "Email";

    /**
     * prefeName is the key looked up, and the parameter named key is the default returned when
     * that key is absent. For example, readSharedSetting(ctx, "x", "none") returns "none" if x was
     * never saved.
     */
    public static String  readSharedSetting(Context mContext,String prefeName, String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(FileName,Context.MODE_PRIVATE);
        String text = sharedPreferences.getString(prefeName,key);
        return text;
    }


    /**
     * apply updates the in-memory copy at once, so a later read in the same process already sees
     * the new value.
     */
    public static void saveSharedSetting(Context mContext,String prefeName,String text){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(FileName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putString(prefeName,text);
        editor.apply();
    }

    /**
     * This follows the same key/default convention as readSharedSetting, but reads from the file
     * named by Nomor.
     */
    public static String  readNomorSharedSetting(Context mContext,String prefeName, String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Nomor,Context.MODE_PRIVATE);
        String text = sharedPreferences.getString(prefeName,key);
        return text;
    }


    public static void saveNomorSharedSetting(Context mContext,String prefeName,String text){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Nomor,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putString(prefeName,text);
        editor.apply();
    }

    public static String  readNamaSharedSetting(Context mContext,String prefeName, String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Nama,Context.MODE_PRIVATE);
        String text = sharedPreferences.getString(prefeName,key);
        return text;
    }


    public static void saveNamaSharedSetting(Context mContext,String prefeName,String text){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Nama,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putString(prefeName,text);
        editor.apply();
    }

    public static String  readEmailSharedSetting(Context mContext,String prefeName, String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Email,Context.MODE_PRIVATE);
        String text = sharedPreferences.getString(prefeName,key);
        return text;
    }


    public static void saveEmailSharedSetting(Context mContext,String prefeName,String text){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Email,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putString(prefeName,text);
        editor.apply();
    }

    /**
     * Always writes under the fixed key "Name" in the file "NAME". commit blocks until the write
     * finishes, and its boolean result is ignored.
     */
    public static void  SharedPrefesSAVE(Context ctx,String Value){
        SharedPreferences sharedPreferences =ctx.getSharedPreferences("NAME",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Name",Value);
        editor.commit();
    }
}
