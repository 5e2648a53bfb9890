package com.calletor.h_tube.util;

import android.os.Environment;

public class Constants {

    // id of the next download's notification
    public static int notifyId = 1;

    // root of the external storage; the public Movies/ and Music/ folders are under it
    public static String BasePath = Environment.getExternalStorageDirectory().getPath() + "/";
}
