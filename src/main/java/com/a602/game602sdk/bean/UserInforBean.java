/*
 * An unchangeable record: the constructor sets the three values once, and with no setters they are
 * only read afterwards.
 */
package com.a602.game602sdk.bean;

/** An account saved on the device for quick sign-in. */
public class UserInforBean {
    private String user_id;
    private String user_token;
    private String password;

    /**
     * No argument is checked; null is kept as given.
     */
    public UserInforBean(String user_id, String user_token, String password) {
        this.user_id = user_id;
        this.user_token = user_token;
        this.password = password;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getPassword() {
        return password;
    }
}
