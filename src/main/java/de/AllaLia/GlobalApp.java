/*
 * Application class that sets up analytics, crash reporting and remote logging, and exposes them
 * as static helpers. onCreate fills appContext and analytics, which the helpers and other screens
 * read. It also installs itself as the default uncaught-exception handler while keeping the
 * previous one, and starts a thread that sends a device summary. sendToServer posts each message
 * to the backend on its own thread. Errors also go to Crashlytics along with recent logcat output.
 * The statics work only once onCreate has run.
 */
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

public class GlobalApp extends Application implements Thread.UncaughtExceptionHandler {
    public static FirebaseAnalytics analytics = null;
    public static Context appContext = null;
    /**
     * Starts true; while it is true, Archiv adds its banner and sendDeviceInfo reports FREE.
     */
    public static boolean freeVersion = true;
    Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before any static helper runs, since they all go through appContext or
        // analytics.
        appContext = getApplicationContext();
        analytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Saved before replacement so that uncaughtException can still pass crashes on to it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Runs off the main thread because it sleeps and does network I/O.
        new Thread() {
            @Override
            public void run() {
                sendDeviceInfo();
            }
        }.start();

    }

    public static String getAndroidId() {
        try {
            return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Any failure yields "0", so callers always get a string id.
            return "0";
        }
    }

    @SuppressLint({"NewApi"})
    void sendDeviceInfo() {
        try {
            // Waits two seconds before gathering the info.
            Thread.sleep(2000);
            String deviceId = getAndroidId();
            Crashlytics.setString("DEVICEID", deviceId);
            // Fields are joined with "|" in a fixed order, starting with the device id and the app
            // version; lookups that throw are skipped, and their text is left out.
            String info = deviceId + "|";
            try {
                info += appContext.getPackageManager().getPackageInfo("de.AllaLia", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            info += "|";
            int sdk = Build.VERSION.SDK_INT;
            info += sdk + "|";
            // Build.HARDWARE and Build.BOOTLOADER are added only from FROYO on.
            if (sdk >= Build.VERSION_CODES.FROYO) {
                info += Build.HARDWARE;
            }
            info += "|";
            if (sdk >= Build.VERSION_CODES.FROYO) {
                info += Build.BOOTLOADER;
            }
            info += "|";
            info += Build.MANUFACTURER + "|";
            info += Build.MODEL + "|";
            info += Build.VERSION.RELEASE + "|";
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                // Resolution is written as width x height, for example 1080x1920.
                info += displayMetrics.widthPixels;
                info += "x" + displayMetrics.heightPixels;
            } catch (Exception e) {
            }
            info += "|";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // If any call here throws, the rest of the block is skipped, so the operator
                // values and their separators drop out.
                info += telephonyManager.getNetworkOperatorName();
                info += "|";
                info += telephonyManager.getNetworkOperator();
                info += "|";
                info += "|";
            } catch (Exception e) {
            }
            info += "|";
            try {
                info += this.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing Play services package is reported as text in place of a version.
                info += "NO Google play services";
            }
            info += "|";
            try {
                info += Locale.getDefault().getLanguage();
            } catch (Exception e) {
            }
            info += "|";
            if (freeVersion) {
                info += "FREE";
                // The edition is also sent to analytics as a select-content event.
                logSelectContent("Version", "FREE");

            } else {
                info += "PRO";
                logSelectContent("Version", "PRO");

            }
            // A trailing separator closes the record.
            sendToServer(info + "|");
        } catch (Exception e) {
            // Any other failure, including an interrupted sleep, is only logged to Crashlytics and
            // nothing is sent.
            Crashlytics.logException(e);
        }
    }

    public static void logMessage(String message) {
        // Every record starts with the device id and a separator.
        sendToServer(getAndroidId() + "|" + message);
    }

    public static void logError(String tag, Exception exc) {
        String record = getAndroidId() + "|" + tag;
        Crashlytics.log(tag);
        reportThrowable(exc);
        // The tag and the exception text travel in one message, separated by CRLF.
        sendToServer(record + "\r\n" + exc.toString());
    }

    /**
     * The message is logged to Crashlytics at once, then posted on a new thread so callers on the
     * UI thread don't block on the network.
     */
    static void sendToServer(final String message) {
        Crashlytics.log(message);
        new Thread() {
            @Override
            public void run() {
                try {
                    // A saved Server preference overrides the built-in host, and /sapp.php is
                    // appended.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(Einstellungen.getServer("https://app-log.example") + "/sapp.php").openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    // The message is sent form-encoded in the body, as the single parameter str.
                    Uri.Builder builder = new Uri.Builder().appendQueryParameter("str", message);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(builder.build().getEncodedQuery());
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    httpURLConnection.connect();
                    // getResponseCode waits for the reply; the body is read and printed but not
                    // otherwise used.
                    System.out.println("Response Code: " + httpURLConnection.getResponseCode());
                    String response = IOUtils.toString(new BufferedInputStream(httpURLConnection.getInputStream()), "UTF-8");
                    System.out.println(response);
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are reported but not retried. reportThrowable never calls
                    // sendToServer, so a failed send cannot loop.
                    GlobalApp.reportThrowable(e);
                }
            }
        }.start();
    }

    public static void reportThrowable(Throwable th) {
        // The last 100 logcat lines are attached before the exception itself.
        Crashlytics.log(readLogcat());
        Crashlytics.logException(th);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void uncaughtException(Thread thread, Throwable th) {
        reportThrowable(th);
        // After reporting, the crash still goes to the previous handler.
        if (defaultExceptionHandler != null) defaultExceptionHandler.uncaughtException(thread, th);
    }

    public static String readLogcat() {
        // Runs the logcat binary and returns what was read, so on failure it may return a partial
        // or empty string.
        String log = "";
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/logcat -t 100");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                log += readLine + "\n";
            }
            bufferedReader.close();
            // Waits for the process to exit after its output has been drained.
            process.waitFor();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return log;
    }

    public static void logSelectContent(String contentType, String contentId) {
        Bundle logBundle = new Bundle();
        logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        // Throws if analytics is still null, that is, before onCreate has run.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, logBundle);
    }
}
