/*
 * Stand-in for the obfuscated fingerprint helper (com.d.a.b): hands on to the framework's
 * FingerprintManager. a() starts listening, b() cancels. Success goes to listener.a(CryptoObject),
 * a finger not recognised to listener.a(456, message), an error to listener.a(code, message).
 */
package com.d.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class b {
    private final Context context;
    private final a listener;
    private CancellationSignal cancel;

    private b(Context context, a listener) {
        this.context = context;
        this.listener = listener;
    }

    public static b a(Context context, a listener) {
        return new b(context, listener);
    }

    /** Starts listening for a finger. */
    public void a() {
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        cancel = new CancellationSignal();
        fm.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.a(result.getCryptoObject());
            }

            @Override
            public void onAuthenticationFailed() {
                listener.a(456, "Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int code, CharSequence msg) {
                listener.a(code, String.valueOf(msg));
            }
        }, null);
    }

    /** Stops listening. */
    public void b() {
        if (cancel != null) {
            cancel.cancel();
        }
    }
}
