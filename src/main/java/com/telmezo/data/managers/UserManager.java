package com.telmezo.data.managers;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the logged user and its API token.
 */
@Singleton
public class UserManager {

    private User _loggedUser;
    private ApiToken _apiToken;

    @Inject
    public UserManager() {
    }

    /**
     * @return The logged user or NULL
     */
    public User getLoggedUser() {
        return _loggedUser;
    }

    /**
     * @return The logged user's token or NULL
     */
    public ApiToken getApiToken() {
        return _apiToken;
    }

    /**
     * Set the logged user, as a sign-in does (there is no sign-in service here).
     */
    public void setLoggedUser(User user, ApiToken token) {
        _loggedUser = user;
        _apiToken = token;
    }

}
