package com.daltedex.tark.processesfilelock;

import android.app.Application;
import android.text.TextUtils;

import com.daltedex.business.bbase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the maker's process-shared file library: small text files in the app's files
 * folder that all its processes share, each written and read under a file lock.
 */
public class ProcessesSharedFileHelper {

    /**
     * The shared file of that name; null for no name or before the SDK's start.
     */
    public static File getSharedFile(String name) {
        Application app = bbase.app();
        if (TextUtils.isEmpty(name) || app == null) {
            return null;
        }
        File dir = new File(app.getFilesDir(), "shared");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static void writeContentToFile(String name, String content) {
        File file = getSharedFile(name);
        if (file == null) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileLock lock = raf.getChannel().lock()) {
            raf.setLength(0);
            raf.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file's text; null when there is none.
     */
    public static String readContentFromFile(String name) {
        File file = getSharedFile(name);
        if (file == null || !file.exists()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileLock lock = raf.getChannel().lock()) {
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
