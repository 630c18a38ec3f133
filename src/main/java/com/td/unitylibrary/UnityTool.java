/*
 * A lazily created singleton that reaches Unity's UnityPlayer class only by reflection, so the
 * library needs no compile-time link to it. It caches the class, the current Unity Activity read
 * from the static field currentActivity, and the static UnitySendMessage method. Each is looked up
 * again when the cached value is missing, destroyed, or fails when used.
 */
package com.td.unitylibrary;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public class UnityTool {
    private String TAG = "UnityTool";
    private static UnityTool m_instance = null;
    private Class<?> unityClassType;
    private Method sendMethod;
    private Activity unityActivity;

    private UnityTool() {
        init();
    }

    public static final UnityTool getInstance() {
        // Created on the first call. clear() drops the instance, so the next call builds a new one
        // and re-reads the class and the Activity.
        if (m_instance == null) {
            m_instance = new UnityTool();
        }
        return m_instance;
    }

    private void init() {
        try {
            unityClassType = Class.forName("com.unity3d.player.UnityPlayer");
            // Reads a static field, so the class object passed is an ignored target. A failure is
            // logged and leaves the Activity null for getUnityActivity to retry.
            unityActivity = (Activity) unityClassType.getDeclaredField("currentActivity").get(unityClassType);
        } catch (Exception ex) {
            Log.e(TAG, "Init: ", ex);
        }
    }

    public void sendUnityMessage(String objName, String fun, String msg) {
        if (unityClassType == null) {
            try {
                unityClassType = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (Exception ex) {
                Log.e(TAG, "sendUnityMessage: ", ex);
            }
        }

        if (unityClassType == null) {
            Log.e(TAG, "sendUnityMessage: unityClassType == null");
            return;
        }

        // Tries the cached Method first. If invoking it throws, control falls through to look the
        // method up again and retry once.
        if (sendMethod != null) {
            try {
                sendMethod.invoke(unityClassType, objName, fun, msg);
                return;
            } catch (Exception ex) {
                Log.e(TAG, "sendUnityMessage: ", ex);
            }
        }

        // 缓存的方法不可用时重新查找并调用
        try {
            sendMethod = unityClassType.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMethod.invoke(unityClassType, objName, fun, msg);
        } catch (Exception ex) {
            Log.e(TAG, "sendUnityMessage: ", ex);
        }
    }

    public Activity getUnityActivity() {
        // Re-reads currentActivity when the cached one is null or destroyed. If the class cannot
        // be loaded, the old cached value is returned unchanged.
        if (unityActivity == null || unityActivity.isDestroyed()) {

            try {
                unityClassType = getUnityClass();
                if (unityClassType != null) {
                    unityActivity = (Activity) unityClassType.getDeclaredField("currentActivity").get(unityClassType);
                }
            } catch (Exception ex) {
                Log.e(TAG, "getUnityActivity: ", ex);
                return null;
            }
        }

        return unityActivity;
    }

    public void setUnityActivity(Activity activity) {
        unityActivity = activity;
    }

    public Class getUnityClass() {
        if (unityClassType == null) {
            try {
                if (unityClassType == null)
                    unityClassType = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (Exception ex) {
                Log.e(TAG, "getUnityClass: ", ex);
                return null;
            }
        }
        return unityClassType;
    }

    public void clear() {
        m_instance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unityClassType = null;
        unityActivity = null;
    }

}
