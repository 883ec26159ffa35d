package com.igexin.sdk;

/** Stands in for the push SDK's (Getui) tag: a name. */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
