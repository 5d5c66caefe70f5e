// Stand-in for Firebase phone sign-in's credential: the stand-in PhoneAuthProvider never
// verifies a number, so none is ever made.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private PhoneAuthCredential() {
    }
}
