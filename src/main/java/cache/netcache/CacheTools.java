/*
 * Deletes cached files from the per-user directory, which is the app files directory plus the int
 * uid read from LDPreferences. It can delete every file there together with the directory, or just
 * one named file.
 */
package cache.netcache;

import android.content.Context;

import cache.preferences.LDPreferences;

import java.io.File;

public class CacheTools {
    //删除当前用户的网络缓存
    public static void deleteCache(Context context) {
        File fileDir = context.getFilesDir();
        if (fileDir.exists()) {
            // The uid is read afresh on each call; with no stored uid it is 0, so directory "0" is
            // the one targeted.
            File eidFileDir = new File(fileDir + File.separator + new LDPreferences(context).getUid());
            if (eidFileDir.exists()) {
                // 目录非空时无法删除，先删除其中的缓存文件
                File[] files = eidFileDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only direct children are deleted and failed deletes are ignored; any
                        // entry left behind makes the directory delete below return false and
                        // keeps the folder.
                        file.delete();
                    }
                }
                eidFileDir.delete();
            }
        }
    }

    //删除当前用户的单个网络缓存
    public static void deleteCache(Context context, String fileName) {
        File fileDir = context.getFilesDir();
        if (fileDir.exists()) {
            File eidFileDir = new File(fileDir + File.separator + new LDPreferences(context).getUid());
            if (eidFileDir.exists()) {
                File cacheFile = new File(eidFileDir.getAbsolutePath() + File.separator + fileName);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
    }
}
