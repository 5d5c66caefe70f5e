// Stand-in for Firebase phone sign-in: no sign-in service is available here, so every request
// reports that the number cannot be verified, and the caller falls back to its own OTP.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Answers on the main looper with onVerificationFailed, never with a credential.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onVerificationFailed(
                        new FirebaseException("Phone sign-in is not available: cannot verify " + phoneNumber));
            }
        });
    }

    /**
     * The credential for a sent code's id and the code typed for it; FirebaseAuth checks it.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential();
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential);

        public abstract void onVerificationFailed(FirebaseException e);

        /** Called when a code was sent by SMS and the number could not be verified at once; never here. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        private ForceResendingToken() {
        }
    }
}
