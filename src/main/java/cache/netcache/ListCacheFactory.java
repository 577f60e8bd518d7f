/*
 * Stores a single list in a MapCacheFactory opened on the given file name, under one key that is
 * that same file name. getList reads that entry and cacheList writes it.
 */
package cache.netcache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一个列表缓存到当前用户的缓存文件里（与MapCacheFactory同一目录），重启后还能读回
 */
public class ListCacheFactory<T> {
    private MapCacheFactory<String, ArrayList<T>> mapCache;
    private String key;

    public ListCacheFactory(Context context, String fileName) {
        mapCache = new MapCacheFactory<String, ArrayList<T>>(context, fileName);
        key = fileName;
    }

    /**
     * 没有缓存时为null
     */
    public List<T> getList() {
        return mapCache.getCacheValue(key);
    }

    public void cacheList(List<T> list) {
        // The list is copied into an ArrayList because the map's value type is ArrayList, whatever
        // List the caller passes.
        mapCache.setCacheValue(key, new ArrayList<T>(list));
    }
}
