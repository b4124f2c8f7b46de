/*
 * Joins a Wi-Fi network by SSID and reports the outcome to a Listener. connect() first runs
 * disconnect(), then on API 29 and later requests the network with a callback that binds the whole
 * process to it while available and unbinds it on loss or unavailability. Below API 29 it adds and
 * enables an open network configuration and reports availability with a null Network after a fixed
 * delay. The volatile released flag, cleared by connect() and set by disconnect(), is read by the
 * system callbacks and again by each posted listener call, so work from an old request is dropped.
 */
package com.brivetia.cam.features.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 单独管理摄像头 Wi-Fi 连接请求的生命周期。
 * <ul>
 * <li>{@link #connect} 发起连接请求并持有系统回调。
 * <li>{@link #disconnect} 取消请求并解绑进程网络。
 * </ul>
 */
public class CamWifiConnector {
    private static final String TAG = "CamWifiConnector";

    /**
     * Posted calls arrive on the main thread; the legacy failure path calls onUnavailable directly
     * on the thread that called connect().
     */
    public interface Listener {
        void onAvailable(Network network);
        void onLost();
        void onUnavailable();
    }

    /**
     * disconnect() clears every pending message on this handler, which is how queued listener
     * calls are cancelled.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Starts true so the object counts as released until the first connect().
     */
    private volatile boolean released = true;

    /**
     * 释放已有回调并重新发起 Wi-Fi 连接。
     */
    public void connect(Context context, String ssid, Listener listener) {
        // Unregisters any earlier callback first, so at most one request is live and late
        // callbacks from the old one see released and stop.
        disconnect();
        released = false;
        Context appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager)
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectModern(ssid, listener);
        } else {
            connectLegacy(appContext, ssid, listener);
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private void connectModern(String ssid, Listener listener) {
        // No passphrase is given, matching the open network that the legacy path configures.
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .build();
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .setNetworkSpecifier(specifier)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Callbacks arriving after disconnect are dropped before they touch the process
                // binding; the lock keeps disconnect's unbind from running between check and bind.
                synchronized (CamWifiConnector.this) {
                    if (released) return;
                    bind(network);
                }
                mainHandler.post(() -> {
                    if (!released) listener.onAvailable(network);
                });
            }

            @Override
            public void onUnavailable() {
                // The check and unbind are not under the lock, so the posted call checks released
                // again before reaching the listener.
                if (released) return;
                unbind();
                mainHandler.post(() -> {
                    if (!released) listener.onUnavailable();
                });
            }

            @Override
            public void onLost(@NonNull Network network) {
                if (released) return;
                unbind();
                mainHandler.post(() -> {
                    if (!released) listener.onLost();
                });
            }
        };
        // The request stays active until disconnect() unregisters this callback.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    @SuppressWarnings("deprecation")
    private void connectLegacy(Context context, String ssid, Listener listener) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration cfg = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes.
        cfg.SSID = "\"" + ssid + "\"";
        cfg.preSharedKey = "\"\"";
        cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        cfg.status = WifiConfiguration.Status.ENABLED;
        int netId = wifiManager.addNetwork(cfg);
        // addNetwork returns -1 on failure; either failure reports unavailable at once, not via
        // the handler.
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            listener.onUnavailable();
            return;
        }
        // Legacy 无 NetworkCallback；不向进程绑定网络，仅由系统选路。此处视为已请求。
        mainHandler.postDelayed(() -> {
            // Listeners must accept a null Network here; nothing confirms the connection before
            // this fires.
            if (!released) listener.onAvailable(null);
        }, 3000);
    }

    /**
     * A failed bind is only logged, so the listener still gets onAvailable.
     */
    private void bind(@Nullable Network network) {
        if (connectivityManager == null || network == null) return;
        try {
            connectivityManager.bindProcessToNetwork(network);
        } catch (Exception e) {
            Log.e(TAG, "bindProcessToNetwork failed", e);
        }
    }

    /**
     * Passing null clears the process binding and returns to default routing; it runs even when
     * nothing was bound.
     */
    private void unbind() {
        if (connectivityManager == null) return;
        try {
            connectivityManager.bindProcessToNetwork(null);
        } catch (Exception e) {
            Log.e(TAG, "unbindProcessToNetwork failed", e);
        }
    }

    /**
     * 取消未完成请求并解绑进程网络。
     */
    public synchronized void disconnect() {
        // Set before the handler is cleared; holding the lock means no onAvailable can be between
        // its check and bind.
        released = true;
        // Drops listener calls still waiting, the legacy delay among them.
        mainHandler.removeCallbacksAndMessages(null);
        if (connectivityManager != null && networkCallback != null) {
            try {
                // Exceptions, such as for an already unregistered callback, are ignored so the
                // unbind below still runs.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
            // Cleared so a repeated disconnect() skips unregistering.
            networkCallback = null;
        }
        unbind();
    }
}
