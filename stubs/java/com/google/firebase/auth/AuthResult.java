// Stand-in for Firebase sign-in's result: the stand-in FirebaseAuth never signs in, so none is made.
package com.google.firebase.auth;

public interface AuthResult {
}
