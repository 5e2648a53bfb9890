/*
 * Runs H_FileDownloader and H_MyDownloadActivity under Robolectric against a local HTTP server
 * that serves two media files read from the test classpath. Before each test, H_TestDevice.start
 * resets the storage root, the Downloads folder is given free space and the okdownload provider is
 * created. Downloads are then started through a Caller subclass that records the two callbacks.
 * Merged-download tests poll until the completion callback has fired, then check the result in
 * Movies with IsoFile, check that the files left in Downloads are gone and look for a "downloaded"
 * notification.
 */
package com.calletor.h_tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calletor.h_tube.util.Constants;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stub.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class H_FileDownloaderTest {

    // the caller H_FileDownloader is written for
    static class Caller extends H_FileDownloader {
        /**
         * Counts onFileDownloadStarted calls; assertMerged expects exactly one per download.
         */
        int started;
        /**
         * Stays null until onFileDownloadCompleted runs and then holds its isVideo argument, so
         * the tests poll for non-null, and a failed download leaves it null.
         */
        Boolean completed;

        @Override
        public void onFileDownloadCompleted(boolean isVideo) {
            completed = isVideo;
        }

        @Override
        public void onFileDownloadStarted() {
            started++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server on a new free port for each test, closed in stopSite so its threads do not
     * outlive the test.
     */
    private StubWebServer site;
    private String videoUrl;
    private String audioUrl;

    @Before
    public void startDevice() throws Exception {
        // as on a device: free space, and the okdownload provider created with the app
        H_TestDevice.start();
        // Free-space stats are looked up by path, so they are registered on the exact Downloads
        // folder the downloads write to: 100000 blocks in total, free and available.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 100000, 100000, 100000);
        Robolectric.buildContentProvider(OkDownloadProvider.class).create();

        site = new StubWebServer();
        // The URLs hold the server's port, which changes from run to run, so they are built here
        // rather than kept as constants.
        videoUrl = site.serve("/media/video.mp4", media("video.mp4"));
        audioUrl = site.serve("/media/audio.m4a", media("audio.m4a"));
    }

    @After
    public void stopSite() {
        site.close();
    }

    /**
     * Reads the resource fully into memory; if the resource is absent, getResourceAsStream returns
     * null and the test fails at readAllBytes.
     */
    private static byte[] media(String name) throws Exception {
        try (InputStream in = H_FileDownloaderTest.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    private void assertMerged(Caller caller, String title) throws Exception {
        assertEquals(1, caller.started);
        assertEquals(Boolean.TRUE, caller.completed);
        // The expected file name is the cleaned title plus "-720p.mp4", under Movies in the
        // storage root that H_TestDevice.start set.
        File merged = new File(Constants.BasePath + "Movies/" + title + "-720p.mp4");
        List<String> handlers = new ArrayList<>();
        try (IsoFile mp4 = new IsoFile(merged.getPath())) {
            // Handler types are collected in track order, so "[vide, soun]" means exactly one
            // video track followed by one audio track.
            for (TrackBox track : mp4.getMovieBox().getBoxes(TrackBox.class)) {
                handlers.add(track.getMediaBox().getHandlerBox().getHandlerType());
            }
        }
        assertEquals("[vide, soun]", handlers.toString());
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The intermediate video and audio files in the app's Downloads folder must be deleted
        // once the merge is done.
        assertFalse(new File(downloads, title + "-720p.mp4").exists());
        assertFalse(new File(downloads, title + ".m4a").exists());
        List<String> notified = new ArrayList<>();
        // String.valueOf turns a notification with no title into "null" instead of throwing, and
        // the list of titles becomes the failure message.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notified.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(notified.toString(), notified.contains(title + " downloaded"));
    }

    @Test
    public void downloadVideoMergesVideoAndAudioIntoMovies() throws Exception {
        Caller caller = new Caller();
        // setTitle returns the caller, so setResolution chains on it. The title "Sea: waves!" is
        // expected on disk as "Sea waves", so the colon and the exclamation mark are dropped.
        caller.setTitle("Sea: waves!").setResolution("720p");
        caller.downloadVideo(videoUrl, audioUrl, "waves");
        H_TestDevice.waitUntil(() -> caller.completed != null);
        assertMerged(caller, "Sea waves");

        Caller noAudio = new Caller();
        noAudio.setTitle("No audio").setResolution("720p");
        // This path was never served, so the audio request gets a 404.
        noAudio.downloadVideo(videoUrl, site.url("/media/missing.m4a"), "none");
        String error = app.getString(R.string.download_error);
        // A failed download gives no callback, only a toast with R.string.download_error, so the
        // wait is on the toast text.
        H_TestDevice.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, noAudio.completed);
    }

    @Test
    public void downloadMixMergesVideoAndAudioIntoMovies() throws Exception {
        // Robolectric starts no bound service: hand FileDownloader its service's binder as Android would
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created through Robolectric and its binder is taken from onBind with the
        // same intent.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        // This must be registered before downloadMix, so that the bindService call for this
        // component connects to the binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);

        Caller caller = new Caller();
        caller.setTitle("Mixed").setResolution("720p");
        // downloadMix takes no name argument but is expected to give the same merged file,
        // callback and notification as downloadVideo.
        caller.downloadMix(videoUrl, audioUrl);
        H_TestDevice.waitUntil(() -> caller.completed != null);
        assertMerged(caller, "Mixed");
    }

    @Test
    public void downloadSingleTaskRequestsThePublicFolderUnlessAlreadyDownloaded() throws Exception {
        Caller caller = new Caller();
        // With resolution "128k" and extension ".mp3", the destination is the title plus the
        // extension: "Song.mp3".
        caller.setTitle("Song").setResolution("128k").setExt(".mp3");
        // With false as the second argument, the request is expected to target the public Music
        // folder.
        caller.downloadSingleTask(audioUrl, false);
        // Idling the main looper runs the work queued there, so the request and the "Download
        // Start" toast exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(audioUrl, shadowOf(request).getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Song.mp3").getPath(),
                shadowOf(request).getDestination().getPath());
        assertEquals("Song", shadowOf(request).getTitle().toString());
        assertEquals("Download Start", ShadowToast.getTextOfLatestToast());

        // Marks the request as successful and sends the broadcast DownloadManager would send for
        // id 0. The app's receiver then shows "Download Complete".
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());

        // An existing Movies/Song.mp4 makes the call with true find the file already there. It
        // shows already_downloaded and enqueues nothing, so the request count stays at 1.
        assertTrue(new File(Constants.BasePath + "Movies/Song.mp4").createNewFile());
        caller.downloadSingleTask(videoUrl, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void myDownloadsListsMoviesAndMusicAndOpensTheTappedVideo() throws Exception {
        // Empty files are enough, since only names are listed; the Movies entry is expected before
        // the Music entry.
        assertTrue(new File(Constants.BasePath + "Movies/Sea waves-720p.mp4").createNewFile());
        assertTrue(new File(Constants.BasePath + "Music/Song.mp3").createNewFile());
        H_MyDownloadActivity activity = Robolectric.buildActivity(H_MyDownloadActivity.class).setup().get();

        // The ListView is expected as the first child of the content view.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sea waves-720p.mp4", list.getAdapter().getItem(0));
        assertEquals("Song.mp3", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("video/*", opened.getType());
        assertEquals("com.video.downloader.ooprlti.provider", opened.getData().getAuthority());
    }
}
