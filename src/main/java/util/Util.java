/*
 * Static helpers for the app. They read device identifiers (IMEI with an ANDROID_ID fallback, and
 * OAID/VAID/AAID from MdidSdkHelper stored in XXData) and report battery percentage. downloadAPK
 * fetches an APK to app-specific external storage behind a progress dialog, then calls installAPK
 * on the UI thread to open the system installer. Other helpers detect HarmonyOS by reflection and
 * ask the media scanner to index a saved image. GetIMEI requires MainActivity.inst to be set.
 */
package util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.dorneren.jzflcc.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    public static String TAG = "XX_Util_Log:";


    /**
     * 获取IMEI
     */
    public static String GetIMEI() {
        String imei = "";
        try {
            // A missing telephony service returns an empty string without trying the ANDROID_ID
            // fallback.
            final TelephonyManager tm = (TelephonyManager) MainActivity.inst.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            imei = tm.getDeviceId();
        } catch (Exception e) {
            // Any exception from the lookup, such as a SecurityException when phone-state
            // permission is not granted, falls back to ANDROID_ID.
            imei = android.provider.Settings.System.getString(MainActivity.inst.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static void MdidSdkInit(Context context) {
        // Only the init result code is logged here. The XXData identifiers keep their empty
        // defaults until OnSupport runs.
        int result = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // Each callback overwrites the shared XXData fields, so readers see the latest
                // supplier values.
                XXData.OAID = idSupplier.getOAID();
                XXData.VAID = idSupplier.getVAID();
                XXData.AAID = idSupplier.getAAID();
                XXData.isSupportOAID = isSupport;
                Log.d(TAG, "support: " + isSupport + "\n" +
                        "OAID: " + XXData.OAID + "\n" +
                        "VAID: " + XXData.VAID + "\n" +
                        "AAID: " + XXData.AAID + "\n");
            }

        });
        Log.d(TAG, "MdidSdkInit() -> code:" + result);

    }

    public static String GetBatteryPercentage(Context context) {
        // Registering a null receiver returns the current sticky battery intent without
        // subscribing to updates.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        // For example, level 45 and scale 100 give 0.45, returned as "45"; the int cast truncates,
        // so 99.9 becomes "99". With no battery intent, both values are -1, which gives 1.0 and
        // "100".
        float batteryPct = level / (float) scale;
        return String.valueOf((int) (batteryPct * 100));
    }

    /**
     * Must be called on the UI thread with an Activity context: the dialog is shown here, and the
     * finish step casts ct to Activity.
     */
    public static void downloadAPK(Context ct, String url) {
        ProgressDialog dialog = new ProgressDialog(ct); // 创建一个进度条对话框
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置样式为水平进度条
        dialog.show(); // 显示对话框

        // 定义要保存的文件路径
        File apkFile = new File(ct.getExternalFilesDir(null), "update.apk");

        // Network I/O runs on a new background thread; each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建连接
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000); // 设置连接超时时间
                    connection.setReadTimeout(10000); // 设置读取超时时间
                    connection.connect(); // 连接到服务器

                    // 检查响应码
                    boolean downloaded = false;
                    // Only an HTTP 200 writes the file. Any other code skips installation, but the
                    // dialog is still dismissed on the UI thread.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        int fileLength = connection.getContentLength(); // 获取文件长度
                        dialog.setMax(fileLength); // 设置进度条的最大值

                        // 创建输入流和输出流，读完自动关闭
                        try (InputStream input = connection.getInputStream();
                             FileOutputStream output = new FileOutputStream(apkFile)) {

                            // 读取数据并写入文件
                            byte[] buffer = new byte[1024];
                            int count;
                            // Reads in 1 KB chunks, and the bar advances by the bytes actually
                            // read. The fixed name update.apk means each download overwrites the
                            // previous file.
                            while ((count = input.read(buffer)) != -1) {
                                output.write(buffer, 0, count);
                                dialog.incrementProgressBy(count); // 更新进度条
                            }
                        }
                        // Set only after the try-with-resources has closed both streams without an
                        // exception, so installation sees a completely written file.
                        downloaded = true;
                    }

                    // 关闭连接
                    connection.disconnect();

                    // downloaded is assigned twice, so this final copy is what the anonymous
                    // Runnable can capture.
                    final boolean install = downloaded;
                    // 在主线程中安装APK
                    ((Activity) ct).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss(); // 关闭对话框
                            if (install) {
                                installAPK(ct, apkFile); // 安装APK
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any connection or I/O failure ends here, and no install is attempted.
                    e.printStackTrace();
                    dialog.dismiss(); // 下载失败也关闭对话框
                }
            }
        }).start(); // 启动线程
    }

    public static void installAPK(Context context, File apkFile) {
        // 创建一个Intent来启动安装过程
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // 获取文件的Uri
        Uri uri;
        Log.d(TAG, "installAPK: " + apkFile.getPath() + "|" + context.getApplicationContext().getPackageName());
        // 兼容Android 7+
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkFile);
            // 给目标应用一个临时授权
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below API 24 a plain file URI is still accepted by the installer.
            uri = Uri.fromFile(apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 启动安装界面
        context.startActivity(intent);
    }

    public static boolean isHarmonyOs() {
        try {
            // Looks the class up by reflection. Any failure, such as the class being absent on
            // other builds or a null brand, makes the method return false.
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            final Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public static void SaveImageToPhoto(String path, Context context) {
        Log.d(TAG, "SaveImageToPhoto: " + path);
        // The broadcast asks the media scanner to index an existing file so it appears in the
        // gallery. The toast is shown without checking that the scan happened.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scannerIntent);
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }
}
