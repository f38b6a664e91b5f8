/*
 * Holds six strings describing one content item, and can be passed through Java serialization
 * because it implements Serializable.
 */
package com.fenvatra.meiyan.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class's shape; adding,
 * removing or retyping a field changes it and makes earlier serialized instances fail to
 * deserialize.
 */
public class NewsBean implements Serializable {
    private String content_desc;
    private String content_style;
    private String content_color;
    private String content_name;
    /**
     * Every field starts null and is returned exactly as set; no link or color format is checked.
     */
    private String content_title;
    private String view_link;

    public String getContent_desc() {
        return content_desc;
    }

    public void setContent_desc(String content_desc) {
        this.content_desc = content_desc;
    }

    public String getView_link() {
        return view_link;
    }

    public void setView_link(String view_link) {
        this.view_link = view_link;
    }

    public String getContent_style() {
        return content_style;
    }

    public void setContent_style(String content_style) {
        this.content_style = content_style;
    }

    public String getContent_color() {
        return content_color;
    }

    public void setContent_color(String content_color) {
        this.content_color = content_color;
    }

    public String getContent_name() {
        return content_name;
    }

    public void setContent_name(String content_name) {
        this.content_name = content_name;
    }

    public String getContent_title() {
        return content_title;
    }

    public void setContent_title(String content_title) {
        this.content_title = content_title;
    }
}
