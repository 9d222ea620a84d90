package com.uc108.mobile.ctdatacenter.data;

/**
 * The signed-in user. Nobody is signed in until a sign-in sets one.
 */
public class UserDataCenter {
    private static UserDataCenter instance = new UserDataCenter();
    private int userID;
    private String accessToken;

    private UserDataCenter() {
    }

    public static UserDataCenter getInstance() {
        return instance;
    }

    public int getUserID() {
        return userID;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
