package com.a602.game602sdk.bean;

/** The signed-in user as the SDK uses it (from the sign-in answer's data). */
public class GameUserBean {
    private String user_id;
    private String login_token;

    public String getUser_id() {
        return user_id;
    }

    public String getLogin_token() {
        return login_token;
    }
}
