/*
 * Runs WebService for as long as this screen lives: it starts in onCreate and stops in onDestroy.
 * The screen shows the free internal storage and the HTTP address that the service can be reached
 * at. Wi-Fi state comes in two ways: onStart reads it directly, and NetStateEvent messages arrive
 * over EventBus. Both paths end in checkWifiState. A receiver for network-state broadcasts is
 * registered and unregistered in step with the activity.
 */
package com.le4.photovault.ui.wifi

import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.ToastUtils
import com.le4.photovault.R
import com.le4.photovault.event.NetStateEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FileTransferActivity : AppCompatActivity() {

    lateinit var toolBar: Toolbar
    private lateinit var deviceSize: TextView;
    private lateinit var wifiIp: TextView;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_transfer)
        toolBar = findViewById(R.id.file_transfer_toolbar)
        deviceSize = findViewById(R.id.file_transfer_device_size)
        wifiIp = findViewById(R.id.file_transfer_wifi_ip)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(R.string.file_transfer)
        WebService.start(this)
        EventBus.getDefault().register(this)
        registerWifiConnectChangedReceiver()
        // The free byte count is turned into a readable size and appended to the label text.
        deviceSize.text = getString(R.string.device_free_space) + ConvertUtils.byte2FitMemorySize(SDCardUtils.getInternalAvailableSize());
    }

    override fun onStart() {
        super.onStart()
        // Checked on every start, so coming back to the screen refreshes the address or shows the
        // Wi-Fi prompt again.
        val wifiConnectState = WifiUtils.getWifiConnectState(this)
        checkWifiState(wifiConnectState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * One instance is kept so that unregisterReceiver in onDestroy gets the same object that
     * registerReceiver was given.
     */
    var mWifiConnectChangedReceiver = WifiConnectChangedReceiver()

    /**
     * 注册Wifi连接状态改变广播
     */
    private fun registerWifiConnectChangedReceiver() {
        val filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(mWifiConnectChangedReceiver, filter)
    }

    /**
     * 解注蹲Wifi连接状态改变广播
     */
    private fun unregisterWifiConnectChangedReceiver() {
        unregisterReceiver(mWifiConnectChangedReceiver)
    }

    /**
     * Three outcomes: a null or any other state shows the disconnected toast; CONNECTED with a
     * non-empty IP writes the address; CONNECTING, or CONNECTED with no IP yet, shows the waiting
     * toast.
     */
    private fun checkWifiState(state: NetworkInfo.State?) {
        if (state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
            ToastUtils.showShort("wifi已断开，请连接wifi后再操作...")
            return
        }
        if (state == NetworkInfo.State.CONNECTED) {
            val wifiIp = WifiUtils.getWifiIp(this)
            if (!TextUtils.isEmpty(wifiIp)) {
                val httpAddress = getString(R.string.http_address)
                // The http_address resource receives the IP as its first format argument and
                // WebService.PORT as its second.
                val httpFormat = String.format(httpAddress, wifiIp, WebService.PORT)
                this.wifiIp.text = httpFormat;
                return
            }
        }

        ToastUtils.showShort("wifi连接中，请稍等...")
    }

    /**
     * The service, the broadcast receiver and the EventBus subscription are all released here, to
     * mirror what onCreate set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        WebService.stop(this)
        unregisterWifiConnectChangedReceiver()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe
    fun onReceiveMsg(event: NetStateEvent?) {
        // A null event throws at the !! check. Only this exact message string triggers a state
        // check.
        if (event!!.message == "WIFI CONNECT CHANGE EVENT") {
            checkWifiState(event.state)
        }
    }

}
