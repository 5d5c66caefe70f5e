// Stand-in for Firebase instance id's result: holds the token made by FirebaseInstanceId.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
