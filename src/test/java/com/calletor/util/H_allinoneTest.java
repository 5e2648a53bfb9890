/*
 * Tests the static helpers of H_allinone under Robolectric: text and URL parsing, size formatting,
 * the clipboard, intents for viewing, streaming and sharing, moving files, media scanner
 * broadcasts, a notification, an HTTP GET, launching another app and dp conversion. Before each
 * test, H_TestDevice.start resets the storage root and a plain Activity is built to act as the
 * context. Intents the helpers start are read back one at a time from the shadow activity. Files
 * are written under the root so the app's provider can give URIs for them.
 */
package com.calletor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.calletor.h_tube.H_MyDownloadActivity;
import com.calletor.h_tube.H_TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stub.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class H_allinoneTest {

    /**
     * The authority expected on every content URI these helpers build for local files.
     */
    private static final String PROVIDER = "com.video.downloader.ooprlti.provider";

    private Activity activity;
    private File root;

    @Before
    public void openActivity() {
        root = H_TestDevice.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes a file under the root whose content is its own name, replacing any earlier file of
     * that name, so a move can be checked by its content.
     */
    private File file(String name) throws Exception {
        File file = new File(root, name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void textAndUrlParsing() {
        String page = "<a href=\"https://x.com/1.mp4\"></a><a href=\"https://x.com/2.jpg\"></a>";
        // getRegexBack is expected to return the first capture group of the first match, or an
        // empty string when nothing matches.
        assertEquals("https://x.com/1.mp4", H_allinone.getRegexBack(page, "href=\"([^\"]+)\""));
        assertEquals("", H_allinone.getRegexBack(page, "src=\"([^\"]+)\""));
        assertEquals(Arrays.asList("https://x.com/1.mp4", "https://x.com/2.jpg"), H_allinone.getRegexBackArray(page, "href=\"([^\"]+)\""));

        // Numeric entities such as &#123; and named ones such as &quot; and &amp; are decoded.
        // jsonObject decodes first, then reads the key, and gives an empty string for an absent
        // key.
        assertEquals("{\"a\":\"b&c\"}", H_allinone.xmlCharacterConverter("&#123;&quot;a&quot;:&quot;b&amp;c&quot;&#125;"));
        assertEquals("<'>", H_allinone.xmlCharacterConverter("&lt;&apos;&gt;"));
        assertEquals("b&c", H_allinone.jsonObject("&#123;&quot;a&quot;:&quot;b&amp;c&quot;&#125;", "a"));
        assertEquals("", H_allinone.jsonObject("{\"a\":\"b\"}", "missing"));

        // Only the last dot of the path counts, after the query is dropped:
        // "clip.name.mp4?sig=a.b" gives "mp4".
        assertEquals("mp4", H_allinone.getExtension("https://cdn.x.com/v/clip.name.mp4?sig=a.b"));
        assertEquals("jpg", H_allinone.getExtension("https://cdn.x.com/p/photo.jpg"));
        assertTrue(H_allinone.isVideo("/a/b.mkv") && !H_allinone.isVideo("/a/b.mp3"));
        assertTrue(H_allinone.isImage("/a/b.webp") && !H_allinone.isImage("/a/b.mp4"));
        assertTrue(H_allinone.isAudio("/a/b.m4a") && !H_allinone.isAudio("/a/b.png"));
        // The type is judged by the final extension, so "b.pdf.mp4" is not a PDF.
        assertTrue(H_allinone.isPDF("/a/b.pdf") && !H_allinone.isPDF("/a/b.pdf.mp4"));
        assertTrue(H_allinone.isRealVideo("https://x.com/v.webm?t=1") && !H_allinone.isRealVideo("https://x.com/v.mp3"));

        // The first argument is a percentage of the total, and units step by 1000. 50% of 2000000
        // is 1000000, shown as "1.0/2.0MB". 25% of 2000 is 500, shown as "0.5/2.0Kb". 25% of 300
        // stays in bytes as "75/300".
        assertEquals("1.0/2.0MB", H_allinone.getBytesDownloaded(50, 2000000));
        assertEquals("0.5/2.0Kb", H_allinone.getBytesDownloaded(25, 2000));
        assertEquals("75/300", H_allinone.getBytesDownloaded(25, 300));
        // Units step by 1000 here too: 500 bytes is "0.5Kb" and 2500000 is "2.5MB".
        assertEquals("0.5Kb", H_allinone.getFileSize(500L));
        assertEquals("2.5MB", H_allinone.getFileSize(2500000L));
        assertTrue(H_allinone.getRandomName().matches("\\d{8}_\\d{6}\\d{1,6}"));
    }

    @Test
    public void clipboardCopiesAndPastesOrSaysItIsEmpty() {
        // An empty clipboard gives an empty string plus a toast.
        assertEquals("", H_allinone.pasteText(activity));
        assertEquals("Sorry, there is nothing to past. please try to copy url first.", ShadowToast.getTextOfLatestToast());

        H_allinone.copyText(activity, "https://www.instagram.com/p/abc/");
        assertEquals("https://www.instagram.com/p/abc/", H_allinone.pasteText(activity));
    }

    @Test
    public void openingStreamingAndSharingUseTheRightTypeAndTheAppsProvider() throws Exception {
        // Each pair is a local file and the wildcard MIME type its view intent should carry.
        String[][] opened = {{"clip.mp4", "video/*"}, {"song.mp3", "audio/*"}, {"photo.jpg", "image/*"}};
        for (String[] media : opened) {
            H_allinone.mPlayer(file(media[0]).getPath(), activity);
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(media[1], view.getType());
            assertEquals(PROVIDER, view.getData().getAuthority());
        }

        // A remote URL is passed through as the intent data as it is, with no provider involved.
        H_allinone.mPlayerStream("https://cdn.x.com/live.mp4", activity);
        Intent stream = nextStarted();
        assertEquals(Uri.parse("https://cdn.x.com/live.mp4"), stream.getData());
        assertEquals("video/*", stream.getType());

        H_allinone.mediaShare(file("clip.mp4").getPath(), activity);
        // The started intent carries the actual ACTION_SEND intent under EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(PROVIDER, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        H_allinone.textShare("look at this", activity);
        Intent text = nextStarted();
        assertEquals("text/plain", text.getType());
        assertEquals("look at this", text.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, startActivity fails when nothing handles the intent, so a PDF
        // with no viewer should start nothing and show a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        H_allinone.mPlayer(file("book.pdf").getPath(), activity);
        assertNull(nextStarted());
        assertEquals("Sorry. We can't Display PDF File. Please Install pdf reader.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesMoveAndGoToTheGallery() throws Exception {
        File from = file("move.mp4");
        File toDir = new File(root, "Movies");
        // The source is expected to be gone and its content to arrive unchanged in the target
        // folder.
        H_allinone.moveFile(from, toDir, true);
        assertFalse(from.exists());
        assertEquals("move.mp4", new String(Files.readAllBytes(new File(toDir, "move.mp4").toPath()), StandardCharsets.UTF_8));

        H_allinone.addToGallery(new File(toDir, "move.mp4"), activity);
        H_allinone.removeFromGallery(new File(toDir, "move.mp4"), activity);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Adding and removing both send a scanner scan-file broadcast whose data is a provider
        // content URI.
        assertEquals(2, sent.size());
        for (Intent scan : sent) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(PROVIDER, scan.getData().getAuthority());
        }
    }

    @Test
    public void notificationsPostsNotificationEightOpeningTheGivenScreen() {
        H_allinone.notifications("Done", "clip.mp4 saved", android.R.drawable.stat_sys_download_done, activity, H_MyDownloadActivity.class);
        // The notification is expected under the fixed id 8.
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        assertEquals("Done", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("clip.mp4 saved", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(H_MyDownloadActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void httpRequestGetReadsThePage() throws Exception {
        try (StubWebServer site = new StubWebServer()) {
            // The served body has a newline after each paragraph; the helper is expected to return
            // the lines joined without them.
            assertEquals("<p>one</p><p>two</p>", H_allinone.httpRequestGet(site.serve("/page", "<p>one</p>\n<p>two</p>\n")));
        }
    }

    @Test
    public void runAppOpensAnInstalledAppElseItsStorePage() {
        ComponentName launcher = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);

        H_allinone.runApp("com.example.player", activity);
        assertEquals(launcher, nextStarted().getComponent());

        H_allinone.runApp("com.example.absent", activity);
        assertEquals(Uri.parse("market://details?id=com.example.absent"), nextStarted().getData());
    }

    @Test
    public void dpAndPixelsConvertByTheScreenDensity() {
        // xhdpi is a density of 2.0, so 10 dp is 20 px and 20 px is 10 dp.
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertEquals(20f, H_allinone.convertDpToPixel(10f, activity), 0.001f);
        assertEquals(10f, H_allinone.convertPixelsToDp(20f, activity), 0.001f);
    }
}
