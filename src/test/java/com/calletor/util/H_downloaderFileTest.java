/*
 * Tests H_downloaderFile's two ways of downloading. notificationDownloader enqueues a
 * DownloadManager request, and the test reads the requests back from the shadow in the order they
 * were enqueued. runAsyncDownloader fetches a URL off the test thread and appends the bytes to a
 * file, so the test polls the file's length until the download is done.
 */
package com.calletor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import com.calletor.h_tube.H_TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class H_downloaderFileTest {

    @Test
    public void notificationDownloaderRequestsTheDestinationTitledWithItsFileName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dest = activity.getFilesDir() + "/clip.mp4";

        // The flag sets notification visibility: true gives VISIBLE_NOTIFY_COMPLETED and false
        // gives HIDDEN. The title is the file name without the URL's query.
        H_downloaderFile.notificationDownloader(activity, "https://cdn.example.com/v/clip.mp4?sig=1", dest, true);
        H_downloaderFile.notificationDownloader(activity, "https://cdn.example.com/v/quiet.mp4", activity.getFilesDir() + "/quiet.mp4", false);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest shown = shadowOf(downloads.getRequest(0));
        assertEquals("https://cdn.example.com/v/clip.mp4?sig=1", shown.getUri().toString());
        assertEquals(dest, shown.getDestination().getPath());
        assertEquals("clip.mp4", shown.getTitle().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shown.getNotificationVisibility());
        ShadowDownloadManager.ShadowRequest hidden = shadowOf(downloads.getRequest(1));
        assertEquals("quiet.mp4", hidden.getTitle().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, hidden.getNotificationVisibility());
    }

    @Test
    public void runAsyncDownloaderAppendsTheServedBytesToTheFile() throws Exception {
        File output = File.createTempFile("page", ".txt");
        // Content written first shows that the downloaded bytes are appended rather than
        // overwriting the file.
        Files.write(output.toPath(), "before;".getBytes(StandardCharsets.UTF_8));
        try (StubWebServer site = new StubWebServer()) {
            H_downloaderFile.runAsyncDownloader(site.serve("/part", "served bytes"), output.getPath());
            // "before;" is 7 characters and "served bytes" is 12, so the wait is for 19. It runs
            // inside the try so the server stays up until the download ends.
            H_TestDevice.waitUntil(() -> output.length() == "before;served bytes".length());
        }
        assertEquals("before;served bytes", new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
    }
}
