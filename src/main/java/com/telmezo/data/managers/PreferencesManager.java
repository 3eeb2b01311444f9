package com.telmezo.data.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The preferences kept on the device.
 */
@Singleton
public class PreferencesManager {

    private final SharedPreferences _preferences;

    @Inject
    public PreferencesManager(Context context) {
        _preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * @return The UUID of this install, made at the first call and kept
     */
    public synchronized String getInstallUUID() {
        String uuid = _preferences.getString("install_uuid", null);

        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            _preferences.edit().putString("install_uuid", uuid).apply();
        }

        return uuid;
    }

}
