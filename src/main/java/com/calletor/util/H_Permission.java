/*
 * Pairs a set of runtime permissions with an action to run once they are held. check requests only
 * the permissions not yet granted, under the stored request code, and runs the action directly
 * when none are missing or below API 23. grantedPermission runs the action when a caller reports a
 * grant; notGrantedPermission does nothing.
 */
package com.calletor.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class H_Permission {

    private String[] permissions = {};
    private Runnable func;
    private int requestCode;

    public H_Permission(String[] permissions, Runnable func, int requestCode) {
        this.permissions = permissions;
        this.func = func;
        this.requestCode = requestCode;
    }

    /**
     * With two permissions of which one is missing, only the missing one is requested and func
     * waits; with both granted, func runs at once.
     */
    public void check(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check Permissions Now
            List<String> missing = new ArrayList<>();
            for(String permission : permissions){
                boolean isGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if(! isGranted){
                    missing.add(permission);
                }
            }
            String[] missingPermissions = missing.toArray(new String[0]);
            if(missingPermissions.length > 0) {
                ActivityCompat.requestPermissions(activity, missingPermissions, this.requestCode);
            }
            else{
                this.func.run();
            }
        }
        else {
            this.func.run();
        }
    }
    public void grantedPermission(Activity activity){
        if(this.func != null) {
            this.func.run();
        }
    }
    public void notGrantedPermission(Activity activity){

    }
}
