/*
 * Broadcast receiver that turns WiFi network-state broadcasts into NetStateEvent posts on the
 * default EventBus; any other action is ignored.
 */
package com.le4.photovault.ui.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager

import com.le4.photovault.event.NetStateEvent

import org.greenrobot.eventbus.EventBus

/**
 * Wifi连接状态改变广播，转发为 NetStateEvent
 */
class WifiConnectChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != WifiManager.NETWORK_STATE_CHANGED_ACTION) {
            return
        }
        val info: NetworkInfo? = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
        // The state carried in the broadcast is used first. Without it, the current WiFi state is
        // read from ConnectivityManager, and UNKNOWN is used when there is no WiFi network.
        val state = info?.state ?: WifiUtils.getWifiConnectState(context) ?: NetworkInfo.State.UNKNOWN
        EventBus.getDefault().post(NetStateEvent("WIFI CONNECT CHANGE EVENT", state))
    }
}
