/*
 * Drives MainActivity once with URLs and paths given as comma-separated system properties, paired
 * by index. It then prints every message logged under the tag "Unity" and the notification's title
 * and text, and finally destroys the activity.
 */
package com.callalin.axe.plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotification;

// Unity's part: mvn test -Dtest=UnityHostExample -Durls=URL,URL -Dpaths=PATH,PATH
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // A missing urls or paths property makes getProperty return null, and split then throws
        // NullPointerException.
        String[] urls = System.getProperty("urls").split(",");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().StartDownloads(urls, System.getProperty("paths").split(","), "Downloading", "Download complete");
        // Waits up to 20 s for one completion per URL; printing goes ahead even if some never
        // finished.
        MainActivityTest.completedDownloads(urls.length);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity got " + item.msg);
        ShadowNotification notification = MainActivityTest.notification(controller.get());
        System.out.println("Notification: " + notification.getContentTitle() + " / " + notification.getContentText());
        controller.destroy();
    }
}
