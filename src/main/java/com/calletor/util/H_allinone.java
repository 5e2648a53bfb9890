/*
 * Static helpers for an Android app that handles media files: they parse text (entity decoding,
 * then JSON lookup or regex capture), fetch a URL body with HTTP GET, copy files, post a
 * notification, and open, share or register files by matching their path suffix through isVideo,
 * isAudio, isImage and isPDF. The opening and sharing methods turn a file path into a content Uri
 * through a FileProvider on Android 7.0 and up, and into a file Uri below that. Other helpers read
 * and write the clipboard, convert between pixels and dp, and format byte counts and names. No
 * fields are held, so each call stands alone.
 */
package com.calletor.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class H_allinone {

    /**
     * Decodes entity-escaped braces and markup characters first, so that HTML-escaped JSON can be
     * parsed, then returns the value stored under key as a string. Any failure is caught and gives
     * an empty string, including null input, malformed JSON or a missing key. A caller therefore
     * cannot tell a missing key from an empty value.
     */
    public static String jsonObject(String json, String key) {

        String tmp = "";
        try {
            tmp = new JSONObject(xmlCharacterConverter(json)).getString(key);
        } catch (Exception ignored) {

        }

        return tmp;

    }


    /**
     * Replaces seven entity forms with their characters, in this order. Because &amp; is decoded
     * before &gt; and &lt;, a double-escaped "&amp;lt;" ends as "<" and not as "&lt;". replaceAll
     * takes regex patterns, but none of these contain metacharacters. A null str throws
     * NullPointerException.
     */
    public static String xmlCharacterConverter(String str) {
        String tmp = str;

        tmp = tmp.replaceAll("&#123;", "{");
        tmp = tmp.replaceAll("&#125;", "}");
        tmp = tmp.replaceAll("&amp;", "&");
        tmp = tmp.replaceAll("&gt;", ">");
        tmp = tmp.replaceAll("&lt;", "<");
        tmp = tmp.replaceAll("&quot;", "\"");
        tmp = tmp.replaceAll("&apos;", "'");

        return tmp;
    }

    /**
     * Returns true when getPackageInfo finds the package. Only NameNotFoundException maps to
     * false; any other exception is not caught here.
     */
    public static boolean isPackageNameExists(String packageName, Context context) {

        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }

        return true;
    }


    /**
     * Reads the whole response body into one string. Lines are appended without their line breaks,
     * so a body of "a\nb" comes back as "ab". Connection and read errors reach the caller as
     * IOException.
     */
    public static String httpRequestGet(String dwnUrl) throws IOException {
        StringBuilder result = new StringBuilder();


        // Replaces the calling thread's StrictMode policy with one that permits everything, so the
        // blocking network call below raises no StrictMode violation even on the main thread. The
        // new policy stays on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        HttpURLConnection conn = (HttpURLConnection) new URL(dwnUrl)
                .openConnection();
        conn.setRequestMethod("GET");
        // Sends a desktop browser user agent and an English language preference; caching and user
        // interaction are turned off for this connection.
        conn.setRequestProperty("USER-AGENT", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;5.0");
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);

        // Make the logical connection, if necessary, and retrieve the input
        // stream.
        // This is the step where an IOException may be thrown.
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }

        return result.toString();

    }

    /**
     * Copies fromFile into toDirectory under the same name, overwriting any file already there.
     * The source is deleted only when deleteSource is true, so false makes this a copy.
     * deleteSource must not be null, because it is unboxed.
     */
    public static void moveFile(File fromFile, File toDirectory, Boolean deleteSource) throws IOException {
        File toFile = new File(toDirectory, fromFile.getName());
        FileChannel destination = null;
        FileChannel source = null;
        try {
            destination = new FileOutputStream(toFile).getChannel();
            source = new FileInputStream(fromFile).getChannel();
            long size = source.size();
            // Moves size bytes, starting at offset 0, in a single transferTo call.
            source.transferTo(0, size, destination);

            source.close();
            if (deleteSource) {
                fromFile.delete();
            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();

            }

        }

    }



    ////////////////////////////////////////// send notification
    public static void notifications(String title, String body, int ico, Activity activity, Class activityClass) {

        // Posts a notification with the given title, body and small icon; tapping it opens
        // activityClass on top of its declared parent activities.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(activity)
                        .setSmallIcon(ico)
                        .setContentTitle(title)
                        .setContentText(body);

        Intent pintent = new Intent(activity, activityClass);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
        // addParentStack adds the parent chain declared for activityClass in the manifest, so Back
        // from the opened screen goes through those parents.
        stackBuilder.addParentStack(activityClass);
        stackBuilder.addNextIntent(pintent);

        // Request code 8 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so a later call
        // updates that PendingIntent instead of creating a second one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        8,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 8, each call replaces the notification posted before it
        // instead of adding another.
        mNotificationManager.notify(8, mBuilder.build());


    }


    public static void mPlayer(String url, Activity activity) {


        // The content Uri is built before any type check. The file must therefore lie under a path
        // the FileProvider is configured for, even when no viewer would start; otherwise
        // getUriForFile throws IllegalArgumentException.
        File file = new File(Uri.parse(url).getPath());

        Uri videoURI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the app's package name plus ".provider" and has to match the
            // provider declared in the manifest.
            videoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            videoURI = Uri.fromFile(file);
        }

        if (H_allinone.isVideo(url)) {

            try {
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);

                in.setDataAndType(videoURI, "video/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Grants read and write access on the Uri to every package that resolves this
                    // intent, so that whichever player opens it can read the file.
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, videoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }


                // Prefers a known gallery movie player, checked in this order, when one of these
                // packages is installed. If none is installed, the intent stays implicit and the
                // system picks a handler.
                if (H_allinone.isPackageNameExists("com.google.android.gallery3d", activity)) {

                    in.setClassName("com.google.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (H_allinone.isPackageNameExists("com.android.gallery3d", activity)) {
                    in.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (H_allinone.isPackageNameExists("com.cooliris.media", activity)) {

                    in.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
                }

                activity.startActivity(in);

            } catch (Exception e) {


                // Reached when starting the explicit player fails, for example when the named
                // component is absent. It retries with a plain implicit view intent, and a toast
                // is shown if that fails too.
                try {
                    Intent in = new Intent();
                    in.setAction(Intent.ACTION_VIEW);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            activity.grantUriPermission(packageName, videoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }

                    in.setDataAndType(videoURI, "video/*");

                    activity.startActivity(in);
                } catch (Exception ec) {
                    Toast.makeText(activity, "Sorry, We can't play video, please try again!", Toast.LENGTH_LONG).show();
                }


            }

        } else if (H_allinone.isAudio(url)) {


            // Unlike the other branches, the audio branch has no try, so an
            // ActivityNotFoundException from startActivity reaches the caller.
            Intent in = new Intent();
            in.setAction(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, videoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            in.setDataAndType(videoURI, "audio/*");

            activity.startActivity(in);


        } else if (H_allinone.isImage(url)) {


            try {
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, videoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }


                in.setDataAndType(videoURI, "image/*");
                activity.startActivity(in);

            } catch (Exception e) {


                Toast.makeText(activity, "Sorry. We can't Display Image. please try again", Toast.LENGTH_LONG).show();
            }


        } else if (url.endsWith(".pdf")) {

            // Checks for PDF with the same suffix test as isPDF. If no viewer can be started, a
            // toast asks the user to install a reader.
            try {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(videoURI, "application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, videoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                activity.startActivity(pdfIntent);


            } catch (Exception e) {

                Toast.makeText(activity, "Sorry. We can't Display PDF File. Please Install pdf reader.", Toast.LENGTH_LONG).show();

            }

        }


    }


    /**
     * Opens a remote URL for streaming. The raw Uri is passed to the viewer without a
     * FileProvider, and only video and audio suffixes are handled. The video branch follows the
     * pattern of mPlayer: it tries a known gallery player, falls back to an implicit intent, then
     * shows a toast. Audio failures are caught and ignored.
     */
    public static void mPlayerStream(String url, Activity activity) {


        if (H_allinone.isVideo(url)) {

            try {
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces all flags. On Android 7.0 and up, the intent gets a new
                    // task plus read permission on its data.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                in.setDataAndType(Uri.parse(url), "video/*");


                if (H_allinone.isPackageNameExists("com.google.android.gallery3d", activity)) {

                    in.setClassName("com.google.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (H_allinone.isPackageNameExists("com.android.gallery3d", activity)) {
                    in.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                } else if (H_allinone.isPackageNameExists("com.cooliris.media", activity)) {

                    in.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
                }

                activity.startActivity(in);

            } catch (Exception e) {


                try {
                    Intent in = new Intent();
                    in.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }


                    in.setDataAndType(Uri.parse(url), "video/*");

                    activity.startActivity(in);

                } catch (Exception et) {

                    Toast.makeText(activity, "Sorry, Stream not working properly , but you can download video", Toast.LENGTH_LONG).show();
                }


            }

        } else if (H_allinone.isAudio(url)) {

            try {

                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                in.setDataAndType(Uri.parse(url), "audio/*");
                activity.startActivity(in);

            } catch (Exception et) {


                // getStackTrace only reads the trace; nothing is logged or shown.
                et.getStackTrace();

            }

        }


    }

    /**
     * Returns capture group 1 of the first match, or an empty string when nothing matches.
     * Example: "id=42;" with regex "id=(\\d+)" gives "42". The pattern must define at least one
     * group, or group(1) throws IndexOutOfBoundsException. If group 1 is optional and took no part
     * in the match, null is returned.
     */
    public static String getRegexBack(String text, String regex) {
        String tmp = "";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(text);

        if (matcher.find()) {
            tmp = matcher.group(1);

        }

        return tmp;

    }


    /**
     * Collects group 1 of every successive non-overlapping match, and returns an empty list when
     * nothing matches. Example: "a1b2" with "(\\d)" gives ["1", "2"].
     */
    public static ArrayList<String> getRegexBackArray(String text, String regex) {

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(text);

        ArrayList<String> arr = new ArrayList<String>();
        while (matcher.find()) {

            arr.add(matcher.group(1));
        }


        return arr;

    }

    /**
     * Launches the installed app, or opens its store page when the app is not installed.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void runApp(String packageName, Context context) {

        if (isPackageNameExists(packageName, context.getApplicationContext())) {

            // Expects the package to have a launchable activity; getLaunchIntentForPackage returns
            // null for a package without one.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } else {

            try {
                // Tries the market: scheme first. When no app handles it, the web store page is
                // opened instead, and a failure there reaches the caller.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            } catch (Exception et) {

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }

        }

    }

    /**
     * Shares a local file through the system chooser, picking the MIME type by suffix in the order
     * PDF, video, image, audio; any other suffix starts nothing. The file goes both into the
     * intent data and into EXTRA_STREAM. setDataAndType replaces the data Uri given to the
     * constructor.
     */
    public static void mediaShare(String url, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND, Uri.parse(url));


        File file = new File(Uri.parse(url).getPath());

        Uri videoURI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            videoURI = Uri.fromFile(file);
        }

        if (H_allinone.isPDF(url)) {

            share.setDataAndType(videoURI, "application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android 7.0 and up this grants the receiving app read access to the content
                // Uri. setFlags replaces any flags already set.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            activity.startActivity(Intent.createChooser(share, "Share PDF using"));

        } else if (H_allinone.isVideo(url)) {
            share.setDataAndType(videoURI, "video/*");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(share, "Share video using"));

        } else if (H_allinone.isImage(url)) {

            share.setDataAndType(videoURI, "image/*");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(share, "Share Image using"));

        } else if (H_allinone.isAudio(url)) {

            share.setDataAndType(videoURI, "audio/*");
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(share, "Share Audio using"));

        }

    }

    /**
     * Starts ACTION_SEND with the text directly, without wrapping it in a chooser; with no handler
     * installed, startActivity throws.
     */
    public static void textShare(String text, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        share.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(share);

    }


    /**
     * Asks the media scanner to index the file by broadcasting its Uri: a content Uri on Android
     * 7.0 and up, a file Uri below. Any exception, such as a path outside the FileProvider roots,
     * is caught and ignored.
     */
    public static void addToGallery(File f, Activity activity) {
        try {
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", f);
            } else {
                contentUri = Uri.fromFile(f);
            }


            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaScanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);


        } catch (Exception e) {
            e.getStackTrace();
        }


    }

    /**
     * Sends the same scan broadcast as addToGallery, but without a try, so a failure while
     * building the Uri reaches the caller.
     */
    public static void removeFromGallery(File f, Activity activity) {
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", f);
        } else {
            contentUri = Uri.fromFile(f);
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaScanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.sendBroadcast(mediaScanIntent);


    }


    /**
     * Divides by the density scale, which is densityDpi over the 160 dpi baseline. Example: at 480
     * dpi the scale is 3, so 30 px becomes 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {


        float dpi = context.getResources().getDisplayMetrics().densityDpi;

        float logicalDensity = dpi / DisplayMetrics.DENSITY_DEFAULT;
        return px / logicalDensity;


    }

    /**
     * Inverse of convertPixelsToDp: at 480 dpi, 10 dp becomes 30 px, and at 160 dpi values pass
     * through unchanged.
     */
    public static float convertDpToPixel(float dp, Context context) {


        float dpi = context.getResources().getDisplayMetrics().densityDpi;

        float logicalDensity = dpi / DisplayMetrics.DENSITY_DEFAULT;
        return dp * logicalDensity;


    }

    /**
     * The suffix check is case-sensitive, so "clip.MP4" does not match, and neither does a URL
     * ending in a query such as "clip.mp4?x=1". isRealVideo covers the query case.
     */
    public static boolean isVideo(String url) {
        if ((url.endsWith(".mp4") || url.endsWith(".avi") || url.endsWith(".mov") || url.endsWith(".flv") || url.endsWith(".qt") || url.endsWith(".swf") || url.endsWith(".wmv") || url.endsWith(".3gp") || url.endsWith(".webm") || url.endsWith(".mkv") || url.endsWith(".rmvb") || url.endsWith(".rm") || url.endsWith(".mpeg"))) {

            return true;

        } else {


            return false;
        }

    }

    /**
     * Uses the same case-sensitive suffix rule as isVideo, for seven image suffixes.
     */
    public static boolean isImage(String url) {

        if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif") || url.endsWith(".tif") || url.endsWith(".bmp") || url.endsWith(".jpeg") || url.endsWith(".webp")) {

            return true;
        } else {

            return false;
        }

    }


    public static boolean isAudio(String url) {

        if (url.endsWith(".wma") || url.endsWith(".mp3") || url.endsWith(".ogg") || url.endsWith(".wav") || url.endsWith(".aac") || url.endsWith(".m4a") || url.endsWith(".flac")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isPDF(String url) {
        if (url.endsWith(".pdf")) {
            return true;
        } else {
            return false;
        }


    }

    public static String getExtension(String url) {


        String tmp = "";

        // last path segment of the url
        tmp = getRegexBack(url, "/([^/]+)$");

        if (tmp.contains("?")) {
            tmp = tmp.split("\\?")[0];
        }

        if (tmp.contains(".")) {
            int index = tmp.lastIndexOf(".");
            tmp = tmp.substring(index + 1);
        }


        return tmp;
    }

    /**
     * Formats downloaded bytes over total bytes, where progress is a percentage. progress times
     * totalBytes is computed as a long, so large totals do not overflow an int. Units use powers
     * of 1000. Progress 50 of 2,000,000 gives "1.0/2.0MB", 20 of 5,000 gives "1.0/5.0Kb", and 10
     * of 500 gives "50/500" with no unit.
     */
    public static String getBytesDownloaded(int progress, long totalBytes) {
        //Greater than 1 MB
        long downloadedBytes = (progress * totalBytes) / 100;
        if (totalBytes >= 1000000) {
            return (String.format(Locale.ENGLISH, "%.1f", (float) downloadedBytes / 1000000) + "/" + String.format(Locale.ENGLISH, "%.1f", (float) totalBytes / 1000000)) + "MB";
        }
        if (totalBytes >= 1000) {
            return (String.format(Locale.ENGLISH, "%.1f", (float) downloadedBytes / 1000) + "/" + String.format(Locale.ENGLISH, "%.1f", (float) totalBytes / 1000)) + "Kb";
        } else {
            return downloadedBytes + "/" + totalBytes;
        }

    }


    /**
     * Sizes up to 1000 are shown in Kb and larger ones in MB, both to one decimal place with base
     * 1000. Example: 500 gives "0.5Kb" and 2,500,000 gives "2.5MB". A null size throws on
     * unboxing.
     */
    public static String getFileSize(Long size) {
        if (size <= 1000) {
            return String.format(Locale.ENGLISH, "%.1f", (float) size / 1000) + "Kb";
        } else {
            return String.format(Locale.ENGLISH, "%.1f", (float) size / 1000000) + "MB";
        }


    }


    /**
     * Builds a name from the current local time as yyyyMMdd_HHmmss, followed directly by a random
     * number from 0 to 199999 with no separator. Two calls in the same second differ only in that
     * number.
     */
    public static String getRandomName() {

        Random random = new Random();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

        return sdf.format(new Date()) + random.nextInt(200000);
    }


    /**
     * Returns the text of the clipboard's first item, or an empty string when there is none. On
     * Honeycomb and up, non-empty text is returned at once. A first item with no text shows a
     * toast. When hasPrimaryClip reports no clip, the clip is read again, and a toast appears only
     * if it is null. Before Honeycomb, the legacy text clipboard is read and no toast is shown.
     */
    public static String pasteText(Activity activity) {

        String paste = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                    if (!clipboard.getPrimaryClip().getItemAt(0).getText().toString().isEmpty()) {
                        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    }

                    // Reached when the first item's text is empty. The clip is read again and the
                    // same first item's text is returned.
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboardManager.getPrimaryClip();

                    if (clipData != null) {

                        paste = clipData.getItemAt(0).getText().toString();
                        return paste;
                    } else {
                        Toast.makeText(activity, "Sorry, there is nothing to past. please try to copy url first.", Toast.LENGTH_LONG).show();

                    }

                } else {
                    Toast.makeText(activity, "Sorry, there is nothing to past. please try to copy url first.", Toast.LENGTH_LONG).show();


                }
            } else {

                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboardManager.getPrimaryClip();

                if (clipData != null) {
                    paste = clipData.getItemAt(0).getText().toString();
                    return paste;

                } else {
                    Toast.makeText(activity, "Sorry, there is nothing to past. please try to copy url first.", Toast.LENGTH_LONG).show();

                }

            }


        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboard.getText() != null) {
                paste = clipboard.getText().toString();
                return paste;
            }


        }


        return paste;

    }

    /**
     * Puts myText on the clipboard as a plain-text clip labelled "text label", replacing the
     * current primary clip. Before Honeycomb, the legacy text clipboard is used instead.
     */
    public static void copyText(Activity activity, String myText) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", myText);


            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(myText);
        }

    }


    public static boolean isRealVideo(String url) {

        return (url.endsWith(".mp4") || url.contains(".mp4?") || url.endsWith(".flv") || url.contains(".flv?") || url.endsWith(".webm") || url.contains(".webm?") || url.endsWith(".mkv") || url.contains(".mkv?") || url.endsWith(".avi") || url.contains(".avi?") || url.endsWith(".wmv") || url.contains(".wmv?") || url.endsWith(".rmvb") || url.contains(".rmvb?") || url.endsWith(".mov") || url.contains(".mov?") || url.endsWith(".3gp") || url.contains(".3gp?") || url.endsWith(".rm") || url.contains(".rm?") || url.endsWith(".mpeg") || url.contains(".mpeg?"));

    }



}
