/*
 * Small helpers around app-private storage: one checks whether a package is installed, and the
 * others write and read the cached configuration text in the file wall_config.txt.
 */
package com.solnetec.aw.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ConfigFileUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which is logged and leaves
            // packageInfo null, so the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return packageInfo != null;
    }


    /**
     * 写入缓存配置信息
     */
    public static void writeConfig(Context context,String data) {
        // MODE_PRIVATE truncates and replaces the previous cache. Any exception is logged and not
        // rethrown, so callers cannot tell that a write failed.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("wall_config.txt", Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 读取缓存配置信息
     */
    public static String readConfig(Context context) {
        // Stays empty when the file does not exist or reading fails, which loadCachedProduct
        // treats as having no cache.
        String ret = "";
        try (InputStream inputStream = context.openFileInput("wall_config.txt")) {
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators, so the lines are joined without them.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

}
