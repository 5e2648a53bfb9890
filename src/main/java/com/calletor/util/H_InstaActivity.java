/*
 * Lets the user enter, paste or share a page link, downloads that page's HTML on a background
 * task, pulls video and image links from its og:video and og:image meta tags plus a caption, and
 * hands the filtered lists to H_NewDownloadDialog. Every entry point shows the progress dialog and
 * calls asynReadyToRun, which resets the results, takes the first http(s) URL from the text field
 * and starts HtmlFetchTask. When the fetch ends, the static active flag, which is true between
 * onStart and onStop, decides whether mDialogAdvance runs at once or waits for onResume through
 * mDialog.
 */
package com.calletor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.calletor.h_othervideo.H_BaseActivity;
import com.calletor.h_othervideo.H_NewDownloadDialog;
import com.calletor.h_tube.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class H_InstaActivity extends H_BaseActivity {

    /**
     * Source of the fetched address: asynReadyToRun reads its text again, so whatever the field
     * holds decides what is fetched.
     */
    EditText textField;
    /**
     * Body of the last fetched page, set in onPostExecute.
     */
    String html = "";
    /**
     * Caption pulled from the page; reset before each fetch and cut to 200 characters before it is
     * passed on.
     */
    String desc = "";
    String url = "";
    /**
     * These lists are replaced with new list objects by onPostExecute and mDialogAdvance rather
     * than changed in place.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    Button btnshow;
    TextView example;
    Button paste;
    ProgressDialog prgDialog;
    /**
     * Shared by the paste and show buttons, so a tap on either within 2000 ms of the last accepted
     * tap on either is ignored; a tap at 10000 ms followed by one at 11500 ms gives 1500 < 2000,
     * so the second is dropped.
     */
    private long mLastClickTime = 0;
    /**
     * Static, so the values are shared by every instance of this activity; mDialog marks a result
     * that arrived while the activity was stopped.
     */
    static boolean active = false, mDialog = false;
    /**
     * onPostExecute adds one only when the value differs from 5, so starting from 5 it stays 5.
     */
    static int counter = 5;


    /**
     * Sets up the action bar and example text, then wires the four ways to start a fetch: editor
     * action, paste button, show button and a shared URL extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_insta);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Instagram Downloader");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(H_InstaActivity.this, R.color.insta)));
        }
        example = findViewById(R.id.example);
        final String text;
        // Html.fromHtml with a flags argument exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = "<b><font>" + "Example:" + "</font></b> " + "https://www.Instagram.com/p/XXXXXXXX";
            example.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text = "<b><font>" + "Example:" + "</font></b> " + "https://www.Instagram.com/p/XXXXXXXX";
            example.setText(Html.fromHtml(text));
        }

        textField = findViewById(R.id.webobo);
        paste = findViewById(R.id.btndl);
        btnshow = findViewById(R.id.btnshow);
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);
        // Empty text starts nothing; returning false leaves the editor action to its default
        // handling.
        textField.setOnEditorActionListener((v, actionId, event) -> {
            if (!v.getText().toString().isEmpty()) {
                url = H_webtools.builderURL(v.getText().toString());
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
            }
            return false;
        });
        paste.setOnClickListener(nv -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // The pasted text is written into the field first because asynReadyToRun takes the
            // address from the field, not from url.
            textField.setText(H_webtools.builderURL(H_allinone.pasteText(H_InstaActivity.this)));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
        });
        btnshow.setOnClickListener(nv -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            url = H_webtools.builderURL(textField.getText().toString());
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
        });
        // The extra is removed after use because onResume checks the same extra and would
        // otherwise start a second fetch right after onCreate.
        if (getIntent().hasExtra("sharedurl")) {
            textField.setText(H_webtools.builderURL(getIntent().getStringExtra("sharedurl")));
            url = textField.getText().toString();
            prgDialog.setMessage("Loading...");
            prgDialog.show();
            asynReadyToRun();
            getIntent().removeExtra("sharedurl");
        }
    }


    /**
     * Returns true without adding items, so the only action handled is the home button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen.
            View view = getCurrentFocus();
            if(view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void asynReadyToRun() {
        // Clears the previous results first so a new fetch never mixes with the old lists or
        // caption.
        videolist.clear();
        imagelist.clear();
        m3u8list.clear();
        desc = "";
        View view = getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        url = textField.getText().toString();
        if (H_allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            if (prgDialog != null && prgDialog.isShowing())
                prgDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            url = H_allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            HtmlFetchTask fetcher = new HtmlFetchTask();
            // Arguments are the URL, the request method and a body, which doInBackground sends
            // only for POST.
            fetcher.execute(url, "get", "");
        }
    }

    /**
     * Downloads the page off the main thread; onPostExecute parses it on the main thread.
     */
    private class HtmlFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            html = str;

            // Each og:video and og:image meta tag content value becomes a list entry; the caption
            // is read from a quoted "caption" key.
            videolist = H_allinone.getRegexBackArray(html, "property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = H_allinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            desc = H_allinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");

            // While the activity is started the result is shown at once; otherwise mDialog defers
            // it to the next onResume.
            if (active) {
                if (counter != 5)
                    counter += 1;
                mDialogAdvance();
            } else {
                mDialog = true;
            }


        }

        /**
         * data[0] is the URL, data[1] the method and data[2] the POST body. One redirect with
         * status 301, 302 or 303 is followed by hand through the Location header, and only the
         * second connection gets 5500 ms timeouts.
         */
        @Override
        protected String doInBackground(String... data) {
            // allow network access on this thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StringBuilder html = new StringBuilder();
            HttpURLConnection con;
            try {
                // creating a connection
                con = (HttpURLConnection) new URL(data[0]).openConnection();
                con.setRequestMethod(data[1].toUpperCase());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int status = con.getResponseCode();
                boolean redirect = status != HttpURLConnection.HTTP_OK && (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER);
                // normally, 3xx is redirect
                if (redirect) {

                    String newUrl = con.getHeaderField("Location");

                    con = (HttpURLConnection) new URL(newUrl).openConnection();
                    con.setRequestMethod(data[1].toUpperCase());

                    con.setReadTimeout(5500);
                    con.setConnectTimeout(5500);
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("async_0", "doInBackground: " + html.toString());
                // html is still empty here, so a failed connection returns an empty string.
                return html.toString();
            }

            try {
                // The POST branch joins lines with no separator while the GET branch keeps a
                // newline after each line.
                if (data[1].toLowerCase().equals("post")) {

                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(data[2]);
                    wr.flush();
                    wr.close();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        html.append(line);
                    }
                    rd.close();
                } else {

                    // read the output from the server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        html.append(line).append("\n");
                    }
                    reader.close();
                }
            } catch (Exception e) {
                // Any read failure yields an empty body, so onPostExecute finds no links and the
                // no-result toast is shown.
                return "";
            } finally {
                // Runs on success and failure alike, releasing the connection before the method
                // returns.
                con.disconnect();
            }
            Log.e("async_0", "doInBackground: " + html.toString());
            return html.toString();
        }
    }

    /**
     * Clearing active makes a fetch that ends while stopped set mDialog instead of showing the
     * dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        active = false;

    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;

    }

    /**
     * Handles a shared URL extra still on the intent, then shows a result deferred while the
     * activity was stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getIntent().hasExtra("sharedurl")) {
                textField.setText(H_webtools.builderURL(getIntent().getStringExtra("sharedurl")));
                url = textField.getText().toString();
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                asynReadyToRun();
                getIntent().removeExtra("sharedurl");
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        if (active && mDialog) {
            // Reset before showing so a deferred result is shown only once.
            mDialog = false;
            mDialogAdvance();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    void mDialogAdvance() {
        imagelist.removeAll(Arrays.asList((String) null, ""));

        videolist.removeAll(Arrays.asList((String) null, ""));

        m3u8list.removeAll(Arrays.asList((String) null, ""));
        ArrayList<String> browserlist = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int i = 0; i < imagelist.size(); i++) {
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    browserlist.add(H_allinone.xmlCharacterConverter(imagelist.get(i)));
                }

            }
        }
        imagelist = browserlist;
        browserlist = new ArrayList<>();
        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                browserlist.add(videolist.get(i));
            }
        }
        videolist = browserlist;
        browserlist = new ArrayList<>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                browserlist.add(m3u8list.get(i));
            }
        }
        m3u8list = browserlist;

        // The progress dialog is closed before either the result dialog or the toast appears.
        if (prgDialog != null && prgDialog.isShowing())
            prgDialog.dismiss();
        if (videolist.size() > 0 || imagelist.size() > 0 || m3u8list.size() > 0) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            H_NewDownloadDialog newFragment = new H_NewDownloadDialog();
            Bundle mArgs = new Bundle();

            mArgs.putStringArrayList("imageList", imagelist);

            mArgs.putStringArrayList("videoList", videolist);
            mArgs.putStringArrayList("m3u8list", m3u8list);
            // A 250-character caption is cut to its first 200 characters.
            if (desc.length() > 200)
                desc = desc.substring(0, 200);
            mArgs.putString("desc", desc);
            newFragment.setArguments(mArgs);
            // show commits a fragment transaction, which throws IllegalStateException once the
            // activity state is saved; the retry commits an empty transaction with state loss and
            // tries again, then falls back to a toast.
            try {
                newFragment.show(fragmentManager, "fragment_info");
            } catch (Exception e) {

                try {
                    fragmentManager.beginTransaction().commitAllowingStateLoss();
                    newFragment.show(fragmentManager, "fragment_info");
                } catch (Exception ex) {
                    Toast.makeText(H_InstaActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }


}
