/*
 * Single-method callback whose implementers receive a tag string for each call from page script to
 * native code.
 */
package com.fenvatra.meiyan.X5WebView;

/**
 * 当js需要调用native方法的时候 实现这个接口回调通知
 */
public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
