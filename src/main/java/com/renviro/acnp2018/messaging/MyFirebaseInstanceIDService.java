/*
 * Subscribes this app instance to the "conference" messaging topic each time Firebase refreshes
 * the instance ID token.
 */
package com.renviro.acnp2018.messaging;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseMessaging.getInstance().subscribeToTopic("conference");
    }
}
