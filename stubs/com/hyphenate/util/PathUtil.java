/** Stand-in for the chat SDK's folder helper (no server can be had here): real folders under the app's files dir. */
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    private File imagePath;
    private File voicePath;
    private File videoPath;
    private File filePath;

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(Context context) {
        File base = new File(context.getFilesDir(), "chat");
        imagePath = folder(base, "image");
        voicePath = folder(base, "voice");
        videoPath = folder(base, "video");
        filePath = folder(base, "file");
    }

    private static File folder(File base, String name) {
        File folder = new File(base, name);
        folder.mkdirs();
        return folder;
    }

    public File getImagePath() {
        return imagePath;
    }

    public File getVoicePath() {
        return voicePath;
    }
}
