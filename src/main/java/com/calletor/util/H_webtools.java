package com.calletor.util;

public class H_webtools {

    // text typed or pasted by the user, as a URL
    public static String builderURL(String text) {
        String url = text.trim();
        if (!url.isEmpty() && !url.contains("://")) {
            url = "https://" + url;
        }
        return url;
    }

    // last path segment of the url, without its query
    public static String getFileNameFromUrl(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
