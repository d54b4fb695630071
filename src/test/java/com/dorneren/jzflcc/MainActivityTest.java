/*
 * Drives MainActivity through Robolectric the way Unity does: each test sends a JSON command
 * string to the static UnityCallAndroid bridge, then checks the returned string along with what
 * landed in the Android log, started activities, broadcasts, toasts and dialogs. The stubbed SDKs
 * and the Unity side record their calls with Log, so logs(tag) is how most tests see the effects.
 * Static state in MainActivity outlives a single activity, so start() resets it before a fresh
 * activity is built. awaitDownload lets tests wait on the background update download.
 */
package com.dorneren.jzflcc;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import util.XXData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Log tag the WeChat SDK writes under; counting WX_DECLINED messages in it tells how many
     * requests got as far as the SDK.
     */
    static final String WX_SDK = "MicroMsg.SDK.WXApiImplV10";
    static final String WX_DECLINED = "sendReq failed for wechat app signature check failed";
    /**
     * A well-formed WXPay command; one test derives a malformed one from it by renaming the
     * nonceStr key.
     */
    static final String PAY = "{\"cmd\":\"WXPay\",\"appId\":\"wxapp\",\"partnerid\":\"1900\",\"prepayid\":\"wx20\","
            + "\"package\":\"Sign=WXPay\",\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"signType\":\"s1\"}";

    MainActivity activity;
    ShadowApplication app;

    /**
     * Runs before every test, and the reset has to come before buildActivity, because setup
     * already consults curChannel, as the lifecycle test shows by getting an AppLog onResume
     * entry.
     */
    @Before
    public void start() throws ReflectiveOperationException {
        // wxApi is private, hence reflection; Field.set with a null target works only on a static
        // field, and clearing it keeps a WeChat API made in an earlier test from carrying over.
        Field wxApi = MainActivity.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(null, null);
        MainActivity.curChannel = MainActivity.AdChannel.None;
        // Cleared so a value left by an earlier test's permission grant cannot make a later
        // GetOAID reply look filled.
        XXData.OAID = "";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = shadowOf(activity.getApplication());
    }

    /**
     * Messages only, in logging order, of the entries ShadowLog holds for the tag in the current
     * test; other test classes import it too.
     */
    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Shorthand for the Unity bridge: returns UnityCallAndroid's reply, and a JSONException from
     * parsing reaches the caller.
     */
    static String call(String json) throws JSONException {
        return MainActivity.UnityCallAndroid(json);
    }

    @Test
    public void startReportsLifecycleToTheAdChannel() {
        MainActivity.curChannel = MainActivity.AdChannel.ByteDance1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(controller.get(), MainActivity.inst);
        // setup runs create, start and resume, so under ByteDance1 the resume is already in AppLog
        // before pause adds the second entry.
        controller.pause();
        assertEquals(List.of("onResume MainActivity", "onPause MainActivity"), logs("AppLog"));

        // Under TX1 a resume reports START_APP to GDT instead, and AppLog gains nothing, staying
        // at its two entries.
        MainActivity.curChannel = MainActivity.AdChannel.TX1;
        controller.resume().pause();
        assertEquals(List.of("action START_APP"), logs("GDTAction"));
        assertEquals(2, logs("AppLog").size());
    }

    @Test
    public void requestPremissionAsksThenCompletesOnTheResult() throws Exception {
        // The command replies "none" and leaves the outcome to the permission callback, so Unity
        // hears nothing until the result arrives.
        assertEquals("none", call("{\"cmd\":\"requestPremission\"}"));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertTrue(logs("Unity").isEmpty());

        // Echoing code 1 with all three granted (0 is PERMISSION_GRANTED) completes the flow;
        // GetOAID is then non-empty because the MSA stub hands the listener a random id.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {0, 0, 0});
        assertEquals(List.of("GameManager.OnJavaCall: RequestPremissionCompleted"), logs("Unity"));
        assertFalse(call("{\"cmd\":\"GetOAID\"}").isEmpty());
    }

    @Test
    public void requestPremissionAsksAgainAfterARefusal() throws Exception {
        // Marks the phone permission as one to explain; with that flag on and the permission
        // refused (-1), Unity is still told once that the request completed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        call("{\"cmd\":\"requestPremission\"}");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {-1, 0, 0});
        assertEquals(List.of("GameManager.OnJavaCall: RequestPremissionCompleted"), logs("Unity"));
    }

    @Test
    public void requestPremissionWhenAlreadyGrantedCompletesAtOnce() throws Exception {
        // With all three already granted, no system request is made and completion is sent
        // straight away.
        app.grantPermissions(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        call("{\"cmd\":\"requestPremission\"}");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of("GameManager.OnJavaCall: RequestPremissionCompleted"), logs("Unity"));
        assertFalse(call("{\"cmd\":\"GetOAID\"}").isEmpty());
    }

    @Test
    public void getImeiFallsBackToAndroidIdWhenRefused() throws Exception {
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        // GetIMEI returns the telephony device id; once the shadow's read-phone-state check is
        // turned off, it answers with the ANDROID_ID value instead.
        phone.setDeviceId("860000000000001");
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("860000000000001", call("{\"cmd\":\"GetIMEI\"}"));
        phone.setReadPhoneStatePermission(false);
        assertEquals("a1b2c3d4", call("{\"cmd\":\"GetIMEI\"}"));
    }

    @Test
    public void batteryIsLevelOverScale() throws Exception {
        // The Battery command reads this sticky broadcast: 37 over a scale of 50 is 0.74, returned
        // as the percentage "74".
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals("74", call("{\"cmd\":\"Battery\"}"));
    }

    @Test
    public void updateApkDownloadsAndOpensTheInstaller() throws Exception {
        // Local server on a port the system picks (0); it answers 200 with the body for a plain
        // path and 404 when the URL has any query, so one server covers both success and failure.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            byte[] body = "APK-BYTES".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        try {
            // The download runs off the main thread behind a dialog; once it finishes, the file
            // must be opened through the app's content provider with the install action and the
            // APK type.
            call("{\"cmd\":\"UpdateApk\",\"url\":\"" + url + "\"}");
            awaitDownload();
            Intent install = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            assertEquals(Uri.parse("content://com.dorneren.jzflcc.provider/update/update.apk"), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(activity.getExternalFilesDir(null), "update.apk");
            assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath())));

            // A 404 download must not launch the installer.
            call("{\"cmd\":\"UpdateApk\",\"url\":\"" + url + "?missing\"}");
            awaitDownload();
            assertNull(app.getNextStartedActivity());
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, and the dialog must still end up closed
        // rather than left showing.
        call("{\"cmd\":\"UpdateApk\",\"url\":\"" + url + "\"}");
        awaitDownload();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits, bounded, for the download dialog to close, running what the app queued on the main thread. */
    public static void awaitDownload() throws InterruptedException {
        // At most 100 rounds of 100 ms, about ten seconds. Idling the main looper runs what the
        // download thread posted there, since Robolectric's paused main looper holds posted work
        // until idled. With no dialog at all it returns at once.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void wxPayAndShareReachTheWeChatSdk() throws Exception {
        call("{\"cmd\":\"requestPremission\"}");
        // Renaming the nonceStr key makes reading the command throw, and no decline appears in the
        // SDK log, so nothing was sent.
        assertThrows(JSONException.class, () -> call(PAY.replace("nonceStr", "nonce")));
        assertFalse(logs(WX_SDK).contains(WX_DECLINED));
        // A complete order returns "none" and shows exactly one decline, which proves it reached
        // the SDK.
        assertEquals("none", call(PAY));
        assertEquals(1, logs(WX_SDK).stream().filter(WX_DECLINED::equals).count());
        // Sharing goes through the same SDK, raising the count to two.
        MainActivity.UnityCallAndroidWXShare(0, new byte[] {1, 2, 3}, new byte[] {1});
        assertEquals(2, logs(WX_SDK).stream().filter(WX_DECLINED::equals).count());
    }

    @Test
    public void channelFollowsCurChannel() throws Exception {
        // Under ByteDance1 the reply is the sub-channel HumeSDK reads from the APK's
        // META-INF/channel entry, falling back to ml_dy1 when that entry is missing or empty;
        // pointing sourceDir at a hand-built zip lets both cases be tried.
        MainActivity.curChannel = MainActivity.AdChannel.ByteDance1;
        assertEquals("ml_dy1", call("{\"cmd\":\"Channel\"}"));
        File apk = new File(activity.getCacheDir(), "channel.apk");
        activity.getApplicationInfo().sourceDir = apk.getPath();
        for (String sub : new String[] {"", "ml_dy7"}) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("META-INF/channel"));
                zip.write(sub.getBytes());
            }
            assertEquals(sub.isEmpty() ? "ml_dy1" : sub, call("{\"cmd\":\"Channel\"}"));
        }
        // The other channels answer fixed names.
        MainActivity.curChannel = MainActivity.AdChannel.TX1;
        assertEquals("ml_tx1_gdt_10", call("{\"cmd\":\"Channel\"}"));
        MainActivity.curChannel = MainActivity.AdChannel.None;
        assertEquals("ml_mine", call("{\"cmd\":\"Channel\"}"));
    }

    @Test
    public void adEventsReachTheChannelsSdk() throws Exception {
        // The same commands go out under each channel; under None, neither AppLog nor GDTAction
        // gets anything.
        String init = "{\"cmd\":\"InitADSdk\",\"channel\":\"huawei\"}";
        String register = "{\"cmd\":\"RegisterCall\",\"channel\":\"wechat\",\"isOk\":\"%s\"}";
        String purchase = "{\"cmd\":\"PurchaseCall\",\"shopId\":\"shop7\",\"channel\":\"alipay\",\"money\":\"%s\"}";
        call(init);
        call(String.format(register, "1"));
        call(String.format(purchase, "6"));
        assertTrue(logs("AppLog").isEmpty());
        assertTrue(logs("GDTAction").isEmpty());

        // ByteDance1: isOk "1" is success and "0" failure, and money "6" is sent on as amount 6.
        MainActivity.curChannel = MainActivity.AdChannel.ByteDance1;
        call(init);
        call(String.format(register, "1"));
        call(String.format(register, "0"));
        call(String.format(purchase, "6"));
        assertEquals(List.of(
                "init appId=YOUR_BYTEDANCE_APP_ID channel=huawei uriConfig=0 enablePlay=true autoStart=true",
                "register method=wechat success=true",
                "register method=wechat success=false",
                "purchase type=recharge name=dem id=shop7 num=1 channel=alipay currency=¥ success=true amount=6"),
                logs("AppLog"));

        // TX1: init also logs START_APP, and "yes" does not count as success. Money is parsed as
        // an integer, so "6" is sent as value 600 and "6.5" throws NumberFormatException.
        MainActivity.curChannel = MainActivity.AdChannel.TX1;
        call(init);
        call(String.format(register, "yes"));
        call(String.format(purchase, "6"));
        assertThrows(NumberFormatException.class, () -> call(String.format(purchase, "6.5")));
        assertEquals(List.of("init id=YOUR_GDT_ACTION_SET_ID key=YOUR_GDT_SECRET_KEY", "action START_APP",
                "register method=wechat success=false",
                "purchase type=recharge name=dem id=shop7 num=1 channel=alipay currency=CNY value=600 success=true"),
                logs("GDTAction"));
    }

    @Test
    public void saveImageBroadcastsToTheMediaScanner() throws Exception {
        // The path becomes a file URI in a media-scanner broadcast, and a toast follows.
        call("{\"cmd\":\"SaveImage_HM\",\"path\":\"/sdcard/DCIM/shot.png\"}");
        Intent scan = app.getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/DCIM/shot.png"), scan.getData());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCommandsAndMalformedJson() throws Exception {
        // Unknown commands answer "none"; a message without a cmd key throws JSONException
        // instead.
        assertEquals("false", call("{\"cmd\":\"isHarmonyOs\"}"));
        assertEquals("none", call("{\"cmd\":\"nosuch\"}"));
        assertThrows(JSONException.class, () -> call("{\"command\":\"Battery\"}"));
    }

    @Test
    public void androidCallUnitySendsToGameManager() throws Exception {
        // Messages to Unity are recorded under the tag "Unity" as a call to GameManager's
        // OnJavaCall, carrying the text as sent.
        MainActivity.AndroidCallUnity("{\"coins\":5}");
        assertEquals(List.of("GameManager.OnJavaCall: {\"coins\":5}"), logs("Unity"));
    }
}
