/*
 * Process-wide singleton that watches connectivity and passes a state (0 none, 1 Wi-Fi, 2 mobile)
 * to GameActivity.NetworkState. init registers the system listener for the app's lifetime. Events
 * are only posted between register and unregister, so changes before a game activity registers are
 * dropped. The listener type depends on the API level: a default-network callback from API 26, a
 * callback on all networks from API 21, and a connectivity broadcast receiver below that.
 */
package com.dallerel.ballclub;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

public class NetWorkMonitorManager {
    public static final String TAG = "xqge NetWorkMonitor";
    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final int NetWorkStateMOBILE = 2;
    private static final int NetWorkStateNONE = 0;
    private static final int NetWorkStateWIFI = 1;
    private Application application;
    private GameActivity myGameActivity = null;
    private static NetWorkMonitorManager ourInstance;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Gate for postNetState. It is false after init and set by register, so the listener can exist
     * long before anything is posted.
     */
    private boolean m_bRegister = false;

    private NetWorkMonitorManager() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls still share one instance.
     */
    public static NetWorkMonitorManager getInstance() {
        synchronized (NetWorkMonitorManager.class) {
            if (ourInstance == null) {
                ourInstance = new NetWorkMonitorManager();
            }
        }
        return ourInstance;
    }


    /**
     * Must run before any event can arrive, because the callbacks read the stored application to
     * query the network type.
     */
    public void init(Application application) {
        if (application == null) {
            throw new NullPointerException("application can not be null");
        }
        this.application = application;
        initMonitor();
        m_bRegister = false;
    }

    private void initMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Below API 21 the callback stays null and only the broadcast receiver is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    int netType = NetStateUtils.getAPNType(application);
                    Log.i(TAG, "NetWorkState netType:" + netType);
                    // Maps the network type to a posted state: 0 stays none, 1 stays Wi-Fi, and
                    // any other value is posted as mobile. For example, a type of 3 becomes 2.
                    int state = NetWorkStateNONE;
                    switch (netType) {
                        case NetWorkStateNONE:
                            state = NetWorkStateNONE;
                            break;
                        case NetWorkStateWIFI:
                            state = NetWorkStateWIFI;
                            break;
                        default:
                            state = NetWorkStateMOBILE;
                            break;
                    }
                    postNetState(state);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Re-reads the network type: on API 21 to 25 every network is followed, so
                    // another one may still be up. getAPNType's 0, 1 and 2 are the states above.
                    int netType = NetStateUtils.getAPNType(application);
                    postNetState(netType);
                    Log.e(TAG, "NetWorkState lost, netType:" + netType);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
        }

        //注册网络状态监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 only changes to the default network arrive, so onLost means the active
            // network went away.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An empty NetworkRequest matches every network, so onAvailable fires once for each
            // network that comes up.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } else {
            // Before API 21 the implicit connectivity broadcast is registered dynamically on the
            // application context.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ANDROID_NET_CHANGE_ACTION);
            application.registerReceiver(receiver, filter);
        }
    }

    private void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            application.unregisterReceiver(receiver);
        }
        m_bRegister = false;
    }

    /**
     * Turns posting on. Calling it again just replaces the stored activity.
     */
    public void register(GameActivity xqGameActivity)
    {
        m_bRegister = true;
        myGameActivity = xqGameActivity;
    }

    public void unregister(GameActivity xqGameActivity)
    {
        m_bRegister = false;
        myGameActivity = null;
    }

    /**
     * Posts nothing while unregistered. The state goes to a static GameActivity method, not to the
     * stored activity.
     */
    private void postNetState(int state)
    {
        if(!m_bRegister){
            return;
        }
        GameActivity.NetworkState(state);
    }

    /**
     * 监听网络变化广播（API 21 以下使用）
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the connectivity action is handled. Its type is mapped to none, Wi-Fi or mobile
            // the same way as in onAvailable.
            if (action.equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {


                int netType = NetStateUtils.getAPNType(context);
                Log.e(TAG, "NetWorkState netType:" + netType);
                int state = NetWorkStateNONE;
                switch (netType) {
                    case NetWorkStateNONE:
                        state = NetWorkStateNONE;
                        break;
                    case NetWorkStateWIFI:
                        state = NetWorkStateWIFI;
                        break;
                    default:
                        state = NetWorkStateMOBILE;
                        break;
                }
                postNetState(state);
            }
        }

    };
}
