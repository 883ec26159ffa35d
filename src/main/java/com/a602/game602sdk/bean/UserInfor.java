package com.a602.game602sdk.bean;

/** The signed-in user as the game sees it (from the sign-in answer's data). */
public class UserInfor {
    private String user_id;
    private String session_token;

    public String getUser_id() {
        return user_id;
    }

    public String getSession_token() {
        return session_token;
    }
}
