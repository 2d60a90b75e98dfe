// Stand-in for Firebase's token service: the push service calls onTokenRefresh when the token
// changes; here the app's subclass is started and called as Android would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
