/*
 * Immutable record of one saved account: the constructor takes all six values once and each getter
 * returns its value unchanged, so one instance can be handed around without further setup.
 */
package com.uc108.mobile.tcy.userlibrary;

/**
 * One saved account. The native library builds these from its account file.
 */
public class UserInfo {
    private final String name;
    private final String password;
    private final int userId;
    private final boolean remember;
    private final String phoneNum;
    private final boolean tcyAccount;

    /**
     * Stores each argument as given, with no null or range checks, so a null name, password or
     * phone number passes straight through to its getter.
     */
    public UserInfo(String name, String password, int userId, boolean remember, String phoneNum,
                    boolean tcyAccount) {
        this.name = name;
        this.password = password;
        this.userId = userId;
        this.remember = remember;
        this.phoneNum = phoneNum;
        this.tcyAccount = tcyAccount;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getUserId() {
        return userId;
    }

    public boolean getRemember() {
        return remember;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public boolean isTcyAccount() {
        return tcyAccount;
    }
}
