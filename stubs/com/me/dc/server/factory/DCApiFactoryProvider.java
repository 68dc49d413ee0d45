// Stand-in of the host server: hands out the notification service object.
package com.me.dc.server.factory;

public class DCApiFactoryProvider {

    private static final NotificationServiceAPI NOTIFICATION_SERVICE_API = new NotificationServiceAPI();

    private DCApiFactoryProvider() {
    }

    public static NotificationServiceAPI getNotificationServiceAPI() {
        return NOTIFICATION_SERVICE_API;
    }
}
