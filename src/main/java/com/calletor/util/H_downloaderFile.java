/*
 * Downloads a URL to a file in one of two ways. notificationDownloader hands the transfer to the
 * system DownloadManager and returns its id. runAsyncDownloader fetches the body on an AsyncTask
 * background thread and appends it to the output file. The two paths share no state, and the async
 * path reports no result to its caller.
 */
package com.calletor.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class H_downloaderFile {


    /**
     * Enqueues url with DownloadManager, saving to the path part of dest, and returns the download
     * id, which is used to query or cancel the download. When visible is true, the download
     * appears in the Downloads UI with a notification that stays after completion; otherwise both
     * are hidden. The title comes from passing dest to H_webtools.getFileNameFromUrl.
     */
    public static Long notificationDownloader(Activity activity,String url,String dest,Boolean visible) {


        DownloadManager.Request request;

        request = new DownloadManager.Request(
                Uri.parse(url));

        request.setDestinationUri(Uri.fromFile(new File(Uri.parse(dest).getPath())));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }

        if (visible) {
            request.setVisibleInDownloadsUi(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
        } else {
            request.setVisibleInDownloadsUi(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

        }

        request.setTitle(H_webtools.getFileNameFromUrl(dest));
        return ((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE)).enqueue(request);


    }

    /**
     * Runs without waiting: params are passed as url then output, and the returned string is never
     * read.
     */
    public static void runAsyncDownloader(String url,String output)
    {

        new AsyncDownloader().execute(url,output);
    }

    static class AsyncDownloader extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);


        }

        /**
         * Buffers the whole response in memory before writing it out. Returns "done" on success,
         * or an empty string when an IOException is caught. The append flag on FileOutputStream
         * makes an existing file grow, so repeating a download to the same path doubles its
         * content.
         */
        @Override
        protected String doInBackground(String... params) {

            try {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

                StrictMode.setThreadPolicy(policy);

                URL url = new URL(params[0]);



                InputStream input = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                byte data[] = new byte[1024];


                int count;
                while ((count = input.read(data)) != -1) {

                    output.write(data, 0, count);
                }

                output.close();
                input.close();

                // the downloaded bytes are appended to the output file
                byte result[] = output.toByteArray();
                FileOutputStream fos = new FileOutputStream(new File(Uri.parse(params[1]).getPath()), true);
                fos.write(result);
                fos.close();

                return "done";


            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";

        }
    }

}
