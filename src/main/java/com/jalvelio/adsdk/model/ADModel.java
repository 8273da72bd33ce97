/*
 * Holds one ad from the server's answer. Its server fields are read-only through getters. The
 * three runtime flags show, click and down are the only fields with setters.
 */
package com.jalvelio.adsdk.model;

/**
 * one ad of an answer
 */
public class ADModel {

    private String id;

    private int a; //action: 1 web page, 2 call, 3 sms, 4 email, 5 apk download, 6 open link

    private String cu; //click url, apk url when a = 5

    private String an; //apk file name

    private String pi; //banner image

    private String alogo; //icon

    private String atext; //ad badge

    private String ph;

    private String me;

    private String em;

    /**
     * transient keeps these flags out of Gson's JSON mapping, so every parsed ad starts with all
     * three flags false. They record state only for as long as this object lives.
     */
    private transient boolean show, click, down;

    public String getId() {
        return id;
    }

    public int getA() {
        return a;
    }

    public String getCu() {
        return cu;
    }

    public String getAn() {
        return an;
    }

    public String getPi() {
        return pi;
    }

    public String getAlogo() {
        return alogo;
    }

    public String getAtext() {
        return atext;
    }

    public String getPh() {
        return ph;
    }

    public String getMe() {
        return me;
    }

    public String getEm() {
        return em;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
