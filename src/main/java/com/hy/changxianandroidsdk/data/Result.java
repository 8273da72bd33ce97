package com.hy.changxianandroidsdk.data;

/**
 * A message from the stream server; id tells its kind (100 touch settings, 101 video info).
 */
public class Result {
    public int id;
}
