package de.AllaLia;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Holds app-wide static state. appContext and analytics are null until onCreate runs, so the
 * static helpers depend on it having run.
 */
public class GlobalApp extends Application implements Thread.UncaughtExceptionHandler {
    public static FirebaseAnalytics analytics = null;
    public static Context appContext = null;
    public static boolean freeVersion = true;
    Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        analytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide handler with this class; the previous one is kept in
        // defaultExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(this);
        new Thread() {
            @Override
            public void run() {
                sendDeviceInfo();
            }
        }.start();

    }

    /**
     * Returns "0" only if the lookup throws.
     */
    public static String getAndroidId() {
        String str = "0";
        try {
            return Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        } catch (Exception e) {
            Crashlytics.logException(e);
            return str;
        }
    }

    @SuppressLint({"NewApi"})
    void sendDeviceInfo() {
        try {
            Thread.sleep(2000);
            String deviceId = getAndroidId();
            Crashlytics.setString("DEVICEID", deviceId);
            String str = deviceId + "|";
            try {
                str = str + appContext.getPackageManager().getPackageInfo("de.AllaLia", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            String str2 = str + "|";
            int i = Build.VERSION.SDK_INT;
            String str3 = (str2 + i) + "|";
            // Below SDK 8 the field is left empty, but its separator is still added so later
            // fields keep their position.
            if (i >= 8) {
                str3 = str3 + Build.HARDWARE;
            }
            str3 = str3 + "|";
            if (i >= 8) {
                str3 = str3 + Build.BOOTLOADER;
            }
            str3 = str3 + "|";
            String str4 = (str3 + Build.MANUFACTURER) + "|";
            String str5 = (str4 + Build.MODEL) + "|";
            String str6 = (str5 + Build.VERSION.RELEASE) + "|";
            // On failure the size field stays empty, and the separator after it is still appended.
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) appContext.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
                str6 = str6 + displayMetrics.widthPixels;
                str6 = (str6 + "x") + displayMetrics.heightPixels;
            } catch (Exception e) {
            }
            String str7 = str6 + "|";
            // If this throws partway, the separators inside the block are skipped too, so the
            // record has fewer fields.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
                str7 = str7 + telephonyManager.getNetworkOperatorName();
                str7 = str7 + "|";
                str7 = str7 + telephonyManager.getNetworkOperator();
                str7 = str7 + "|";
                str7 = str7 + "|";
            } catch (Exception e) {
            }
            String str8 = str7 + "|";
            try {
                str8 = str8 + this.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Devices without Google Play services are marked in the same field.
                str8 = str8 + "NO Google play services";
            }
            String str9 = str8 + "|";
            try {
                str9 = str9 + Locale.getDefault().getLanguage();
            } catch (Exception e) {
            }
            String str10 = str9 + "|";
            if (freeVersion) {
                str10 = str10 + "FREE";
                logSelectContent("Version", "FREE");

            } else {
                str10 = str10 + "PRO";
                logSelectContent("Version", "PRO");

            }
            sendToServer(str10+ "|");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void logMessage(String str) {
        String str2 = "" + getAndroidId();
        sendToServer((str2 + "|") + str);
    }

    /**
     * exc must not be null. Its toString is sent after a CRLF that follows the device id and tag.
     */
    public static void logError(String str, Exception exc) {
        String str2 = "" + getAndroidId();
        String str3 = (str2 + "|") + str;
        Crashlytics.log(str);
        reportThrowable(exc);
        sendToServer((str3 + "\r\n") + exc.toString());
    }

    /**
     * Every call starts a new thread. The body is form-encoded as str=… in UTF-8.
     */
    static void sendToServer(final String str) {
        Crashlytics.log(str);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(Einstellungen.getServer("https://app-log.example") + "/sapp.php").openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    Uri.Builder appendQueryParameter =new Uri.Builder().appendQueryParameter("str", str.toString());
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(appendQueryParameter.build().getEncodedQuery());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    httpURLConnection.connect();
                    System.out.println("Response Code: " + httpURLConnection.getResponseCode());
                    String response = IOUtils.toString(new BufferedInputStream(httpURLConnection.getInputStream()), "UTF-8");
                    System.out.println(response);
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // reportThrowable never calls sendToServer, so a failed post cannot trigger
                    // another post.
                    GlobalApp.reportThrowable(e);
                }
            }
        }.start();
    }

    /**
     * Attaches the last 100 logcat lines before the throwable.
     */
    public static void reportThrowable(Throwable th) {
        Crashlytics.log(readLogcat());
        Crashlytics.logException(th);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void uncaughtException(Thread thread, Throwable th) {
        reportThrowable(th);
        if (defaultExceptionHandler != null) defaultExceptionHandler.uncaughtException(thread, th);
    }

    /**
     * Returns whatever was read before a failure, which may be an empty string.
     */
    public static String readLogcat() {
        String str = "";
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/logcat -t 100");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                str = (str + readLine) + "\n";
            }
            bufferedReader.close();
            process.waitFor();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return str;
    }

    /**
     * analytics is set in onCreate, so calling this earlier throws a NullPointerException.
     */
    public static void logSelectContent(String contentType, String contentId) {
        Bundle logBundle = new Bundle();
        logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, logBundle);
    }
}
