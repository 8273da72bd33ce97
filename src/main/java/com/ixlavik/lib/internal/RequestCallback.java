/*
 * RequestExecutor calls these methods from its worker thread, not from the main thread.
 */
package com.ixlavik.lib.internal;

/**
 * Outcome of a request made by RequestExecutor.
 */
public interface RequestCallback
{

    void onSuccess(Object result);

    void onFail(ServerError error);

}
