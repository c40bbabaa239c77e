/*
 * Wraps one private SharedPreferences file with typed static getters and setters, so every caller
 * reads and writes the same store by key; each setter commits synchronously before returning. A
 * launch counter is kept on top of the int accessors.
 */
package fr.calnevia.campanile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LouvreSharedPreferences {

	private static final String PREF_NB_LAUNCHES = "nbLaunchs";

	public static SharedPreferences getSharedPreferences(Context context) {
		// Every helper goes through this file name, so keys from all callers share one namespace;
		// MODE_PRIVATE keeps the file to this app.
		return context.getSharedPreferences("LouvrePref", Context.MODE_PRIVATE);
	}

	public static void setBooleanPreference(Context context, String key, boolean value){
		SharedPreferences sharedPref = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		// commit() writes to disk before returning, unlike apply(); its success result is
		// discarded.
		editor.commit();
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defValue){
		SharedPreferences sharedPref = getSharedPreferences(context);
		// Returns defValue when the key is absent; a value stored under the key with another type
		// makes getBoolean throw ClassCastException.
		return sharedPref.getBoolean(key, defValue);
	}

	public static void setIntPreference(Context context, String key, int value){
		SharedPreferences sharedPref = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getIntPreference(Context context, String key, int defValue){
		SharedPreferences sharedPref = getSharedPreferences(context);
		return sharedPref.getInt(key, defValue);
	}

	public static long getLongPreference(Context context, String key, long defValue){
		SharedPreferences sharedPref = getSharedPreferences(context);
		return sharedPref.getLong(key, defValue);
	}

	public static void setLongPreference(Context context, String key, long value){
		SharedPreferences sharedPref = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void setStringPreference(Context context, String key, String value){
		SharedPreferences sharedPref = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getStringPreference(Context context, String key, String defValue){
		SharedPreferences sharedPref = getSharedPreferences(context);
		return sharedPref.getString(key, defValue);
	}

	public static int getNbLaunches(Context context) {
		// A missing counter reads as 0, so a fresh install reports no launches.
		return LouvreSharedPreferences.getIntPreference(context, PREF_NB_LAUNCHES,
				0);
	}

	public static void incrementNbLaunches(Context context) {
		// Reads then writes the counter: a first call stores 1, the next stores 2.
		int nb = getNbLaunches(context);
		LouvreSharedPreferences.setIntPreference(context, PREF_NB_LAUNCHES,
				nb + 1);
	}

	public static boolean hasPreference(Context context, String key) {
		SharedPreferences pref = getSharedPreferences(context);

		// True for a stored value of any type, including an int 0.
		return pref.contains(key);
	}
}
