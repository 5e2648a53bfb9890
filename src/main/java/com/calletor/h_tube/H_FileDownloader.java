/*
 * Downloads media into local files and reports progress through notifications, toasts and two
 * abstract callbacks that subclasses implement. A single file goes through the system
 * DownloadManager, and its completion broadcast is matched against the stored request id. A
 * separate video and audio stream go through either an okdownload parallel context or a serial
 * FileDownloader queue. Once both files exist, a MergeTask uses mp4parser to add the audio track
 * to the video, write a new MP4 and request a media scan. The fluent setters must run first,
 * because every file path and notification title is built from the stored title and resolution,
 * and the notification id, byte counters and receiver fields are shared by every download started
 * on the same instance.
 */
package com.calletor.h_tube;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MetaBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.coremedia.iso.boxes.apple.AppleItemListBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;
import com.googlecode.mp4parser.boxes.apple.AppleArtist2Box;
import com.googlecode.mp4parser.boxes.apple.AppleArtistBox;
import com.googlecode.mp4parser.boxes.apple.AppleNameBox;
import com.googlecode.mp4parser.util.Path;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.calletor.h_tube.util.Constants;
import com.calletor.h_youtube.G_AsyncTaskParallel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Subclasses supply the start and completion callbacks; everything else, including the merge step,
 * runs inside this class, and MergeTask is an inner class so it reads the outer title, resolution
 * and id.
 */
public abstract class H_FileDownloader implements Serializable {
    Intent intent;
    boolean iscon;
    NotificationCompat.Builder notifyBuilder;
    /**
     * Transient because the class is Serializable while a BroadcastReceiver is not; it is rebuilt
     * by createOnCompleteReceiver before each DownloadManager request.
     */
    private transient BroadcastReceiver onComplete;
    /**
     * Id returned by DownloadManager.enqueue, compared against every completion broadcast so only
     * this request is handled.
     */
    private long downloadId;
    /**
     * Notification id taken from the Constants.notifyId counter, so progress and final
     * notifications for one download replace each other instead of stacking.
     */
    private int id;

    private String resolution;
    private String dirType = null;
    private String title = null;
    private String description = null;
    private String outputFileExtension = null;
    /**
     * Any run of characters that are not word characters collapses to a single space in setTitle;
     * \w already covers digits, so the \d adds nothing to the match.
     */
    private Pattern invalidCharacters = Pattern.compile("[^\\w\\d]+");
    /**
     * Sum of the content lengths of all fetched blocks across both okdownload tasks; together with
     * currentLength it drives the combined progress percentage.
     */
    private int maxLength = 0;
    private int currentLength = 0;

    // Prefix of the merged file before it is renamed to its final name
    private static final String TEMP_FILE_NAME = "tmp-";

