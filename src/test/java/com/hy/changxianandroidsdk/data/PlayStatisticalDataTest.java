/*
 * Two 1000-byte chunks within one second leave maxSpeed at 0. A chunk after 1.1 seconds closes the
 * window at 2000, while totalDataLen counts all 2010 bytes.
 */
package com.hy.changxianandroidsdk.data;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayStatisticalDataTest {
    @Test
    public void maxSpeedIsTheLargestOneSecondWindow() throws Exception {
        PlayStatisticalData data = new PlayStatisticalData();
        Thread.sleep(5);
        data.onReceiveData(1000);
        Thread.sleep(20);
        data.onReceiveData(1000);
        assertEquals(0, data.maxSpeed);
        Thread.sleep(1100);
        data.onReceiveData(10);
        assertEquals(2000, data.maxSpeed);
        assertEquals(2010, data.totalDataLen);
    }
}
