package com.garsalix.sdk.mobileads.utils;

import android.content.Context;

import com.garsalix.sdk.mobileads.GarsaLixSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Writes the text to the named file in the app's files folder (nothing before the SDK's init).
     */
    public static void writeToFile(String content, String filename) {
        Context context = GarsaLixSDK.getGlobalContext();
        // Before init there is no folder, so the content is dropped without error.
        if (context == null) {
            return;
        }
        // Replaces any file of that name. The stream is closed even when the write fails.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LoggerUtils.printstacktrace(e);
        }
    }
}
