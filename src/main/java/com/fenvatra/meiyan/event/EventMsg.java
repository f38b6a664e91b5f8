/*
 * Message object posted through EventBus: msg names the event and tag tells subscribers which
 * request to repeat after logging in again, while num and poision are set afterwards as extra
 * data.
 */
package com.fenvatra.meiyan.event;

/**
 * EventBus消息: msg区分事件, tag区分重新登录后要重试的请求
 */
public class EventMsg {
    private String msg;
    private int tag;
    private int num;
    private int poision;

    public EventMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The one-argument constructor leaves tag at 0.
     */
    public EventMsg(String msg, int tag) {
        this.msg = msg;
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public int getTag() {
        return tag;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPoision() {
        return poision;
    }

    public void setPoision(int poision) {
        this.poision = poision;
    }
}
