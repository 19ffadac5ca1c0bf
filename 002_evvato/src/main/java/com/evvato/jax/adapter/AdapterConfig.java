/*
 * Stores string settings in the per-user Java Preferences node named after this class; the shared
 * CONTEXT instance opens that node in its static initializer, and get returns null for any key
 * never saved.
 */
package com.evvato.jax.adapter;

import java.util.prefs.Preferences;

public class AdapterConfig {

	private Preferences prefs;
	public static AdapterConfig CONTEXT = new AdapterConfig();
	
	static {
		CONTEXT.load();
	}
	
	public static enum PREFS {
		CARD_DONGLE
	}
	
	
	public void save(String key, String Value) {
		prefs.put(key, Value);
	}
	
	public void save(PREFS key, String Value) {
		prefs.put(key.name(), Value);
	}
	
	public String get(String pref) {
		return prefs.get(pref, null);
	}
	
	public String get(PREFS pref) {
		return prefs.get(pref.name(), null);
	}
	
	

	public void load() {
		prefs = Preferences.userRoot().node(this.getClass().getName());	
	}
	
}
