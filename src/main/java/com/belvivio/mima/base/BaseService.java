/*
 * Wraps each service's base context with LocaleHelper.wrap and the shared AppPrefs instance, the
 * same way BaseActivity wraps activities.
 */
package com.belvivio.mima.base;

import android.app.Service;
import android.content.Context;

import com.belvivio.mima.myutil.LocaleHelper;
import com.belvivio.mima.myutil.AppPrefs;

public abstract class BaseService extends Service {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase,
                AppPrefs.getInstance()));
    }
}