    /**
     * Splits an "Artist - Title" string: group 1 is the artist, group 5 the title, which stops at
     * the end of input, a quote, an opening bracket or the words lyric or official, ignoring case.
     * For "Band - Song (Official Video)" group 1 is "Band" and group 5 is "Song", because the lazy
     * title grows only until a space followed by "(" can satisfy the terminator.
     */
    private static final Pattern ARTIST_TITLE_PATTERN = Pattern
            .compile(
                    "(.+?)(\\s*?)-(\\s*?)(\"|)(\\S(.+?))\\s*?([&\\*+,-/:;<=>@_\\|]+?\\s*?|)(\\z|\"|\\(|\\[|lyric|official)",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * Called from MergeTask.onPostExecute with true after a successful merge.
     */
    public abstract void onFileDownloadCompleted(boolean isVideo);

    /**
     * Called when the video task starts in downloadVideo, or when the audio task becomes pending
     * in downloadMix.
     */
    public abstract void onFileDownloadStarted();

    /**
     * Builds a notification whose tap opens H_MyDownloadActivity while in progress, or opens the
     * file itself when finished and a path is given; it also stores that Intent in the shared
     * intent field.
     */
    private NotificationCompat.Builder getNotification(int currentValue, int maxValue, boolean finished, String text,
                                                       String path) {
        if (!finished) {
            intent = new Intent(H_App.getContext(), H_MyDownloadActivity.class);
        } else {
            if (path != null) {
                File file = new File(path);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(H_App.getContext(), "com.video.downloader.ooprlti.provider",
                            file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // Only .mp4 paths get an explicit video MIME type; other files rely on the viewer
                // resolving the URI on its own.
                if (path.endsWith(".mp4")) {
                    intent.setDataAndType(uri, "video/*");
                }
                // The read grant lets the viewing app open the FileProvider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(H_App.getContext(), H_MyDownloadActivity.class);
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(H_App.getContext(), 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(H_App.getContext(), "DOWNLOAD")
                .setOngoing(false).setSmallIcon(android.R.drawable.stat_sys_download).setContentIntent(pendingIntent)
                .setContentTitle(text);
        // A current value of zero or less, such as the -1 passed after a merge or while audio is
        // pending, leaves out both the percentage text and the progress bar. For current 250 and
        // max 1000, the float division gives 0.25, so the text reads "25%".
        if (currentValue > 0) {
            mBuilder.setContentText((int) (((float) currentValue / maxValue) * 100) + "%");
            mBuilder.setProgress(maxValue, currentValue, false);
        }
        return mBuilder;
    }

    /**
     * Plays the default notification sound once; it returns quietly when the device has no default
     * set.
     */
    private void startAlarm(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification == null) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
        ringtone.play();
    }

    NotificationManager getInitManager() {
        return (NotificationManager) H_App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Hands a single URL to the system DownloadManager, saving into the public Music folder with
     * .mp3 or the Movies folder with .mp4 appended to the bare file name.
     */
    private void downloadFromUrl(String youtubeDlUrl, String dlTitle, String fileName, boolean isVideo) {
        createOnCompleteReceiver();
        Uri source = Uri.parse(youtubeDlUrl);
        // setting download request
        DownloadManager.Request request = new DownloadManager.Request(source);
        request.setTitle(dlTitle);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // set destination
        if (!isVideo) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, fileName + ".mp3");
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, fileName + ".mp4");
        }
        // enqueue it to be downloaded
        H_App.getContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.downloadId = getDownloadManager().enqueue(request);
        showToastLooper("Download Start");
    }

    /**
     * Each call replaces onComplete, so only the receiver of the latest request can be
     * unregistered by fileDownloadStatus.
     */
    private void createOnCompleteReceiver() {
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {

                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    // Completion broadcasts for other DownloadManager requests are ignored,
                    // because only the stored id triggers the status check.
                    if (id == downloadId) {
                        fileDownloadStatus();
                    }
                }
            }
        };
    }

