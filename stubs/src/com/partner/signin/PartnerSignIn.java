package com.partner.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the partner (360) sign-in SDK: no real sign-in happens here. signIn always answers
 * signed in, on the main thread, as the SDK's callback would.
 */
public class PartnerSignIn {

    // Posts onSignedIn to the main looper; it runs after the caller returns.
    public static void signIn(Context context, Runnable onSignedIn) {
        new Handler(Looper.getMainLooper()).post(onSignedIn);
    }
}
