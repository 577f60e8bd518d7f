/*
 * Binds a MapCache to one file in the current user's cache directory and forwards reads and writes
 * to it. The constructor creates the files directory, the uid directory and an empty file where
 * missing, then hands the path to MapCache.
 */
package cache.netcache;

import android.content.Context;

import cache.file.MapCache;
import cache.preferences.LDPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MapCacheFactory<K, V> {

    private File cacheFile;
    private MapCache<K, V> mapCache;

    public MapCacheFactory(Context context, String fileName) {
        File fileDir = context.getFilesDir();
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // The uid is read once here, so an instance keeps using the directory of whichever user
        // was current when it was built, even after a later login or logout.
        File eidFileDir = new File(fileDir + File.separator + new LDPreferences(context).getUid());
        if (!eidFileDir.exists()) {
            eidFileDir.mkdir();
        }
        String path = eidFileDir.getAbsolutePath() + File.separator + fileName;
        cacheFile = new File(path);
        if (!cacheFile.exists()) {
            try {
                // A failed create is only printed; construction still finishes and MapCache
                // receives the path anyway.
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mapCache = new MapCache<K, V>();
        mapCache.setPath(path);

    }

    public V getCacheValue(K k) {
        return mapCache.getValue(k);
    }

    public Map<K, V> getMap() {
        return mapCache.getCacheData();
    }

    public void setCacheValue(K k, V v) {
        mapCache.putValue(k, v);
    }

    public void cacheWholeMap(Map<K, V> map) {
        mapCache.putCacheData(map);
    }
}
