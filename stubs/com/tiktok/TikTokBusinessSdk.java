package com.tiktok;

import android.content.Context;

/**
 * Stand-in for the TikTok Business SDK, which no registry here serves; a game build takes the real
 * SDK. It keeps the config it is given and marks the SDK initialised and tracking started.
 */
public class TikTokBusinessSdk {
    public static TTConfig config;
    public static boolean trackStarted;

    public enum LogLevel {
        DEBUG, WARN
    }

    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;
        public boolean debugMode;
        public LogLevel logLevel;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig openDebugMode() {
            debugMode = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
    }

    public static void startTrack() {
        trackStarted = true;
    }
}
