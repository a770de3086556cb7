/*
 * Runs MainActivity under Robolectric against a local HTTP server and checks what it reports.
 * Downloaded files must match the served bytes, progress and completion must reach
 * UnitySendMessage (logged under the tag "Unity"), notification 458 must track the batch, and
 * lifecycle calls must reach the sign-in SDK (logged under "NPAccount"). setUp gives each test a
 * fresh server, activity and temporary folder. Results are awaited by polling the log through
 * completedDownloads.
 */
package com.callalin.axe.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotification;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private HttpServer m_server;
    private ActivityController<MainActivity> m_controller;
    private MainActivity m_activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so url() reads the bound port back instead of
        // assuming one.
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each path under /files/ gets status 200 with the bytes content() derives from it. Other
        // paths such as /missing match no context, so the server answers 404, which the failure
        // test relies on.
        m_server.createContext("/files/", exchange -> {
            byte[] body = content(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        m_server.start();
        // setup() drives the activity through create, start and resume, so onActivityCreated is
        // already logged before any test body runs.
        m_controller = Robolectric.buildActivity(MainActivity.class).setup();
        m_activity = m_controller.get();
    }

    @After
    public void tearDown() {
        m_server.stop(0);
    }

    /**
     * Builds fixed bytes that differ per path through both length and hashCode, so a file saved
     * under the wrong name fails the byte comparison. "/files/0" has 8 characters and yields 5008
     * bytes, each the low 8 bits of i * 31 plus the hash.
     */
    private static byte[] content(String path) {
        byte[] bytes = new byte[5000 + path.length()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (i * 31 + path.hashCode());
        return bytes;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
    }

    // what UnitySendMessage gave UI_DownloadProcess(Clone)'s method
    static List<String> unityMessages(String method) {
        String prefix = "UI_DownloadProcess(Clone)." + method + "(";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
        return messages;
    }

    // waits, bounded, until `count` downloads are reported
    static List<String> completedDownloads(int count) throws InterruptedException {
        // Checks every 50 ms for up to 20 s. On timeout it still returns the shorter list, so the
        // caller's assertions fail instead of the test hanging.
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; Thread.sleep(50))
            if (unityMessages("OnDownloadComplete").size() >= count)
                break;
        return unityMessages("OnDownloadComplete");
    }

    static ShadowNotification notification(MainActivity activity) {
        // Reads the notification under id 458 from the shadow NotificationManager. It is null when
        // none is showing, which the empty-array and destroy tests assert.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(458);
        return notification == null ? null : shadowOf(notification);
    }

    @Test
    public void downloadsLandAndAreReported() throws Exception {
        String[] paths = new String[3];
        String[] urls = new String[3];
        // Three files in the temporary folder, paired by index with /files/0 to /files/2 on the
        // local server.
        for (int i = 0; i < 3; i++) {
            paths[i] = new File(m_folder.getRoot(), "file" + i).getPath();
            urls[i] = url("/files/" + i);
        }
        m_activity.StartDownloads(urls, paths, "Downloading", "Download complete");

        List<String> completed = completedDownloads(3);
        // OnWriteCallback values are summed and each file's length subtracted, so the result is 0
        // only if the reported counts add up exactly. Three 5008-byte files need 15024 in total.
        int written = 0;
        for (String chunk : unityMessages("OnWriteCallback"))
            written += Integer.parseInt(chunk);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(content("/files/" + i), Files.readAllBytes(new File(paths[i]).toPath()));
            assertTrue(completed.contains(paths[i] + "&0&0"));
            written -= content("/files/" + i).length;
        }
        assertEquals(3, completed.size());
        assertEquals(0, written);
        assertEquals("Download complete", notification(m_activity).getContentTitle());
        // After all three finish, the notification shows the completion title with progress 3 of
        // 3, counting files rather than bytes.
        assertEquals(3, notification(m_activity).getProgress());
        assertEquals(3, notification(m_activity).getMax());
    }

    @Test
    public void failedDownloadIsReportedAndEmptyArraysStartNothing() throws Exception {
        // The empty arrays go first, while nothing has been posted yet, so the null check shows
        // that they start nothing.
        m_activity.StartDownloads(new String[0], new String[0], "Downloading", "Download complete");
        assertNull(notification(m_activity));

        String path = new File(m_folder.getRoot(), "missing").getPath();
        m_activity.StartDownloads(new String[] {url("/missing")}, new String[] {path}, "Downloading", "Download complete");
        // The server's 404 must be reported as "path&-1&0" and leave no file behind. The
        // notification keeps the in-progress title at 0% of one file.
        assertEquals("[" + path + "&-1&0]", completedDownloads(1).toString());
        assertFalse(new File(path).exists());
        assertEquals("Downloading", notification(m_activity).getContentTitle());
        assertEquals("0% (0/1)", notification(m_activity).getContentText());
    }

    @Test
    public void destroyCancelsTheNotification() throws Exception {
        m_activity.StartDownloads(new String[] {url("/files/a")}, new String[] {m_folder.newFile().getPath()}, "Downloading", "Download complete");
        completedDownloads(1);
        // Waiting for completion first makes sure the notification exists, so a null afterwards
        // comes from destroy removing it.
        m_controller.destroy();
        assertNull(notification(m_activity));
    }

    @Test
    public void lifecycleReachesTheSignInSdk() {
        Intent intent = new Intent("new");
        Intent data = new Intent("data");
        m_controller.newIntent(intent);
        m_activity.onActivityResult(7, 1, data);
        m_activity.onRequestPermissionsResult(9, new String[] {"p"}, new int[] {0});
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NPAccount"))
            calls.add(item.msg);
        // The exact list pins both order and arguments. onActivityCreated comes first, from setup,
        // with a null saved state. Then come the new intent, the activity result 7/1 with its
        // data, and the permission result 9 with [p] and [0], each passed through unchanged.
        assertEquals("[onActivityCreated " + m_activity + " null, onNewIntent " + intent + ", onActivityResult " + m_activity
                + " 7 1 " + data + ", onRequestPermissionsResult " + m_activity + " 9 [p] [0]]", calls.toString());
    }

    @Test
    public void backPressIsIgnored() {
        m_activity.onBackPressed();
        assertFalse(m_activity.isFinishing());
    }
}
