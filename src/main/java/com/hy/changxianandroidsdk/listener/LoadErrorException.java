/*
 * Checked exception that carries an integer error code, such as the data error (-101) or the
 * network error (-102), and can optionally wrap the exception that caused it.
 */
package com.hy.changxianandroidsdk.listener;

public class LoadErrorException extends Exception {

    /******************** data error ************************/
    public static final int ERROR_DATA_ERROR = -101;

    /******************** network error ************************/
    public static final int ERROR_NETWORK = -102;

    /**
     * Set once by either constructor; callers read it directly.
     */
    public final int errorCode;

    public LoadErrorException(final int errorCode){
        this.errorCode = errorCode;
    }



    public LoadErrorException(final int errorCode, final Exception e) {
        super(e);
        this.errorCode = errorCode;
    }
}
