package com.a602.game602sdk.bean;

/** The answer of EXIT_INFOR_URL (read with Gson): the exit dialog's picture and its link. */
public class ExitBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** The picture's address. */
        private String key;
        /** The link the picture opens. */
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
