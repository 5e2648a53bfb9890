/*
 * Tests H_InstaActivity, the launcher screen, against pages served by a local HTTP server that is
 * created with each test instance and closed after each test. The show helper types text, lets the
 * click debounce pass, presses btnshow and polls until a condition holds. The tests cover the
 * launcher screen's setup, the dialog listing a post's video and image links, the DownloadManager
 * request for the chosen entry, and the toasts for text without a link and for a page without
 * media.
 */
package com.calletor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calletor.h_tube.H_App;
import com.calletor.h_tube.H_TestDevice;
import com.calletor.h_tube.R;
import com.calletor.h_tube.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class H_InstaActivityTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and port.
     */
    private final StubWebServer site;

    public H_InstaActivityTest() throws Exception {
        site = new StubWebServer();
    }

    @After
    public void stopSite() {
        site.close();
    }

    private static H_InstaActivity startScreen() {
        return Robolectric.buildActivity(H_InstaActivity.class).setup().get();
    }

    // types the text and presses btnshow, then waits until the page fetch is handled on the main thread
    private static void show(H_InstaActivity activity, String text, BooleanSupplier until) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.webobo)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the click debounce
        activity.findViewById(R.id.btnshow).performClick();
        // Polls for up to 200 rounds of sleeping and idling the main looper, then fails with
        // "timed out".
        H_TestDevice.waitUntil(until);
    }

    @Test
    public void startOpensTheLauncherScreen() throws Exception {
        H_App app = (H_App) RuntimeEnvironment.getApplication();
        // The activity class is read from the manifest's launch intent, so the cast checks that
        // H_InstaActivity really is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        H_InstaActivity activity = (H_InstaActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // The "DOWNLOAD" channel must exist once the app and its launcher screen have started.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("DOWNLOAD"));
        assertEquals("Instagram Downloader", activity.getSupportActionBar().getTitle());
        assertTrue(((TextView) activity.findViewById(R.id.example)).getText().toString().startsWith("Example:"));
        assertNotNull((EditText) activity.findViewById(R.id.webobo));
        assertNotNull((Button) activity.findViewById(R.id.btndl));
        assertNotNull((Button) activity.findViewById(R.id.btnshow));
    }

    @Test
    public void typedLinkShowsThePostsMediaAndDownloadsTheChosenOne() throws Exception {
        // The query "?dl=1" checks that the request keeps the full URL while the saved file still
        // ends in ".mp4". The file itself is never fetched, since only the request is inspected.
        String video = site.url("/media/clip.mp4?dl=1");
        String image = site.url("/media/cover.jpg");
        // The page has og:image before og:video and a caption inside script JSON; the dialog is
        // expected to list the video first and to use the caption as its title.
        String post = site.serve("/p/abc/", "<html><head>"
                + "<meta property=\"og:image\" content=\"" + image + "\" />"
                + "<meta property=\"og:video\" content=\"" + video + "\" />"
                + "</head><script>{\"caption\": \"Sunset at the beach\"}</script></html>");
        H_InstaActivity activity = startScreen();

        // The dialog fragment appears under the tag "fragment_info" only after the page fetch has
        // been handled on the main thread.
        show(activity, post, () -> activity.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Sunset at the beach", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ListAdapter entries = dialog.getListView().getAdapter();
        assertEquals(2, entries.getCount());
        assertEquals(video, entries.getItem(0).toString());
        assertEquals(image, entries.getItem(1).toString());

        // Clicks entry 0, the video, which should enqueue exactly one download.
        dialog.getListView().performItemClick(null, 0, 0);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        String dest = shadowOf(request).getDestination().getPath();
        assertEquals(video, shadowOf(request).getUri().toString());
        // The destination goes under Movies in the storage root, and the request's title is the
        // destination's file name.
        assertTrue(dest, dest.startsWith(Constants.BasePath + "Movies/") && dest.endsWith(".mp4"));
        assertEquals(dest.substring(dest.lastIndexOf('/') + 1), shadowOf(request).getTitle().toString());
    }

    @Test
    public void textWithoutLinkAndPageWithoutMediaAreReported() throws Exception {
        H_InstaActivity activity = startScreen();

        // Text with no link at all is expected to give the URL-check toast without a fetch result.
        show(activity, "just some words", () -> "Please Check Url. if correct!".equals(ShadowToast.getTextOfLatestToast()));

        // The same activity is reused, so show waits past the debounce again; a page with no og
        // media tags should give the no-result toast.
        show(activity, site.serve("/p/text-only/", "<html><title>No media here</title></html>"),
                () -> "There is No result to show. please try Other Link!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
