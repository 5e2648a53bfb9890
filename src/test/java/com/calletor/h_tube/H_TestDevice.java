package com.calletor.h_tube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.calletor.h_tube.util.Constants;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** A new app process on a device's storage: what Robolectric keeps from test to test or lays out otherwise. */
public final class H_TestDevice {

    public static File start() {
        // on a device the public Movies/ and Music/ folders lie under the external storage root
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        new File(root, Environment.DIRECTORY_MUSIC).mkdirs();
        // static state that a new process computes afresh from that root
        Constants.BasePath = root.getPath() + "/";
        // FileProvider keeps its parsed paths per authority in this static cache; left as is, it
        // would map files to the previous test's root
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        return root;
    }

    // lets background work (network, AsyncTask, download libraries) finish and its results reach the main thread
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // at most 200 rounds: about 10 s of real time, while the main looper's clock moves 20 s
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // checked once more so a timeout fails here with "timed out"
        assertTrue("timed out", done.getAsBoolean());
    }
}