    // check what happened with the file
    private void fileDownloadStatus() {
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        DownloadManager downloadManager = getDownloadManager();
        // set the query filter to our previously Enqueued download
        Cursor cursor = downloadManager.query(downloadQuery.setFilterById(downloadId));
        // A null cursor or an empty result, for example when the request was removed, skips the
        // status check but still unregisters the receiver below.
        if (cursor != null && cursor.moveToFirst()) {

            boolean isDownloadSuccessful = cursor
                    .getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            if (isDownloadSuccessful) {

                Uri.parse(cursor
                        .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            } else {

                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                showToastLooper("Download Error Please try again");
            }
            cursor.close();
        }
        // Unregistering after the first matching broadcast means each registered receiver handles
        // exactly one completion.
        H_App.getContext().unregisterReceiver(onComplete);
        showToastLooper("Download Complete");
    }

    /**
     * Toasts must be shown on the main thread, and download callbacks may arrive elsewhere, so the
     * message is posted to the main looper.
     */
    private void showToastLooper(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(H_App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each call takes the next notification id from the shared counter, then refuses to start when
     * a file named after the title already exists under Constants.BasePath in Movies or Music.
     */
    public void downloadSingleTask(String youtubeDlUrl, boolean isVideo) {
        id = Constants.notifyId;
        Constants.notifyId++;

        // make sure the target directory exists
        String basePath;
        if (isVideo) {
            basePath = Constants.BasePath + "Movies/";
        } else {
            basePath = Constants.BasePath + "Music/";
        }
        makeDirIfMissing(basePath);

        String fileName;
        if (isVideo) {
            fileName = basePath + title + ".mp4";
        } else {
            fileName = basePath + title + ".mp3";
        }
        File fileVerify = new File(fileName);
        if (fileVerify.exists()) {
            Toast.makeText(H_App.getContext(), R.string.already_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        // The title serves both as the DownloadManager display title and as the file name, without
        // an extension.
        downloadFromUrl(youtubeDlUrl, title, title, isVideo);

    }

    /**
     * App-specific external Downloads directory; okdownload and FileDownloader write the separate
     * video and audio files here before merging.
     */
    public String getBasePath() {

        return H_App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * The third argument is not read. The video and audio streams are fetched in parallel into the
     * base path and merged once both are present.
     */
    public void downloadVideo(String youtubeDlUrl, String youtubeAudioDl, String preFileName) {

        id = Constants.notifyId;
        Constants.notifyId++;

        String basePath = getBasePath();

        makeDirIfMissing(basePath);


        ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();

        // For title "My Clip" and resolution "720p" this gives "<base>/My Clip-720p.mp4", and the
        // audio path below gives "<base>/My Clip.m4a"; both must match the file names handed to
        // the tasks, because checkDownload and MergeTask read these paths.
        final String videoPath = basePath + "/" + title + "-" + resolution + ".mp4";

        final String audioPath = basePath + "/" + title + ".m4a";
        // Progress callbacks come at most every 30 ms, and a file already fully downloaded makes
        // the task end at once instead of fetching again.
        final DownloadTask downloadTask = new DownloadTask.Builder(youtubeDlUrl, basePath,
                title + "-" + resolution + ".mp4")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build();

        DownloadTask task2 = new DownloadTask.Builder(youtubeAudioDl, basePath, title
                + ".m4a")
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(true)
                .build();
        tasks.add(task2);
        tasks.add(downloadTask);

        final DownloadContext.QueueSet set = new DownloadContext.QueueSet();

        // 构造
        final DownloadContext.Builder builder = new DownloadContext.Builder(set, tasks);
        builder.setListener(new DownloadContextListener() {
            @Override
            public void queueEnd(DownloadContext context) {
                if (checkDownload(videoPath, audioPath)) {
                    new MergeTask(videoPath, audioPath).executeInParallel();
                } else {
                    Toast.makeText(H_App.getContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void taskEnd(DownloadContext context, DownloadTask task, EndCause cause, @Nullable Exception realCause, int remainCount) {

            }
        });
        final DownloadContext downloadContext = builder.build();
        downloadContext.startOnParallel(new DownloadListener() {
            @Override
            public void taskStart(DownloadTask task) {
                // Only the video task fires the start callback, so it is reported once even though
                // two tasks start.
                if (task == downloadTask) {
                    onFileDownloadStarted();
                }
                Log.e("开始", task.getFilename() + task.getUrl());
            }

            @Override
            public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {

            }

            @Override
            public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {

            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
                // Block lengths from both tasks are added up, so progress spans the combined size.
                // With 3,000,000 audio bytes and 20,000,000 video bytes, maxLength becomes
                // 23,000,000, and after 11,500,000 bytes have arrived the notification shows 50%.
                maxLength = maxLength + (int) contentLength;
            }

            @Override
            public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
                currentLength = currentLength + (int) increaseBytes;
                // Each progress callback reposts under the same id, which updates the existing
                // notification rather than adding one.
                getInitManager().notify(id,
                        getNotification(currentLength, maxLength, false, "Downloading " + title, videoPath).build());
            }

            @Override
            public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, @Nullable Exception realCause) {

            }
        });
    }

    /**
     * Downloads the same two files as downloadVideo, but through a FileDownloader queue that runs
     * them one after another, audio first.
     */
    public void downloadMix(String youtubeDlUrl, String youtubeAudioDl) {

        String basePath = getBasePath();

        makeDirIfMissing(basePath);
        final String videoPath = basePath + "/" + title + "-" + resolution + ".mp4";
        final String audioPath = basePath + "/" + title + ".m4a";

        FileDownloadListener queueTarget = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Only the audio task, which is enqueued first, reports the start and shows a
                // notification without a bar, since -1 is passed as the current value.
                if (task.getPath().contains(".m4a")) {
                    onFileDownloadStarted();
                    getInitManager().notify(id,
                            getNotification(-1, 1, false, "Downloading audio , please wait",
                                    videoPath).build());
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                getInitManager().notify(id,
                        getNotification(soFarBytes, totalBytes, false, "Downloading " + title,
                                videoPath).build());
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The merge is triggered by the video completion, which in the serial queue comes
                // after the audio task has finished.
                if (task.getPath().contains(".mp4")) {
                    if (checkDownload(videoPath, audioPath)) {
                        new MergeTask(videoPath, audioPath).executeInParallel();
                    } else {
                        Toast.makeText(H_App.getContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }
        };
        // Zero callback progress times keeps the audio task from reporting progress, so the bar
        // reflects the video download.
        FileDownloader.getImpl().create(youtubeAudioDl)
                .setCallbackProgressTimes(0)
                .setListener(queueTarget).setPath(audioPath).asInQueueTask().enqueue();
        FileDownloader.getImpl().create(youtubeDlUrl).setListener(queueTarget)
                .setPath(videoPath).asInQueueTask().enqueue();
        // Passing true starts the queue serially, in enqueue order, on this shared listener.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    /**
     * Only an HTTP 200 response counts as valid; any other status or any exception gives false. It
     * performs network I/O, so it cannot run on the main thread.
     */
    private boolean isUrlValid(String urlString) {
        int http_status;
        try {

            URL url = new URL(urlString);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            http_status = connection.getResponseCode();

            return http_status == HttpURLConnection.HTTP_OK;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * mkdirs also creates missing parent directories; its result is not checked.
     */
    private void makeDirIfMissing(String basePath) {
        File outputFile = new File(basePath);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
    }

    /**
     * Every setter returns this so calls can be chained before starting a download.
     */
    public H_FileDownloader setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * For "Hello, World!" the runs ", " and "!" each become a single space, giving "Hello World "
     * and, after trim, "Hello World", which is then safe to use in file names.
     */
    public H_FileDownloader setTitle(String title) {
        this.title = invalidCharacters.matcher(title).replaceAll(" ").trim();
        return this;
    }

    public H_FileDownloader setDescription(String description) {
        this.description = description;
        return this;
    }

    public H_FileDownloader setParent(String parent) {
        this.dirType = parent;
        return this;
    }

    public H_FileDownloader setExt(String ext) {
        this.outputFileExtension = ext;
        return this;
    }


    private DownloadManager getDownloadManager() {
        return (DownloadManager) H_App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Checks existence only, not size or completeness, so a partial file left by a failed task
     * still passes.
     */
    private boolean checkDownload(String videoPath, String audioPath) {
        boolean success = true;
        File videoFile = new File(videoPath);
        File audioFile = new File(audioPath);
        if (!(videoFile.exists() && audioFile.exists())) {
            success = false;
        }
        return success;
    }

    // Adds the audio track to the video and writes the result to the Movies directory
    private int mergeMp4(final String audioPath, final String videoPath) {

        String dirPath = Constants.BasePath + "Movies/";

        try {
            Movie video = MovieCreator.build(videoPath);
            Movie audio = MovieCreator.build(audioPath);

            Track audioTrack = audio.getTracks().get(0);
            video.addTrack(audioTrack);

            Container out = new DefaultMp4Builder().build(video);

            long curTime = System.currentTimeMillis();
            FileOutputStream fos = new FileOutputStream(new File(dirPath + TEMP_FILE_NAME + curTime + ".mp4"));
            out.writeContainer(fos.getChannel());
            fos.close();
            new File(audioPath).delete();
            File videoFile = new File(videoPath);

            // The finished notification, the rename and the media scan happen only when the source
            // video is deleted; otherwise 0 is returned and the merged file keeps its temporary
            // name.
            if (videoFile.delete()) {
                // The progress notification is cancelled before the finished one is posted under
                // the same id.
                getInitManager().cancel(id);
                getInitManager().notify(id,
                        getNotification(-1, 1, true, title + " downloaded", videoFile.getPath()).build());
                File tmpFile = new File(dirPath + TEMP_FILE_NAME + curTime + ".mp4");

                File finalFile = new File(dirPath + "/" + title + "-" + resolution + ".mp4");
                tmpFile.renameTo(finalFile);
                scanFile(finalFile.getPath(), H_App.getContext());
                return 1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the progress notification is removed so it does not stay stuck, and 0
            // tells MergeTask to show the error toast.
            getInitManager().cancel(id);
            return 0;
        }
        // return 1 success, else 0 fail
    }

    /**
     * Builds a movie from a raw AAC stream and a raw H.264 stream read as elementary streams,
     * rather than parsing MP4 containers as mergeMp4 does.
     */
    private int mixMp4(String videoPath, String audioPath) {
        String dirPath = videoPath.substring(0, videoPath.lastIndexOf("/"));

        try {
            AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(audioPath));
            H264TrackImpl h264Track = new H264TrackImpl(new FileDataSourceImpl(videoPath));
            Movie m = new Movie();
            m.addTrack(h264Track);
            m.addTrack(aacTrack);
            Container out = new DefaultMp4Builder().build(m);

            FileOutputStream fos = new FileOutputStream(new File("output.mp4"));
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);
            fc.close();

            long curTime = System.currentTimeMillis();
            new File(audioPath).delete();
            File videoFile = new File(videoPath);

            if (videoFile.delete()) {
                getInitManager().cancel(id);
                getInitManager().notify(id,
                        getNotification(-1, 1, true, title + " downloaded", videoFile.getPath()).build());
                File tmpFile = new File(dirPath + TEMP_FILE_NAME + curTime + ".mp4");
                tmpFile.renameTo(videoFile);
                scanFile(videoPath, H_App.getContext());
                return 1;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // return 1 success, else 0 fail
    }

    /**
     * Adds an iTunes-style metadata tree, moov, udta, meta with an mdir handler and an item list
     * holding the name and two artist boxes, to the first box whose type contains "moov". It does
     * nothing when no such box is found.
     */
    private void writeMetaData(Container mp4file, String artist, String title) {
        MovieBox movieBox = null;
        for (Box box : mp4file.getBoxes()) {
            if (box.getType().contains("moov")) {
                movieBox = (MovieBox) box;
                break;
            }
        }
        if (movieBox != null) {
            UserDataBox userDataBox = new UserDataBox();
            movieBox.addBox(userDataBox);
            MetaBox metaBox = new MetaBox();
            userDataBox.addBox(metaBox);
            HandlerBox handlerBox = new HandlerBox();
            handlerBox.setName(null);
            handlerBox.setHandlerType("mdir");
            metaBox.addBox(handlerBox);
            AppleItemListBox appleItemListBox = new AppleItemListBox();
            metaBox.addBox(appleItemListBox);

            AppleNameBox nameBox = new AppleNameBox();
            nameBox.setValue(title);
            appleItemListBox.addBox(nameBox);

            AppleArtistBox artistBox = new AppleArtistBox();
            artistBox.setValue(artist);
            appleItemListBox.addBox(artistBox);

            AppleArtist2Box artist2Box = new AppleArtist2Box();
            artist2Box.setValue(artist);
            appleItemListBox.addBox(artist2Box);

            // Growing moov by the new udta box moves any media data stored after it, so every
            // chunk offset is shifted by that box's size.
            correctChunkOffsets(mp4file, userDataBox.getSize());
        }

    }

    /**
     * Selects the stco box of every track and replaces it with a StaticChunkOffsetBox holding
     * offsets raised by fixedSize; an offset of 48 with a 100-byte udta becomes 148. Only 32-bit
     * stco boxes match this path, so co64 tables are left unchanged.
     */
    private void correctChunkOffsets(Container mp4file, long fixedSize) {
        List<Box> boxIterator = Path.getPaths(mp4file, "/moov[0]/trak/mdia[0]/minf[0]/stbl[0]/stco[0]");

        for (Box b : boxIterator) {
            // A copy of the parent's children is edited and written back with setBoxes, so the
            // replacement box ends up last in the sample table.
            LinkedList<Box> newBoxList = new LinkedList<Box>(b.getParent().getBoxes());
            newBoxList.remove(b);
            ChunkOffsetBox chunkOffsetBox = (ChunkOffsetBox) b;

            long[] cOffsets = chunkOffsetBox.getChunkOffsets();
            for (int i = 0; i < cOffsets.length; i++) {
                cOffsets[i] = cOffsets[i] + fixedSize;

            }
            chunkOffsetBox = new StaticChunkOffsetBox();
            ((StaticChunkOffsetBox) chunkOffsetBox).setChunkOffsets(cOffsets);
            newBoxList.add(chunkOffsetBox);

            b.getParent().setBoxes(newBoxList);
        }
    }

    /**
     * Asks the media scanner to index the file so galleries and players list it; any exception is
     * printed and ignored.
     */
    private void scanFile(String filename, Context context) {
        try {
            File file = new File(filename);
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs mergeMp4 from doInBackground and passes its 1 or 0 result to onPostExecute, which
     * either fires the completion callback or shows an error toast.
     */
    public class MergeTask extends G_AsyncTaskParallel<Void, Void, Integer> {
        private String video;
        private String audio;

        public MergeTask(String video, String audio) {
            this.video = video;
            this.audio = audio;
        }

        @Override
        protected Integer doInBackground(Void... avoid) {
            // A cancelled task returns 0 without merging, which leads to the error toast.
            if (isCancelled()) {
                return 0;
            }
            // mergeMp4 takes the audio path first, the reverse of this constructor's order.
            return mergeMp4(audio, video);
            // return 1 success, else 0 fail
        }

        @Override
        protected void onPostExecute(Integer success) {
            if (success == 1) {
                onFileDownloadCompleted(true);
            } else {
                Toast.makeText(H_App.getContext(), R.string.download_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
