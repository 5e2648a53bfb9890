/*
 * Holds one media entry's title, paths, audio-or-video kind and download flag.
 */
package com.calletor.h_tube;

public class H_MediaItem {
    public String title;
    public String path;
    public String imagePath;
    public Type type;
    public boolean isDownloading = false;

    public enum Type {
        Audio, Video
    }
}
