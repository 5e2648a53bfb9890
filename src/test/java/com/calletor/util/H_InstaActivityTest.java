package com.calletor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calletor.h_tube.H_App;
import com.calletor.h_tube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H_InstaActivityTest {

    @Test
    public void startOpensTheLauncherScreen() throws Exception {
        H_App app = (H_App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        H_InstaActivity activity = (H_InstaActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("Instagram Downloader", activity.getSupportActionBar().getTitle());
        assertTrue(((TextView) activity.findViewById(R.id.example)).getText().toString().startsWith("Example:"));
        assertNotNull((EditText) activity.findViewById(R.id.webobo));
        assertNotNull((Button) activity.findViewById(R.id.btndl));
        assertNotNull((Button) activity.findViewById(R.id.btnshow));
    }
}
