/*
 * A mutable bean for one filter list entry: a name, an int type and an int isVip, each read and
 * written through its own getter and setter.
 */
package com.elrebex.base.model;

/**
 * A photo filter entry of the filter list.
 */
public class FilterListModel {
    private String name;
    private int type;
    private int isVip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }
}
