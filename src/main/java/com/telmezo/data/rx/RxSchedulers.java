/*
 * Exposes the Android main-thread scheduler through one static method, for code that must observe
 * on the UI thread.
 */
package com.telmezo.data.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The schedulers of the application.
 */
public abstract class RxSchedulers {

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

}
