/*
 * Shows the app's settings screen and gives the rest of the package static accessors for the same
 * stored values. onCreate loads the preference layout and registers this activity as the change
 * listener for six boolean switches. On each change the new value is committed at once and a
 * HomeManager.ACTION_ON_PREFERENCE_CHANGE broadcast goes out. A change to Translate also switches
 * the resource locale and reruns onCreate. The static getters and setters read and write the
 * default SharedPreferences with fixed keys and defaults, including an int counter and per-package
 * auto-kill flags.
 */
package com.zalvovan.HomeManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Setting extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	/**
	 * onCreate looks up each of the six keys with findPreference, so each must exist in
	 * R.xml.setting or the listener call fails on null.
	 */
	private static final String PREF_ONGOING="Ongoing";
	private static final String PREF_QUICK_SWITCHER="QuickSwitcher";
	private static final String PREF_TRANSLATE="Translate";
	private static final String PREF_TOP_DEFAULT="TopDefault";
	private static final String PREF_AUTO_KILL="AutoKill";
	private static final String PREF_AUTO_KILL_NOTIFICATION="AutoKillNotification";
	/**
	 * Per-package flags are stored under this prefix plus the package name; the colon keeps them
	 * apart from the plain AutoKill switch.
	 */
	private static final String PREF_AUTO_KILL_LIST="AutoKill:";
	
	/**
	 * Defaults that apply until the user first changes a switch, e.g. Translate reads false and
	 * TopDefault true on a fresh install.
	 */
	private static final boolean INITIAL_ONGOING=true;
	private static final boolean INITIAL_QUICK_SWITCHER=true;
	private static final boolean INITIAL_TRANSLATE=false;
	private static final boolean INITIAL_TOP_DEFAULT=true;
	private static final boolean INITIAL_AUTO_KILL=false;
	private static final boolean INITIAL_AUTO_KILL_NOTIFICATION=true;
	private static final int STORAGE_INITIAL_KILL = 0;
	/**
	 * Separate int entry with no preference on screen; it reads 0 until setStorageKill writes it.
	 */
	private static final String STORAGE_KILL="Storage_Kill";
	
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else so setLanguage and the getters have preferences to read.
		sp = PreferenceManager.getDefaultSharedPreferences(Setting.this);
		addPreferencesFromResource(R.xml.setting);
		findPreference(PREF_ONGOING).setOnPreferenceChangeListener(this);
		findPreference(PREF_QUICK_SWITCHER).setOnPreferenceChangeListener(this);
		findPreference(PREF_TRANSLATE).setOnPreferenceChangeListener(this);
		findPreference(PREF_TOP_DEFAULT).setOnPreferenceChangeListener(this);
		findPreference(PREF_AUTO_KILL).setOnPreferenceChangeListener(this);
		findPreference(PREF_AUTO_KILL_NOTIFICATION).setOnPreferenceChangeListener(this);
	}

	static boolean getOngoing(SharedPreferences sp){
		return sp.getBoolean(PREF_ONGOING, INITIAL_ONGOING);
	}
	
	static boolean getQuickSwitcher(SharedPreferences sp){
		return sp.getBoolean(PREF_QUICK_SWITCHER, INITIAL_QUICK_SWITCHER);
	} 
	
	static boolean getTranslate(SharedPreferences sp){
		return sp.getBoolean(PREF_TRANSLATE, INITIAL_TRANSLATE);
	}
	
	static boolean getTopDefault(SharedPreferences sp){
		return sp.getBoolean(PREF_TOP_DEFAULT, INITIAL_TOP_DEFAULT);
	}
	
	static boolean getAutoKill(SharedPreferences sp){
		return sp.getBoolean(PREF_AUTO_KILL, INITIAL_AUTO_KILL);
	}
	
	static boolean getAutoKillNotification(SharedPreferences sp){
		return sp.getBoolean(PREF_AUTO_KILL_NOTIFICATION, INITIAL_AUTO_KILL_NOTIFICATION);
	}
	
	static int getStorageKill(SharedPreferences sp){
		return sp.getInt(STORAGE_KILL, STORAGE_INITIAL_KILL);
	}
	
	static void setStorageKill(int kill, SharedPreferences sp){
		// commit writes synchronously, so a read right after sees the new value.
		sp.edit().putInt(STORAGE_KILL, kill).commit();
	}
	
	static boolean getAutoKillList(String packageName, SharedPreferences sp){
		// A package never passed to setAutoKillList reads as false.
		return sp.getBoolean(PREF_AUTO_KILL_LIST+packageName, false);
	}
	
	static void setAutoKillList(String packageName, boolean b, SharedPreferences sp){
		sp.edit().putBoolean(PREF_AUTO_KILL_LIST+packageName, b).commit();
	}
	
	private void setLanguage(){
		Configuration conf = getResources().getConfiguration();
		// With Translate on the device locale is used, otherwise resources fall back to English.
		if(getTranslate(sp)){
			conf.locale = Locale.getDefault();
		}else{
			conf.locale = Locale.ENGLISH;
		}
		getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
	}
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if(pref.getKey().equals(PREF_ONGOING)||
				pref.getKey().equals(PREF_QUICK_SWITCHER)||
				pref.getKey().equals(PREF_TRANSLATE)||
				pref.getKey().equals(PREF_TOP_DEFAULT)||
				pref.getKey().equals(PREF_AUTO_KILL)||
				pref.getKey().equals(PREF_AUTO_KILL_NOTIFICATION)){
			// The listener runs before the framework stores the value, so committing here lets the
			// broadcast receivers and setLanguage read the new value.
			pref.getEditor().putBoolean(pref.getKey(), (Boolean) newValue).commit();
		}
		sendBroadcast(new Intent(HomeManager.ACTION_ON_PREFERENCE_CHANGE));
		if(pref.getKey().equals(PREF_TRANSLATE)){
			// Reads Translate through sp, so it depends on the commit above.
			setLanguage();
			// Rebuild the screen so the new locale takes effect
			onCreate(null);
		}
		// Returning true also lets the framework keep the value and update the switch.
		return true;
	}
}
