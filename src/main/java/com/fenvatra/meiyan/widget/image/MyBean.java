/*
 * Public-field record holding image URLs, id, time, name, avator and content.
 */
package com.fenvatra.meiyan.widget.image;

public class MyBean {
	public String[] urls;
	public int id;
	public String time;
	public String name;
	public String avator;
	public String content;

}
