// Stand-in for Firebase instance id: the push token is made on the device, a random id kept for
// the life of the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * A finished task; its listeners are called on the main looper.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
