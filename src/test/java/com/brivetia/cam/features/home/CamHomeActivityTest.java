/*
 * Drives the home screen under Robolectric through Wi-Fi scanning, joining a camera hotspot, the
 * device check and the language choice. setUp gives the shadow Wi-Fi manager three scan results,
 * and the tests expect only the two camera names to be listed. Joining means scanning, tapping a
 * row and then firing the single registered network callback by hand. The device check then talks
 * to a real process started by CamDeviceRunner, so those tests poll with await while idling the
 * main looper. tearDown stops any such process so its ports are free for the next test.
 */
package com.brivetia.cam.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivetia.cam.CamApp;
import com.brivetia.cam.CamDeviceRunner;
import com.brivetia.cam.R;
import com.brivetia.cam.config.CamConfig;
import com.brivetia.cam.features.live.CamLiveActivity;
import com.brivetia.cam.features.live.CamMediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CamHomeActivityTest {

    /**
     * These are the four permissions the scan asks for. The results array in the permission test
     * follows this order, so its index 1 is coarse location.
     */
    private static final String[] SCAN_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowWifiManager wifi;
    private CamDeviceRunner device;

    @Before
    public void setUp() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // The shadow is kept so tests can make a later startScan call fail.
        wifi = shadowOf(wifiManager);
        // HomeNet has the strongest signal but is expected to be left out. The quoted name is
        // expected to appear exactly as given, quotes included.
        wifi.setScanResults(Arrays.asList(
                hotspot("XY-Cam-1", -45), hotspot("HomeNet", -40), hotspot("\"XY-Cam-2\"", -85)));
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that started a camera process have one to stop. Stopping it waits for the
        // exit so the next test can bind the same ports.
        if (device != null) device.stop();
    }

    @Test
    public void scanListsOnlyCameraHotspotsWithTheirSignal() {
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        CamHomeActivity home = scan(start());

        // Two rows: HomeNet is dropped and both camera entries are kept.
        assertEquals(2, home.wifiListContainer.getChildCount());
        // The shown signal is the level in 5 buckets from calculateSignalLevel, passed to
        // cam_signal_format.
        assertRow(home, 0, "XY-Cam-1", WifiManager.calculateSignalLevel(-45, 5));
        assertRow(home, 1, "\"XY-Cam-2\"", WifiManager.calculateSignalLevel(-85, 5));
    }

    @Test
    public void scanAsksForPermissionsAndStopsWhenWifiIsOffOrTheScanIsRefused() {
        CamHomeActivity home = start();
        home.stepWifiBtn.performClick();
        // 1001 is the request code the screen uses for the scan permissions. The results below are
        // delivered with the same code.
        assertEquals(1001, shadowOf(home).getLastRequestedPermission().requestCode);
        // Only coarse location is denied. One denial is enough for the need-permission toast and
        // no scan.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(1001, SCAN_PERMISSIONS, denied);
        assertEquals(home.getString(R.string.cam_perm_need_scan), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        // new int[4] is all zeros, which is PERMISSION_GRANTED for every entry, so this time the
        // scan goes ahead.
        home.onRequestPermissionsResult(1001, SCAN_PERMISSIONS, new int[4]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(2, home.wifiListContainer.getChildCount());

        // A refused scan shows a toast and leaves the scan button enabled, so the user can try
        // again.
        wifi.setStartScanSucceeds(false);
        home.stepWifiBtn.performClick();
        assertEquals(home.getString(R.string.cam_scan_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(home.stepWifiBtn.isEnabled());

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off, the click stops at the enable-Wi-Fi toast before any scan.
        home.stepWifiBtn.performClick();
        assertEquals(home.getString(R.string.cam_wifi_enable_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joiningAVerifiedCameraOpensTheLiveScreen() throws Exception {
        // The process is started before joining, so the check that follows onAvailable can reach
        // it.
        device = CamDeviceRunner.start(CamDeviceRunner.ZERO_TOKEN);
        CamHomeActivity home = joinFirstHotspot();
        // Live stays disabled while only connecting; it needs a passed device check.
        assertFalse(home.stepLiveBtn.isEnabled());

        // Robolectric does not join networks, so the test calls the one registered callback the
        // way the system would once the hotspot is up.
        networkCallback().onAvailable(ShadowNetwork.newInstance(1));
        // The check talks to a real process, so await keeps idling the main looper while polling,
        // for up to 10 s.
        await(() -> home.stepLiveBtn.isEnabled());
        assertEquals(home.getString(R.string.cam_auth_ok_ssid, "XY-Cam-1"), home.statusText.getText().toString());
        assertEquals(View.GONE, home.retryAuthBtn.getVisibility());

        home.stepLiveBtn.performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(CamLiveActivity.class.getName(), live.getComponent().getClassName());
        // The live screen receives the configured server IP and the joined SSID as extras.
        assertEquals(CamConfig.DEFAULT_SERVER_IP, live.getStringExtra("server_ip"));
        assertEquals("XY-Cam-1", live.getStringExtra("wifi_ssid"));
    }

    @Test
    public void deviceCheckFailsWithoutTheCameraOrItsTokenAndRetryPasses() throws Exception {
        // No camera process is running yet, so the check is expected to end in the no-device
        // message with retry shown.
        CamHomeActivity home = joinFirstHotspot();
        String noDevice = home.getString(R.string.cam_auth_no_device);
        networkCallback().onAvailable(ShadowNetwork.newInstance(1));
        await(() -> home.statusText.getText().toString().equals(noDevice));
        assertEquals(View.VISIBLE, home.retryAuthBtn.getVisibility());

        // This process has a token other than ZERO_TOKEN. The test expects the same no-device
        // message and Live still disabled.
        device = CamDeviceRunner.start("11".repeat(32));
        home.retryAuthBtn.performClick();
        // Retry hides itself at once. Its return to VISIBLE marks the end of the failed second
        // check.
        assertEquals(View.GONE, home.retryAuthBtn.getVisibility());
        await(() -> home.retryAuthBtn.getVisibility() == View.VISIBLE);
        assertEquals(noDevice, home.statusText.getText().toString());
        assertFalse(home.stepLiveBtn.isEnabled());

        // Stopped first so the new process can bind the same ports.
        device.stop();
        device = CamDeviceRunner.start(CamDeviceRunner.ZERO_TOKEN);
        home.retryAuthBtn.performClick();
        await(() -> home.stepLiveBtn.isEnabled());
        assertEquals(View.GONE, home.retryAuthBtn.getVisibility());
    }

    @Test
    public void cancelLostAndUnavailableResetTheScreen() {
        CamHomeActivity home = joinFirstHotspot();
        assertEquals(View.VISIBLE, home.cancelConnectBtn.getVisibility());
        // Cancel returns to ready and unregisters the network request, which the empty callback
        // set confirms.
        home.cancelConnectBtn.performClick();
        assertEquals(home.getString(R.string.cam_ready), home.statusText.getText().toString());
        assertEquals(View.GONE, home.cancelConnectBtn.getVisibility());
        assertTrue(connectivity().getNetworkCallbacks().isEmpty());

        // Tapping the row again registers a fresh request, so networkCallback finds exactly one
        // again.
        home.wifiListContainer.getChildAt(0).performClick();
        // Losing the network toasts with the SSID and resets to ready with scanning enabled.
        networkCallback().onLost(ShadowNetwork.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.cam_conn_lost, "XY-Cam-1"), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.cam_ready), home.statusText.getText().toString());
        assertTrue(home.stepWifiBtn.isEnabled());

        home.wifiListContainer.getChildAt(0).performClick();
        // Unavailable leads to the settings-retry status and opens the system Wi-Fi settings. The
        // null on the second read proves only one activity was started.
        networkCallback().onUnavailable();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.cam_wifi_settings_retry), home.statusText.getText().toString());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void languageChoiceRecreatesTheScreensInThatLanguage() throws Exception {
        // The same controller is reused so each recreated instance can be fetched from it after a
        // language choice.
        ActivityController<CamHomeActivity> controller = Robolectric.buildActivity(CamHomeActivity.class).setup();
        // Item 1 carries the label 中文, and the recreated screen shows the ready text in that
        // language.
        assertEquals("就绪", chooseLanguage(controller, 1, "中文").statusText.getText().toString());

        // A new CamApp attached to the same base context must read the same language, so the
        // choice is expected to be kept and not only held by the running app.
        CamApp freshApp = new CamApp();
        ReflectionHelpers.callInstanceMethod(freshApp, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals("就绪", freshApp.getString(R.string.cam_ready));
        // Screens created afterwards also come up in the chosen language, and so does the media
        // library's empty text.
        assertEquals("就绪", start().statusText.getText().toString());
        CamMediaActivity media = Robolectric.buildActivity(CamMediaActivity.class).setup().get();
        assertEquals("暂无文件", ((TextView) media.findViewById(R.id.cam_media_empty)).getText().toString());

        // Item 2 is English.
        assertEquals("Ready", chooseLanguage(controller, 2, "English").statusText.getText().toString());
        // Once the qualifiers are zh, item 0 is expected to show the label 中文 and the Chinese
        // ready text.
        RuntimeEnvironment.setQualifiers("zh");
        assertEquals("就绪", chooseLanguage(controller, 0, "中文").statusText.getText().toString());
    }

    /** Taps the language button, picks the dialog's item and returns the recreated screen. */
    private static CamHomeActivity chooseLanguage(ActivityController<CamHomeActivity> controller, int item, String label) {
        // The old instance is held so the identity check can prove the activity was recreated, not
        // merely updated.
        CamHomeActivity before = controller.get();
        before.languageBtn.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the dialog row with position and id both set to item. Idling then lets the
        // recreation run before the new instance is read.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        CamHomeActivity after = controller.get();
        assertTrue(after != before);
        assertEquals(label, after.languageBtn.getText().toString());
        return after;
    }

    private CamHomeActivity start() {
        return Robolectric.buildActivity(CamHomeActivity.class).setup().get();
    }

    private static CamHomeActivity scan(CamHomeActivity home) {
        home.stepWifiBtn.performClick();
        // Runs main-looper tasks due within the next 1600 ms of Robolectric's clock; the list
        // checks in these tests depend on that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return home;
    }

    /** Scans with the permissions granted and taps the first camera hotspot. */
    private CamHomeActivity joinFirstHotspot() {
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        CamHomeActivity home = scan(start());
        home.wifiListContainer.getChildAt(0).performClick();
        // Tapping a row shows the connecting status with the SSID before any network callback
        // fires.
        assertEquals(home.getString(R.string.cam_connecting_ssid, "XY-Cam-1"), home.statusText.getText().toString());
        return home;
    }

    private org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private ConnectivityManager.NetworkCallback networkCallback() {
        // Exactly one registered callback is required. A request left over from an earlier join
        // would fail here.
        assertEquals(1, connectivity().getNetworkCallbacks().size());
        return connectivity().getNetworkCallbacks().iterator().next();
    }

    private static void assertRow(CamHomeActivity home, int index, String ssid, int level) {
        LinearLayout row = (LinearLayout) home.wifiListContainer.getChildAt(index);
        assertEquals(ssid, ((TextView) row.getChildAt(0)).getText().toString());
        // The second cell must be cam_signal_format filled with the expected level.
        assertEquals(home.getString(R.string.cam_signal_format, level), ((TextView) row.getChildAt(1)).getText().toString());
    }

    private static ScanResult hotspot(String ssid, int level) {
        // Only SSID and level are set; every other field keeps its default.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // CamDeviceRunner.poll checks every 20 ms of real time and idles the main looper between
        // checks. It returns false after 10 000 ms, which fails the test with "timed out".
        assertTrue("timed out", CamDeviceRunner.poll(condition, 10_000,
                () -> shadowOf(Looper.getMainLooper()).idle()));
    }
}
