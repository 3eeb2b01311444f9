package com.telmezo.custom.models;

/**
 * The settings of the app that the user runs.
 */
public class UserApplication {

    private final int _primaryColor;

    public UserApplication(int primaryColor) {
        _primaryColor = primaryColor;
    }

    public int getPrimaryColor() {
        return _primaryColor;
    }

}
