/*
 * Reads and writes the app's settings in one private SharedPreferences store named "app": setup
 * and registration flags, login credentials, and ids from the portal and the push service. Every
 * write goes through apply(), so later reads see the change at once while the disk write finishes
 * in the background. Separate instances share the same store.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app's stored settings and credentials. */
public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        return prefs.getBoolean("setupDone", false);
    }

    public void setSetupDone(boolean done) {
        prefs.edit().putBoolean("setupDone", done).apply();
    }

    public String getUsername() {
        // Null means no username is stored; BasicActivity.isCredentialAvailable needs both the
        // username and the password to be non-null.
        return prefs.getString("username", null);
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void updateUsernamePassword(String username, String password) {
        // Both keys go into one edit, so they are committed together and neither is ever stored
        // without the other.
        prefs.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        prefs.edit().remove("username").remove("password").apply();
    }

    public String getMemberNumber() {
        return prefs.getString("memberNumber", null);
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }

    public String getSID() {
        return prefs.getString("sid", null);
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    public String getAppVersion() {
        return prefs.getString("appVersion", null);
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public String getRegId() {
        // regId defaults to "" where every other string setting here defaults to null.
        return prefs.getString("regId", "");
    }

    public void setRegId(String regId) {
        put("regId", regId);
    }

    public boolean isDeviceRegistered() {
        return prefs.getBoolean("deviceRegistered", false);
    }

    public void setDeviceRegistered(boolean registered) {
        prefs.edit().putBoolean("deviceRegistered", registered).apply();
    }

    /** This device's id, made once and kept. */
    public String getDeviceId() {
        // The first call stores a random UUID and later calls return that same value until app
        // data is cleared. getString already sees the value written by apply() in memory.
        if (!prefs.contains("deviceId")) {
            put("deviceId", UUID.randomUUID().toString());
        }
        return prefs.getString("deviceId", null);
    }
}
