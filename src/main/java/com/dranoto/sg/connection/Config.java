/*
 * Holds process-wide settings as mutable static fields: screen and logical sizes with their scale
 * factors, storage paths, UI flags and the asset manager. Any code may read or write them, and
 * nothing here locks them.
 */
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
     public static int zoomLevel = 0;
     public static float iconScale = 0.0F;
     public static int score = 0;
     public static boolean rotateDisplay = false;
     public static boolean debugFlag = false;
     public static boolean showPartnerLogin = false;
     public static int densityDpi;
     public static String dataDir;
     public static String userStore;
     public static boolean qqLoginRequested = false;
     public static boolean enlargeIcons;
     public static int slideAnimation = 0;
     public static AssetManager assets;
     public static boolean login360Requested = false;
     public static String enteredText = "";
     /**
      * Matches f000 to f099 and f100 to f107; since it has no ^ and $ anchors, find() also hits
      * these inside longer text.
      */
     public static String emoticonPattern = "f0[0-9]{2}|f10[0-7]";
     public static int frameMillis = 30;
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
