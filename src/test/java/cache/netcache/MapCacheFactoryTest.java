package cache.netcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cache.preferences.LDPreferences;
import cache.preferences.NDPreferences;

import java.util.TreeMap;

import net.RequestBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-user file caches and the two preference files. */
@RunWith(RobolectricTestRunner.class)
public class MapCacheFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The cache is scoped to the uid stored in LDPreferences. An entry written under uid 7 is not
     * visible to a factory built while uid is 8.
     */
    @Test
    public void cachedRequestIsReadBackForItsUserOnlyUntilDeleted() {
        LDPreferences ldp = new LDPreferences(context);
        ldp.setUid(7);
        NetCacheModel model = new NetCacheModel();
        RequestBean bean = new RequestBean();
        bean.setUrl("http://127.0.0.1/index");
        model.setContent(bean);
        // Every read below uses a new factory instance, so the value cannot come from the state of
        // the instance that wrote it.
        new MapCacheFactory<String, NetCacheModel>(context, CacheConfig.REPORT).setCacheValue("k", model);

        assertEquals("http://127.0.0.1/index",
                new MapCacheFactory<String, NetCacheModel>(context, CacheConfig.REPORT).getCacheValue("k").getContent().getUrl());
        ldp.setUid(8);
        assertNull(new MapCacheFactory<String, NetCacheModel>(context, CacheConfig.REPORT).getCacheValue("k"));
        // Switch back to uid 7 before deleting. The last null then shows that deleteCache removed
        // the entry, not that a uid change hid it.
        ldp.setUid(7);
        CacheTools.deleteCache(context);
        assertNull(new MapCacheFactory<String, NetCacheModel>(context, CacheConfig.REPORT).getCacheValue("k"));
    }

    @Test
    public void aWholeMapOfAnotherKindIsReadBack() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("k", "v");
        // A TreeMap is passed whole. The value must still be readable by key under the same cache
        // name.
        new MapCacheFactory<String, String>(context, "sorted").cacheWholeMap(map);

        assertEquals("v", new MapCacheFactory<String, String>(context, "sorted").getCacheValue("k"));
    }

    @Test
    public void logoutClearsOnlyTheUsersPreferences() {
        LDPreferences ldp = new LDPreferences(context);
        NDPreferences ndp = new NDPreferences(context);
        ldp.setToken("t");
        ndp.setUpgradeUrl("u");

        // Clearing the user's preferences leaves the token as "", not null. The NDPreferences
        // upgrade URL must survive.
        ldp.clearLDPreferences();

        assertEquals("", ldp.getToken());
        assertEquals("u", ndp.getUpgradeUrl());
    }
}
