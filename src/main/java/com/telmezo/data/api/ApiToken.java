package com.telmezo.data.api;

/**
 * The token that authorizes the user's API calls.
 */
public class ApiToken {

    private final String _token;

    public ApiToken(String token) {
        _token = token;
    }

    public String getToken() {
        return _token;
    }

}
