/*
 * Bridges a Unity game to Android platform services: it forwards messages to a named Unity object,
 * shows toasts and dialogs, starts in-app purchases, watches network changes, builds a device ID,
 * checks installed packages and starts TikTok tracking. Most methods reach the Android context
 * through the activity held by UnityTool, so that activity must be set before they run. UI work
 * and TikTok setup are posted to the main looper when called from another thread. init must be
 * called first: it stores the Unity target object name and creates the purchase helper that
 * requestPurchaseGoodsInterface uses.
 */
package com.td.unitylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.tiktok.TikTokBusinessSdk;

import java.util.List;
import java.util.UUID;

public class ActivityTool {

    /**
     * Name of the Unity object that receives every message sent by sendUnityMessage; it stays
     * empty until init sets it.
     */
    public static String UNITY_GO_NAME = "";

    /**
     * Stays null until init runs, so calling requestPurchaseGoodsInterface before init throws a
     * NullPointerException.
     */
    private static GoogleInAppPurchaseMain googleInAppPurchaseMain;

    public static String TAG_TIKTOK = "TAG_TIKTOK:";

    public static void init(String _unityGo) {
        UNITY_GO_NAME = _unityGo;
        googleInAppPurchaseMain = new GoogleInAppPurchaseMain();
    }

    public static void startWitUnityActivity() {
        UnityTool.getInstance().clear();
    }

    public static void startWitCurrentActivity(Activity activity) {
        UnityTool.getInstance().setUnityActivity(activity);
    }

    /**
     * fun is the method name called on the Unity object and msg is its single string argument.
     */
    public static void sendUnityMessage(String fun, String msg) {
        UnityTool.getInstance().sendUnityMessage(UNITY_GO_NAME, fun, msg);
    }

    public static void requestPurchaseGoodsInterface(String productId, String batchId) {
        googleInAppPurchaseMain.requestPurchaseGoodsInterface(productId, batchId);
    }

    public static void showToastOnUnity(String _Message, boolean _isLong, boolean _main) {
        showToast(UnityTool.getInstance().getUnityActivity(), _Message, _isLong, _main);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so nothing is shown for either. A Toast has to be
     * built and shown on a thread that has a Looper, so calls from other threads are posted to the
     * main one.
     */
    public static void showToast(final Context _context, final String _Message, final boolean _isLong, final boolean _main) {
        if (TextUtils.isEmpty(_Message)) {
            return;
        }

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toast(_context, _Message, _isLong, _main);
                }
            });
        } else {
            toast(_context, _Message, _isLong, _main);
        }
    }

    private static void toast(Context _context, String _Message, boolean _isLong, boolean _main) {
        Toast toast = Toast.makeText(_context, _Message, _isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // _main true centres the toast and false puts it at the bottom, with no offset either way.
        toast.setGravity(_main ? Gravity.CENTER : Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Needs both a title and a message; if either is null or empty no dialog is shown. The
     * activity is read only when the dialog is built, which may be after the post.
     */
    public static void showAlertDialogOnUnity(final String _title, final String _message, final String _eventPositiveName, final String _eventNegativeName) {
        if (TextUtils.isEmpty(_message) || TextUtils.isEmpty(_title)) {
            return;
        }

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    alertDialog(UnityTool.getInstance().getUnityActivity(), _title, _message, _eventPositiveName, _eventNegativeName);
                }
            });
        } else {
            alertDialog(UnityTool.getInstance().getUnityActivity(), _title, _message, _eventPositiveName, _eventNegativeName);
        }
    }

    private static void alertDialog(Context _context, String _title, String _message, final String _eventPositiveName, final String _eventNegativeName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context)
                .setTitle(_title)
                .setMessage(_message);

        // Each button is added only when its event name is non-empty, so with neither name the
        // dialog has no buttons. A click sends that name to Unity as the method, with an empty
        // argument.
        if (null != _eventPositiveName && !_eventPositiveName.equals("")) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ActivityTool.sendUnityMessage(_eventPositiveName, "");
                }
            });
        }

        if (null != _eventNegativeName && !_eventNegativeName.equals("")) {
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ActivityTool.sendUnityMessage(_eventNegativeName, "");
                }
            });
        }

        builder.create().show();
    }

    private static void initTikTokBusinessSdk(String _appId, String _tikTokAppId, boolean _isDebug) {
        // The isInitialized check makes repeat calls do nothing, so a second call with other IDs
        // or debug setting has no effect.
        if (!TikTokBusinessSdk.isInitialized()) {
            Log.d(TAG_TIKTOK, ":init:start:appId:" + _appId + ":tikTokAppId:" + _tikTokAppId);

            TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(UnityTool.getInstance().getUnityActivity())
                    .setAppId(_appId)
                    .setTTAppId(_tikTokAppId);

            // Debug mode turns on the SDK's debug mode with DEBUG logging; otherwise only WARN and
            // above is logged.
            if (_isDebug) {
                ttConfig.openDebugMode();
                ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
            } else {
                ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.WARN);
            }

            TikTokBusinessSdk.initializeSdk(ttConfig);
            // Tracking is started right after initialisation, in the same main-thread call.
            TikTokBusinessSdk.startTrack();

            Log.d(TAG_TIKTOK,"init:end");
        }
    }

    private static NetworkChangeReceiver networkChangeReceiver;

    /**
     * Each call makes a new receiver and overwrites the field, so unregisterNetworkChange can only
     * remove the one made last.
     */
    public static void registerNetworkChange() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        UnityTool.getInstance().getUnityActivity().registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * Does nothing if registerNetworkChange never ran. The same activity must be used for both
     * calls.
     */
    public static void unregisterNetworkChange() {
        if (null != networkChangeReceiver) {
            UnityTool.getInstance().getUnityActivity().unregisterReceiver(networkChangeReceiver);
        }
    }

    public static void showNetworkSetting() {
        Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
        UnityTool.getInstance().getUnityActivity().startActivity(intent);
    }

    /**
     * Two build-derived parts feed a UUID: the hashCode of the digit string becomes the high 64
     * bits and the hashCode of the serial becomes the low 64 bits. The inputs are fixed build
     * values, so one device gets the same ID on every call.
     */
    public static String getUniqueID() {
        // Each field adds one digit, its length mod 10; for example, a BRAND of length 12 adds 2.
        // Only the first supported ABI is used.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.SUPPORTED_ABIS[0].length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //12 digits

        String serial = "";
        // SERIAL is read by reflection. If the read fails or gives null, the serial stays empty
        // and the UUID still builds.
        try {
            Object result = Build.class.getField("SERIAL").get(null);
            if (null != result) {
                serial = result.toString();
            }
        } catch (Exception e) {
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static boolean checkAppInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        // Flag 0 asks for plain package entries with no extra details. Only the packageName of
        // each entry is compared.
        List<PackageInfo> installPackages = UnityTool.getInstance().getUnityActivity().getPackageManager().getInstalledPackages(0);
        if (installPackages.isEmpty()) {
            return false;
        }
        for (int i = 0; i < installPackages.size(); i++) {

            String pkgName = installPackages.get(i).packageName;
            if (packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The init is posted to the main looper when called off it, so from a background thread the
     * SDK is not yet set up when this method returns.
     */
    public static void initTikTok(final String _appId, final String _tikTokAppId, final boolean _isDebug) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initTikTokBusinessSdk(_appId, _tikTokAppId, _isDebug);
                }
            });
        } else {
            initTikTokBusinessSdk(_appId, _tikTokAppId, _isDebug);
        }
    }
}
