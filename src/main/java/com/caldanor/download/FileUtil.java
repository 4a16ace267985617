package com.caldanor.download;

/** File name helpers. */
public class FileUtil {

    /**
     * The last path segment of a URL without its query or fragment, for example "clip.mp4" for
     * "https://host/a/clip.mp4?x=1#t". A null URL gives "".
     */
    public static String getFileNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
