/*
 * The server's answer: the rotation interval, a t value and the list of ads.
 */
package com.jalvelio.adsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * the ad server's answer
 */
public class ADResponseModel {

    private int il; //rotation interval, seconds

    private int t;

    /**
     * Starts as an empty list rather than null.
     */
    private List<ADModel> al = new ArrayList<>();

    public int getIl() {
        return il;
    }

    public int getT() {
        return t;
    }

    public List<ADModel> getAl() {
        return al;
    }
}
