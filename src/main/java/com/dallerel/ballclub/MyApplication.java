/*
 * Application class that installs MultiDex and, at startup, runs the framework onCreate before
 * starting the network monitor singleton. The SafeDK hook runs before both.
 */
package com.dallerel.ballclub;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.prisavia.billing.BillingClientLifecycle;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends MultiDexApplication{

    /**
     * A static method cannot call super, so it goes through superOnCreate. The network monitor
     * starts only after the framework onCreate returns.
     */
    public static void safedkOnCreate(MyApplication app) {
        app.superOnCreate();

        Log.i("MyApplication", "onCreate: ");
        //初始化网络监听
        NetWorkMonitorManager.getInstance().init(app);
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dallerel/ballclub/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
