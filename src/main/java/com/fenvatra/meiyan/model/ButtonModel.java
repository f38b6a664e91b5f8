/*
 * Holds an integer id and a text label, each with a plain getter and setter and no checks.
 */
package com.fenvatra.meiyan.model;

/*我的页面功能按钮model*/
public class ButtonModel {

    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
