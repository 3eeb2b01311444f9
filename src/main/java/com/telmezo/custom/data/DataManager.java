package com.telmezo.custom.data;

import com.telmezo.custom.models.UserApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the data of the app.
 */
@Singleton
public class DataManager {

    private UserApplication _application;

    @Inject
    public DataManager() {
    }

    /**
     * @return The application's settings or NULL while they are not known
     */
    public UserApplication getApplication() {
        return _application;
    }

    public void setApplication(UserApplication application) {
        _application = application;
    }

}
