// Stand-in for Firebase sign-in: no sign-in service is available here, so no credential is
// accepted; the stand-in PhoneAuthProvider never sends a code, so nothing asks it today.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * A failed task; its listeners are called on the main looper.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException("Sign-in is not available: cannot check the code"));
    }
}
