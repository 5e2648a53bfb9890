/*
 * Tests H_Permission on a Robolectric activity where INTERNET is granted and
 * WRITE_EXTERNAL_STORAGE is not. check is expected to request only the permission still missing,
 * using the given request code, and not to run the action. grantedPermission runs the action. Once
 * every permission is granted, check runs the action directly and makes no new request.
 */
package com.calletor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class H_PermissionTest {

    @Test
    public void checkAsksForWhatIsMissingElseRunsTheAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // 42 is the request code that must come back in the permission request.
        H_Permission permission = new H_Permission(new String[]{Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, runs::incrementAndGet, 42);

        permission.check(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, runs.get());

        permission.grantedPermission(activity);
        assertEquals(1, runs.get());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permission.check(activity);
        // The last request is still the same object as before, which proves the second check
        // requested nothing.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, runs.get());
    }
}
