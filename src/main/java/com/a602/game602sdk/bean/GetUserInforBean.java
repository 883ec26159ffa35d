/*
 * Gson fills the fields by their names, which match the answer's keys. Every value, flags
 * included, is kept as text, and a key absent from the answer leaves its field null.
 */
package com.a602.game602sdk.bean;

/** The answer of GET_USER_INFOR_URL (read with Gson). */
public class GetUserInforBean {
    /**
     * Null when the answer has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String is_set_password;
        private String user_name;
        private String mobile;
        /** "0" once the user is real-named. */
        private String fcm;
        private String idcard;

        public String getIs_set_password() {
            return is_set_password;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getFcm() {
            return fcm;
        }

        public String getIdcard() {
            return idcard;
        }
    }
}
