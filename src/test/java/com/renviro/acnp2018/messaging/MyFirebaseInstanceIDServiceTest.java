/*
 * Test that a token refresh event makes the service subscribe to the "conference" messaging topic.
 */
package com.renviro.acnp2018.messaging;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshSubscribesToTheConferenceTopic() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // Starting the service with this action is what triggers its token refresh handling.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);

        // getSubscribedTopics returns the topics recorded by subscribeToTopic.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("conference"));
    }
}
