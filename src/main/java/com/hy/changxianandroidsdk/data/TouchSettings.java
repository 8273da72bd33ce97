package com.hy.changxianandroidsdk.data;

public class TouchSettings extends Result {
    public Banner data;
}
