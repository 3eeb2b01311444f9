/*
 * Holds a signed-in user's id; QueuesManager stores only this id and rebuilds the User from it.
 */
package com.telmezo.data.models;

/**
 * A signed in user.
 */
public class User {

    private final String _userId;

    public User(String userId) {
        _userId = userId;
    }

    public String getUserId() {
        return _userId;
    }

}
