/*
 * Helpers that read the WiFi connection state and the device's WiFi IPv4 address from the system
 * services.
 */
package com.le4.photovault.ui.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager

object WifiUtils {

    /**
     * Wifi网络的连接状态，没有Wifi网络时为null
     */
    fun getWifiConnectState(context: Context): NetworkInfo.State? {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state
    }

    /**
     * Wifi的IP地址，如 192.168.1.5；还没有地址时为空字符串
     */
    fun getWifiIp(context: Context): String {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Missing connection info counts as 0, meaning no address. Otherwise the lowest byte of
        // the int is the first octet, so 0x0501A8C0 formats as 192.168.1.5.
        val ip = manager.connectionInfo?.ipAddress ?: 0
        if (ip == 0) {
            return ""
        }
        // ipAddress 为小端序
        return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
    }
}
