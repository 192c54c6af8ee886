/*
 * Stand-in for the obfuscated fingerprint listener (com.d.a.a), implemented by LockService and
 * LockService2. com.d.a.b reports to a(CryptoObject) on success and to a(int, String) on errors
 * (456 = finger not recognised). a(), b() and c() are implemented empty by both services and the
 * stand-in never calls them.
 */
package com.d.a;

import android.hardware.fingerprint.FingerprintManager;

public interface a {
    void a();

    void b();

    void c();

    void a(FingerprintManager.CryptoObject cryptoObject);

    void a(int code, String message);
}
