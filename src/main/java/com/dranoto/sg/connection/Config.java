package com.dranoto.sg.connection;

import android.content.res.AssetManager;

public final class Config {
     public static int width;
     public static int height;
     public static int density;
     public static int scaleX;
     public static float offsetX;
     public static float offsetY;
     public static float ratioX;
     public static float ratioY;
     public static int level = 0;
     public static float volume = 0.0F;
     public static int score = 0;
     public static boolean pausedFlag = false;
     public static boolean debugFlag = false;
     public static boolean musicOn = false;
     public static int pageIndex;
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
