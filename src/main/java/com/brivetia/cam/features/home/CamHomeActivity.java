/*
 * Guides the user through two steps on one screen: find and join a camera hotspot, then
 * authenticate the device and open the live view. Step 1 runs checkPermissions and startWifiScan.
 * Results arrive through the scan broadcast or a 1.5 s fallback and are shown as rows by
 * handleWifiScanResults. Tapping a row starts connectToHotspot, whose connector listener calls
 * startDeviceAuth on success. The flags isScanning, isConnecting, isAuthing, deviceAuthenticated
 * and connectedSsid are shared state; every change is followed by updatePrimaryActionButton, which
 * rebuilds both step buttons from them. A language picker stores a choice through CamLocaleManager
 * and recreates the activity.
 */
package com.brivetia.cam.features.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivetia.cam.R;
import com.brivetia.cam.config.CamConfig;
import com.brivetia.cam.features.comm.CamDeviceAuth;
import com.brivetia.cam.features.comm.CamWifiConnector;
import com.brivetia.cam.features.live.CamLiveActivity;
import com.brivetia.cam.features.live.CamMediaActivity;
import com.brivetia.cam.util.CamLocaleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CamHomeActivity extends AppCompatActivity {
  private static final String TAG = "CamHomeActivity";
  /**
   * Matched in onRequestPermissionsResult so that only the scan permission request resumes the
   * scan.
   */
  private static final int REQUEST_PERMISSIONS = 1001;

  /**
   * These views are null until ButterKnife.bind runs in onCreate, which is why several update
   * methods null-check them before use.
   */
  @BindView(R.id.cam_connect_hint_text) TextView connectHintText;
  @BindView(R.id.cam_cancel_connect_btn) Button cancelConnectBtn;
  @BindView(R.id.cam_step_wifi_btn) LinearLayout stepWifiBtn;
  @BindView(R.id.cam_step_wifi_icon) ImageView stepWifiIcon;
  @BindView(R.id.cam_step_live_btn) LinearLayout stepLiveBtn;
  @BindView(R.id.cam_step_live_icon) ImageView stepLiveIcon;
  @BindView(R.id.cam_step_live_circle) FrameLayout stepLiveCircle;
  @BindView(R.id.cam_wifi_status_icon) ImageView wifiStatusIcon;
  @BindView(R.id.cam_wifi_status_text) TextView wifiStatusText;
  @BindView(R.id.cam_wifi_connected_state) LinearLayout wifiConnectedState;
  @BindView(R.id.cam_wifi_connected_title) TextView wifiConnectedTitle;
  @BindView(R.id.cam_wifi_disconnected_state) LinearLayout wifiDisconnectedState;
  @BindView(R.id.cam_wifi_status_desc) TextView wifiStatusDesc;
  @BindView(R.id.cam_status_text) TextView statusText;
  @BindView(R.id.cam_retry_auth_btn) Button retryAuthBtn;
  @BindView(R.id.cam_wifi_list_container) LinearLayout wifiListContainer;
  @BindView(R.id.cam_wifi_list_hint) TextView wifiListHint;
  @BindView(R.id.cam_gallery_btn) Button galleryBtn;
  @BindView(R.id.cam_step_wifi_circle) FrameLayout stepWifiCircle;
  @BindView(R.id.cam_language_btn) TextView languageBtn;

  private WifiManager wifiManager;
  private Handler mainHandler;
  private CamWifiConnector wifiConnector;
  /**
   * Set by startWifiScan and cleared when results are handled or the scan request is refused. It
   * blocks a second scan and stops the delayed fallback from handling results twice.
   */
  private boolean isScanning = false;
  private boolean isConnecting = false;
  private boolean deviceAuthenticated = false;
  private boolean isAuthing = false;
  /**
   * Holds the chosen hotspot name from the moment a row is tapped, before the connection succeeds.
   * For that reason "connected" elsewhere also requires isConnecting to be false. Null means
   * nothing is selected.
   */
  private String connectedSsid;
  /**
   * Created lazily on the first authentication and reused for retries; cancelled in cancelConnect
   * and onDestroy.
   */
  private CamDeviceAuth deviceAuth;

  /**
   * Keyed by SSID, so if a scan lists the same SSID twice, the later row replaces the earlier one
   * in both maps. The earlier row then stays on screen but is no longer re-marked.
   */
  private final Map<String, TextView> wifiSsidTextMap = new HashMap<>();
  private final Map<String, TextView> wifiStatusTextMap = new HashMap<>();

  private final BroadcastReceiver wifiScanReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // A false extra means the system did not deliver fresh results, so nothing is redrawn
          // and the delayed fallback in startWifiScan handles them. The receiver stays registered,
          // so scans triggered outside this screen also redraw the list.
          boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
          if (success) {
            handleWifiScanResults();
          }
        }
      };

  private final BroadcastReceiver wifiStateReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Every radio state, including enabling and disabling, is passed on; updateWifiStatus
          // treats anything but ENABLED as disconnected.
          int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
          updateWifiStatus(state);
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cam_home);
    ButterKnife.bind(this);
    // Both calls touch bound views, so they must come after ButterKnife.bind. At this point
    // connectedSsid is null, so step 2 starts disabled and grey.
    setupLanguageSwitch();
    updatePrimaryActionButton();

    // 初始化Handler
    mainHandler = new Handler(Looper.getMainLooper());

    // 初始化WiFi Manager
    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    // 初始化WiFi连接器
    wifiConnector = new CamWifiConnector();

    // 画廊按钮
    galleryBtn.setOnClickListener(v -> {
      startActivity(new Intent(CamHomeActivity.this, CamMediaActivity.class));
    });

    // 第 1 步：点击开始连接，会申请权限并扫描附近设备
    stepWifiBtn.setOnClickListener(
        v -> {
          if (checkPermissions()) {
            startWifiScan();
          }
        });

    // 第 2 步：点击进入直播（需要已连接并鉴权）
    stepLiveBtn.setOnClickListener(
        v -> {
          // Entering the live view needs both a selected hotspot and a successful authentication.
          if (deviceAuthenticated && connectedSsid != null) {
            connectToCamera();
          } else if (connectedSsid != null && !isAuthing && !deviceAuthenticated) {
            // 已连接但鉴权失败，可重试
            retryDeviceAuth();
          }
        });

    // 取消连接按钮
    cancelConnectBtn.setOnClickListener(v -> cancelConnect());

    // 重试鉴权按钮
    retryAuthBtn.setOnClickListener(v -> retryDeviceAuth());

    // 注册广播接收器
    registerBroadcastReceivers();

    // 检查当前WiFi状态
    updateWifiStatus(wifiManager.getWifiState());
  }

  /**
   * Returns true only when fine location and Wi-Fi state access are both granted. Otherwise it
   * asks for four permissions and returns false, and the scan resumes from
   * onRequestPermissionsResult. Below API 23 it returns false without asking.
   */
  private boolean checkPermissions() {
    boolean hasLocationPermission =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;

    boolean hasWifiPermission =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
            == PackageManager.PERMISSION_GRANTED;

    if (!hasLocationPermission || !hasWifiPermission) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(
            new String[] {
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.ACCESS_WIFI_STATE,
              Manifest.permission.CHANGE_WIFI_STATE
            },
            REQUEST_PERMISSIONS);
      }
      return false;
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_PERMISSIONS) {
      // A single denial aborts with a toast. An empty result array, as when the request is
      // interrupted, passes the loop and still starts the scan.
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          showToast(getString(R.string.cam_perm_need_scan));
          return;
        }
      }
      // 权限已授予，开始扫描
      startWifiScan();
    }
  }

  private void startWifiScan() {
    if (isScanning) {
      return;
    }

    if (!wifiManager.isWifiEnabled()) {
      showToast(getString(R.string.cam_wifi_enable_first));
      // 引导用户开启WiFi，而不是强制打开
      return;
    }

    isScanning = true;
    // Step 1 is disabled at once; updatePrimaryActionButton re-enables it once isScanning is
    // cleared.
    stepWifiBtn.setEnabled(false);
    // 重新扫描前先清空旧结果，展示真实范围内热点（无则空）
    clearWifiItems();

    boolean scanStarted = wifiManager.startScan();
    // A false return means the system did not accept the scan request, so the flag is reset right
    // away and no fallback is scheduled.
    if (!scanStarted) {
      Log.e(TAG, "WiFi scan failed");
      isScanning = false;
      updatePrimaryActionButton();
      showToast(getString(R.string.cam_scan_failed));
      return;
    }

    // 延迟一段时间后如果没有广播回调，手动处理结果
    mainHandler.postDelayed(
        () -> {
          if (isScanning) {
            handleWifiScanResults();
          }
        },
        1500);
  }

  private void handleWifiScanResults() {
    // getScanResults returns the system's last known list, which may not come from the scan just
    // requested.
    List<ScanResult> scanResults = wifiManager.getScanResults();

    clearWifiItems();
    wifiListContainer.setVisibility(View.VISIBLE);
    if (wifiListHint != null) {
      wifiListHint.setVisibility(View.VISIBLE);
    }

    // The "not found" text appears only when the system list is empty. If results exist but none
    // pass isDeviceHotspotSsid, the container is left with no rows and only the hint.
    if (scanResults == null || scanResults.isEmpty()) {
      TextView emptyView = new TextView(this);
      emptyView.setText(R.string.cam_wifi_not_found);
      emptyView.setTextColor(ContextCompat.getColor(this, R.color.cam_v2_ink_3));
      emptyView.setTextSize(14);
      emptyView.setPadding(0, 16, 0, 0);
      wifiListContainer.addView(emptyView);
    } else {
      for (ScanResult scanResult : scanResults) {
        String ssid = scanResult.SSID;
        // 只显示设备热点的 SSID
        if (CamConfig.isDeviceHotspotSsid(ssid)) {
          addWifiItem(ssid, scanResult);
        }
      }
    }

    // Cleared only after the rows are built, so the pending fallback sees the scan as done;
    // updatePrimaryActionButton then re-enables step 1.
    isScanning = false;
    updatePrimaryActionButton();
  }

  private void addWifiItem(String ssid, ScanResult scanResult) {
    LinearLayout item = new LinearLayout(this);
    item.setOrientation(LinearLayout.HORIZONTAL);
    // setPadding, setMargins and setMinimumHeight take raw pixels here, not dp, so row spacing
    // changes with screen density. setTextSize uses sp.
    item.setPadding(16, 14, 16, 14);
    item.setClickable(true);
    item.setBackgroundResource(R.drawable.cam_v2_step_bg);
    item.setMinimumHeight(56);
    item.setGravity(Gravity.CENTER_VERTICAL);

    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    itemParams.setMargins(0, 8, 0, 0);

    // SSID 名称
    TextView ssidText = new TextView(this);
    ssidText.setText(ssid);
    ssidText.setTextColor(ContextCompat.getColor(this, R.color.cam_v2_ink));
    ssidText.setTextSize(15);
    ssidText.setPadding(0, 0, 16, 0);
    LinearLayout.LayoutParams ssidParams = new LinearLayout.LayoutParams(0,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    ssidParams.weight = 1;
    item.addView(ssidText, ssidParams);

    // 信号强度
    TextView signalText = new TextView(this);
    // Maps the RSSI into five buckets, 0 to 4, so the label shows at most 4, never 5.
    int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
    signalText.setText(getString(R.string.cam_signal_format, level));
    signalText.setTextColor(ContextCompat.getColor(this, R.color.cam_v2_ink_3));
    signalText.setTextSize(13);
    item.addView(signalText);

    // 连接状态标识（已连接时显示），默认空，后续由 updateWifiItemMarking 控制
    TextView statusText = new TextView(this);
    statusText.setTextSize(13);
    statusText.setPadding(16, 0, 0, 0);
    item.addView(statusText);

    // Each row's listener captures its own SSID, so a tap connects to exactly the network on that
    // row.
    item.setOnClickListener(v -> connectToHotspot(ssid));

    wifiListContainer.addView(item, itemParams);

    // 记录该项与具体 SSID 的映射，方便后续在连上摄像头时进行标记
    wifiSsidTextMap.put(ssid, ssidText);
    wifiStatusTextMap.put(ssid, statusText);

    // 根据当前连接状态，初始化标记
    updateWifiItemMarking(ssid);
  }

  /**
   * 清空扫描列表中的所有项，并重置内部映射和占位提示
   */
  private void clearWifiItems() {
    wifiListContainer.removeAllViews();
    wifiSsidTextMap.clear();
    wifiStatusTextMap.clear();
    if (wifiListHint != null) {
      wifiListHint.setVisibility(View.GONE);
    }
  }

  /**
   * 根据当前已连接的摄像头热点名称，更新扫描列表中的样式和状态标记
   */
  private void refreshWifiItemMarking() {
    for (String ssid : wifiSsidTextMap.keySet()) {
      updateWifiItemMarking(ssid);
    }
  }

  private void updateWifiItemMarking(String ssid) {
    TextView ssidView = wifiSsidTextMap.get(ssid);
    TextView statusView = wifiStatusTextMap.get(ssid);
    // A missing view means the SSID has no row in the current list, so there is nothing to
    // restyle.
    if (ssidView == null || statusView == null) {
      return;
    }

    // ssid comes from a map key, so equals is safe to call on it; a null connectedSsid simply
    // yields false.
    boolean isConnected = ssid.equals(connectedSsid);

    // 已连接摄像头使用成功色文字，未连接使用默认文字色
    int textColor = ContextCompat.getColor(this, isConnected ? R.color.cam_v2_success : R.color.cam_v2_ink);
    ssidView.setTextColor(textColor);

    // 已连接时标记"已连接"，否则留空
    statusView.setText(isConnected ? getString(R.string.cam_status_connected) : "");
    // The colour is always the success colour; the empty text makes it invisible on rows that are
    // not connected.
    statusView.setTextColor(ContextCompat.getColor(this, R.color.cam_v2_success));
  }

  private void connectToHotspot(String ssid) {
    // A tap during a pending connection only shows a toast; it is not queued.
    if (isConnecting) {
      showToast(getString(R.string.cam_connecting_wait));
      return;
    }

    isConnecting = true;
    // The selection is recorded before the result is known. onUnavailable, onLost and
    // cancelConnect set it back to null.
    connectedSsid = ssid;
    deviceAuthenticated = false;
    isAuthing = false;
    retryAuthBtn.setVisibility(View.GONE);
    updatePrimaryActionButton();
    updateCancelButton();
    statusText.setText(getString(R.string.cam_connecting_ssid, ssid));

    // 使用 CamWifiConnector 进行连接
    wifiConnector.connect(
        this,
        ssid,
        new CamWifiConnector.Listener() {
          @Override
          public void onAvailable(Network network) {
            // The flag and cancel button are updated directly in the callback, while the rest of
            // the UI work is posted to mainHandler.
            isConnecting = false;
            updateCancelButton();
            showToast(getString(R.string.cam_connected_ssid, ssid));

            // 切换到主线程更新UI
            mainHandler.post(
                () -> {
                  statusText.setText(getString(R.string.cam_wifi_connected));
                  showWifiConnectedState(ssid);
                  refreshWifiItemMarking();
                  // 连接成功后，进入设备鉴权
                  startDeviceAuth();
                });
          }

          @Override
          public void onUnavailable() {
            isConnecting = false;
            updateCancelButton();
            showToast(getString(R.string.cam_connect_failed_settings, ssid));

            mainHandler.post(
                () -> {
                  // Clearing the selection before refreshWifiItemMarking removes the highlight
                  // from the row.
                  connectedSsid = null;
                  deviceAuthenticated = false;
                  isAuthing = false;
                  updatePrimaryActionButton();
                  retryAuthBtn.setVisibility(View.GONE);
                  statusText.setText(getString(R.string.cam_wifi_settings_retry));
                  // Passing DISABLED forces the disconnected panel whatever the radio's real state
                  // is.
                  updateWifiStatus(WifiManager.WIFI_STATE_DISABLED);
                  refreshWifiItemMarking();
                  // 提示用户前往系统设置页
                  openWifiSettings();
                });
          }

          @Override
          public void onLost() {
            isConnecting = false;
            updateCancelButton();
            showToast(getString(R.string.cam_conn_lost, ssid));
            mainHandler.post(
                () -> {
                  connectedSsid = null;
                  deviceAuthenticated = false;
                  isAuthing = false;
                  updatePrimaryActionButton();
                  retryAuthBtn.setVisibility(View.GONE);
                  statusText.setText(R.string.cam_ready);
                  updateWifiStatus(WifiManager.WIFI_STATE_DISABLED);
                  refreshWifiItemMarking();
                });
          }
        });
  }

  private void openWifiSettings() {
    try {
      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      // Any exception from starting settings is caught and only logged, for example when no
      // activity handles the action.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (Exception e) {
      Log.e(TAG, "Failed to open WiFi settings", e);
    }
  }

  /**
   * 在 Wi‑Fi 已连上的前提下，调用设备鉴权接口确认摄像头可用
   */
  private void startDeviceAuth() {
    if (deviceAuth == null) {
      deviceAuth = new CamDeviceAuth();
    }
    // Resetting before the request makes step 2 show the warning style while the request is
    // pending, and hides any old retry button.
    deviceAuthenticated = false;
    isAuthing = true;
    retryAuthBtn.setVisibility(View.GONE);
    statusText.setText(getString(R.string.cam_authing));
    updatePrimaryActionButton();

    // The same address is passed to the live screen in connectToCamera.
    deviceAuth.authenticate(
        CamConfig.DEFAULT_SERVER_IP,
        new CamDeviceAuth.Callback() {
          @Override
          public void onResult(boolean success, String message) {
            // Success sets deviceAuthenticated, so updatePrimaryActionButton enables step 2.
            // Failure leaves step 2 in the warning style and shows the retry button.
            deviceAuthenticated = success;
            isAuthing = false;
            if (success) {
              // The SSID goes into the message only if one is still recorded and non-empty;
              // otherwise the generic text is used.
              String statusMsg =
                  connectedSsid != null && !connectedSsid.isEmpty()
                      ? getString(R.string.cam_auth_ok_ssid, connectedSsid)
                      : getString(R.string.cam_auth_ok);
              statusText.setText(statusMsg);
            } else {
              statusText.setText(getString(R.string.cam_auth_no_device));
            }
            updatePrimaryActionButton();
            retryAuthBtn.setVisibility(success ? View.GONE : View.VISIBLE);
          }
        });
  }

  /**
   * 重试设备鉴权。
   */
  private void retryDeviceAuth() {
    // isWifiConnected only checks that a hotspot is recorded, so a retry is allowed whenever
    // connectedSsid is set.
    if (!isWifiConnected()) {
      showToast(getString(R.string.cam_wifi_lost_reconnect));
      return;
    }
    startDeviceAuth();
  }

  /**
   * 取消当前正在进行的连接，恢复到可重新选择的状态
   */
  private void cancelConnect() {
    // All flags are reset before the helpers are stopped, so the later updatePrimaryActionButton
    // draws the idle state: step 1 enabled, step 2 grey.
    isConnecting = false;
    connectedSsid = null;
    deviceAuthenticated = false;
    isAuthing = false;
    if (deviceAuth != null) {
      deviceAuth.cancel();
    }
    if (wifiConnector != null) {
      wifiConnector.disconnect();
    }
    updatePrimaryActionButton();
    statusText.setText(R.string.cam_ready);
    updateWifiStatus(WifiManager.WIFI_STATE_DISABLED);
    cancelConnectBtn.setVisibility(View.GONE);
    retryAuthBtn.setVisibility(View.GONE);
    refreshWifiItemMarking();
    showToast(getString(R.string.cam_connect_cancelled));
  }

  private void updateCancelButton() {
    // The cancel button is shown only while a connection is pending; it hides as soon as any
    // listener callback clears isConnecting.
    cancelConnectBtn.setVisibility(isConnecting ? View.VISIBLE : View.GONE);
  }

  private void updateConnectButtonState(boolean enabled) {
    updatePrimaryActionButton();
  }

  /**
   * 根据当前连接 / 鉴权状态，更新第 1 步、第 2 步的可用性与提示文案
   */
  private void updatePrimaryActionButton() {
    // Guards against calls made before the views are bound.
    if (stepWifiBtn == null || stepLiveBtn == null) {
      return;
    }

    // Example: tapping a row sets connectedSsid and isConnecting=true, so hasConnect is false and
    // step 2 is grey. onAvailable clears isConnecting, so hasConnect is true while auth is pending
    // and step 2 turns warning. A successful result makes canEnterLive true and step 2 primary.
    boolean hasConnect = connectedSsid != null && !isConnecting;
    boolean canEnterLive = hasConnect && deviceAuthenticated && !isAuthing;

    // 第 1 步：只在非扫描、非连接中时可重复点击（用于重新搜索）
    stepWifiBtn.setEnabled(!isScanning && !isConnecting);
    // 更新第 1 步UI：无论是否已连接，都显示 Wi-Fi 图标；已连接时用成功色，否则用主色
    if (stepWifiIcon != null) {
      if (hasConnect) {
        stepWifiIcon.setImageResource(R.drawable.ic_ion_wifi);
        stepWifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_success));
      } else {
        stepWifiIcon.setImageResource(R.drawable.ic_ion_wifi);
        stepWifiIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_primary));
      }
    }
    // 第 1 步背景：连接成功时使用成功样式圆底
    if (stepWifiCircle != null) {
      stepWifiCircle.setBackgroundResource(hasConnect ? R.drawable.cam_v2_step_circle_success : R.drawable.cam_v2_step_circle);
    }
    // 第 2 步：可进入时用主色圆底，已连接未就绪时用警告色，否则用默认圆底
    stepLiveBtn.setEnabled(canEnterLive);
    if (stepLiveIcon != null && stepLiveCircle != null) {
      if (canEnterLive) {
        stepLiveIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_primary));
        stepLiveCircle.setBackgroundResource(R.drawable.cam_v2_step_circle_primary);
      } else if (hasConnect) {
        // 已连接但仍在鉴权或失败：警告色
        stepLiveIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_warning));
        stepLiveCircle.setBackgroundResource(R.drawable.cam_v2_step_circle_warning);
      } else {
        // 未连接：深灰色
        stepLiveIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_ink_3));
        stepLiveCircle.setBackgroundResource(R.drawable.cam_v2_step_circle);
      }
    }
    // 第 2 步已点亮时，隐藏连接提示
    if (connectHintText != null) {
      connectHintText.setVisibility(canEnterLive ? View.GONE : View.VISIBLE);
    }
  }

  private void updateWifiStatus(int state) {
    if (wifiDisconnectedState == null || wifiConnectedState == null) return;
    
    if (state == WifiManager.WIFI_STATE_ENABLED) {
      // The connected panel is shown only after authentication succeeds. An ENABLED broadcast that
      // arrives before the auth result switches the panel back to disconnected, even though
      // onAvailable had just shown it.
      boolean isConnectedToDevice = connectedSsid != null && deviceAuthenticated;
      if (isConnectedToDevice) {
        showWifiConnectedState(connectedSsid);
      } else {
        // 已开启 WiFi 但未连接摄像头热点，显示未连摄像头状态
        wifiDisconnectedState.setVisibility(View.VISIBLE);
        wifiConnectedState.setVisibility(View.GONE);
        wifiStatusIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
        wifiStatusIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_ink_3));
        wifiStatusText.setText(R.string.cam_wifi_status_disconnected);
        wifiStatusText.setTextColor(ContextCompat.getColor(this, R.color.cam_v2_ink));
        wifiStatusDesc.setText(R.string.cam_wifi_status_desc_disconnected);
      }
    } else {
      // 其他状态 -> 显示未连接状态
      wifiDisconnectedState.setVisibility(View.VISIBLE);
      wifiConnectedState.setVisibility(View.GONE);
      wifiStatusIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
      wifiStatusIcon.setColorFilter(ContextCompat.getColor(this, R.color.cam_v2_ink_3));
      wifiStatusText.setText(R.string.cam_wifi_status_disconnected);
      wifiStatusText.setTextColor(ContextCompat.getColor(this, R.color.cam_v2_ink));
      wifiStatusDesc.setText(R.string.cam_wifi_status_desc_disconnected);
    }
  }

  private void showWifiConnectedState(String ssid) {
    if (wifiDisconnectedState == null || wifiConnectedState == null || wifiConnectedTitle == null) return;
    
    wifiDisconnectedState.setVisibility(View.GONE);
    wifiConnectedState.setVisibility(View.VISIBLE);
    // The title is the localized label, a space, then the SSID.
    wifiConnectedTitle.setText(getString(R.string.cam_wifi_status_connected) + " " + ssid);
    
  }

  private void connectToCamera() {
    // Checks run in order: a recorded hotspot first, then authentication, each with its own toast.
    if (!isWifiConnected()) {
      showToast(getString(R.string.cam_connect_hotspot_first));
      return;
    }

    if (!deviceAuthenticated) {
      showToast(getString(R.string.cam_auth_failed_enter));
      return;
    }

    statusText.setText(R.string.cam_connecting);

    Intent intent = new Intent(CamHomeActivity.this, CamLiveActivity.class);
    // The server address and SSID travel as intent extras under the keys "server_ip" and
    // "wifi_ssid"; the receiving screen must read the same keys.
    intent.putExtra("server_ip", CamConfig.DEFAULT_SERVER_IP);
    intent.putExtra("wifi_ssid", connectedSsid);
    startActivity(intent);
  }

  private void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  private void registerBroadcastReceivers() {
    // 注册WiFi扫描完成广播
    IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    // Both receivers are registered once in onCreate and unregistered in onDestroy, so they live
    // exactly as long as the activity.
    registerReceiver(wifiScanReceiver, scanFilter);

    // 注册WiFi状态改变广播
    IntentFilter stateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    registerReceiver(wifiStateReceiver, stateFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stopping authentication and the network request before unregistering keeps their callbacks
    // from updating a screen that is going away.
    if (deviceAuth != null) {
      deviceAuth.cancel();
    }
    // 取消所有WiFi网络请求
    if (wifiConnector != null) {
      wifiConnector.disconnect();
    }
    // 取消注册广播接收器
    unregisterReceiver(wifiScanReceiver);
    unregisterReceiver(wifiStateReceiver);
  }

  // ==================== 语言切换 ====================

  @Override
  protected void attachBaseContext(Context base) {
    // Wraps the base context so the stored language applies before any resources load; a new
    // choice therefore needs recreate to take effect.
    super.attachBaseContext(CamLocaleManager.apply(base));
  }

  private void setupLanguageSwitch() {
    updateLanguageButtonLabel();
    languageBtn.setOnClickListener(v -> showLanguageDialog());
  }

  private void updateLanguageButtonLabel() {
    String lang = CamLocaleManager.getLanguage(this);
    // Only "en" and "zh" are matched explicitly. Any other stored value follows the device locale:
    // Chinese if its language is zh, English otherwise.
    if ("en".equals(lang)) {
      languageBtn.setText(R.string.cam_language_english);
    } else if ("zh".equals(lang)) {
      languageBtn.setText(R.string.cam_language_chinese);
    } else {
      String sysLang = Locale.getDefault().getLanguage();
      languageBtn.setText("zh".equalsIgnoreCase(sysLang)
          ? getString(R.string.cam_language_chinese)
          : getString(R.string.cam_language_english));
    }
  }

  private void showLanguageDialog() {
    // Codes and labels are parallel arrays, so index 0 of the codes pairs with the system label.
    String[] langCodes = {"", "zh", "en"};
    String[] langLabels = {
        getString(R.string.cam_language_system),
        getString(R.string.cam_language_chinese),
        getString(R.string.cam_language_english)
    };
    String current = CamLocaleManager.getLanguage(this);
    // Example: a stored "en" matches index 2, so English is pre-checked; a value not in the list
    // leaves the check on index 0.
    int checked = 0;
    for (int i = 0; i < langCodes.length; i++) {
      if (langCodes[i].equals(current)) { checked = i; break; }
    }
    new AlertDialog.Builder(this)
        .setTitle(R.string.cam_language_title)
        .setSingleChoiceItems(langLabels, checked, (dialog, which) -> {
          CamLocaleManager.setLanguage(this, langCodes[which]);
          dialog.dismiss();
          // recreate destroys and rebuilds the activity, so onDestroy runs and also ends any
          // current connection and authentication.
          recreate();
        })
        .show();
  }

  private boolean isWifiConnected() {
    // 只检查本页记录的连接状态（鉴权结果由调用方另行判断，重试鉴权正是在鉴权失败后进行）
    return connectedSsid != null;
  }
}
