/*
 * Hands a push message to the app's Firebase messaging service directly and checks that exactly
 * one notification is posted with the message's title and body. The Bundle holds the raw keys that
 * RemoteMessage reads. The shadow notification manager lets the test count and read what the
 * service posted.
 */
package com.sytatec.pagodiario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificacionTest {
    @Test
    public void pushWithNotificationIsShown() {
        Bundle recibido = new Bundle();
        recibido.putString("from", "/topics/noticias");
        recibido.putString("gcm.n.e", "1");
        recibido.putString("gcm.notification.title", "Pago Diario");
        recibido.putString("gcm.notification.body", "Nueva version disponible");
        // create() runs the service's onCreate first, so the service has its context before
        // onMessageReceived is called by hand.
        MiFirebaseMessagingService servicio = Robolectric.buildService(MiFirebaseMessagingService.class).create().get();
        servicio.onMessageReceived(new RemoteMessage(recibido));

        NotificationManager manager = (NotificationManager) servicio.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager gestor = shadowOf(manager);
        // A count of 1 fails both when nothing is posted and when the message posts twice.
        assertEquals(1, gestor.size());
        Notification mostrada = gestor.getNotification(0);
        assertEquals("Pago Diario", mostrada.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva version disponible", mostrada.extras.getString(Notification.EXTRA_TEXT));
    }
}
