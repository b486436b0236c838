package com.dranoto.sg.connection;

import android.content.res.AssetManager;

public final class Config {
     public static int width;
     public static int height;
     public static int logicalWidth;
     public static int logicalHeight;
     public static float scaleX;
     public static float scaleY;
     public static float imageScaleX;
     public static float imageScaleY;
     public static int level = 0;
     public static float volume = 0.0F;
     public static int score = 0;
     public static boolean pausedFlag = false;
     public static boolean debugFlag = false;
     public static boolean musicOn = false;
     public static int densityDpi;
     public static String dataDir;
     public static String userStore;
     public static boolean loggedIn = false;
     public static boolean soundOn;
     public static int retryCount = 0;
     public static AssetManager assets;
     public static boolean netReady = false;
     public static String serverPort = "";
     public static String accountPattern = "f0[0-9]{2}|f10[0-7]";
     public static int timeoutSeconds = 30;
     public static byte[] key = new byte[16];
     public static boolean largeFont = false;

     public static void collectGarbage() {
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
 }
