package com.amazon.device.iap.model;

/** Stand-in for Amazon in-app purchasing: the signed-in user. */
public class UserData {
    private final String mUserId;

    public UserData(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
