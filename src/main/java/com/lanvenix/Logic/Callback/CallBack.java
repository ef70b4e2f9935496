/*
 * Asynchronous result handler whose success, failure and progress hooks default to doing nothing.
 */
package com.lanvenix.Logic.Callback;

import com.lanvenix.Logic.Entities.Error;

public abstract class CallBack<T> {
    public void onSuccess(T result) {
    }

    public void onFail(Error error) {

    }

    public void onProgress(int progress) {

    }
}
