// Stand-in for Firebase phone sign-in's credential: the stand-in PhoneAuthProvider never
// verifies a number; one is made only from a sent code's id and the code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    PhoneAuthCredential() {
    }
}
