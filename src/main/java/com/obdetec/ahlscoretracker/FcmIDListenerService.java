/*
 * When the messaging token changes, stores the new token in preferences and reports it to the
 * notification devices endpoint. The device is registered if no earlier token was saved; otherwise
 * the old token is swapped for the new one.
 */
package com.obdetec.ahlscoretracker;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obdetec.games.DeviceRegistrar;

public class FcmIDListenerService extends FirebaseInstanceIdService {
    private void updateRegistration(String oldId, String newId) {
        DeviceRegistrar deviceReg = new DeviceRegistrar(ApiUrls.notificationDevicesUrl);

        // An empty old id is the preference default read in onTokenRefresh, meaning no token was
        // saved before.
        if (oldId.isEmpty()) {
            deviceReg.registerDevice(getApplicationContext(), newId);
        } else {
            deviceReg.updateDevice(getApplicationContext(), oldId, newId);
        }
    }

    @Override
    public void onTokenRefresh() {
        String oldDeviceId = ScoreTrackerActivity.loadPreference(getApplicationContext(), "GCMRegistrationId", "");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("AHLScoreTracker", "Refreshed token: " + refreshedToken);

        // The new token is stored under the same key that was read above, so the next refresh sees
        // it as the old id.
        ScoreTrackerActivity.savePreference(getApplicationContext(), "GCMRegistrationId", refreshedToken);

        // Register the new GCM ID.
        updateRegistration(oldDeviceId, refreshedToken);
    }
}
