/*
 * Gson fills these nested holders by field name: DataBeanX holds the list, and each ListBean holds
 * a title and a DataBean with a uri. The outer class itself has no fields.
 */
package com.a602.game602sdk.bean;

import java.util.List;

/** The float window's menu entries (data of GET_F_ICON_URL), read by Gson. */
public class FlaotIconListBean {

    /**
     * CommonUtils.iconJson keeps one of these typed as Object, so code that reads it must cast it
     * back.
     */
    public static class DataBeanX {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String title;
            private DataBean data;

            public String getTitle() {
                return title;
            }

            public DataBean getData() {
                return data;
            }

            public static class DataBean {
                private String uri;

                public String getUri() {
                    return uri;
                }
            }
        }
    }
}
