/*
 * Stores a whole Map in one file through Java object serialization and loads it back. setPath has
 * to come first, because each read and write opens a File on the stored path. getValue, putValue
 * and delValue each load the full map and touch one key. The two that change the map then rewrite
 * the entire file.
 */
package cache.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 对Map进行写文件读文件的操作, 这个缓存类支持对去指定key的值进行相关操作！
 */
public class MapCache<K, V> implements IFileCache<Map<K, V>> {

	private String path;

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public boolean putCacheData(Map<K, V> data) {
		boolean bRet = false;
		File file = new File(path);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Append is false, so each write replaces the file rather than adding a second
			// serialized map after the first.
			fos = new FileOutputStream(file, false);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap<K, V> getCacheData() {
		File file = new File(path);
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		HashMap<K, V> cached = null;
		try {

			// A missing or empty file has length 0, so null comes back without opening a stream.
			if (file.length() == 0) {
				return null;
			}
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			// A stored map of any Map type is read back as a HashMap.
			Map<K, V> map = (Map<K, V>) ois.readObject();
			cached = map == null ? null : new HashMap<K, V>(map);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return cached;
	}

	public V getValue(K key) {
		HashMap<K, V> hs = getCacheData();
		if (hs != null) {
			return hs.get(key);
		}
		return null;
	}

	public void putValue(K key, V value) {
		HashMap<K, V> hs = getCacheData();
		// With no readable map, a fresh one is built, so the first put creates the file.
		if (hs == null) {
			hs = new HashMap<K, V>();
		}
		hs.put(key, value);
		putCacheData(hs);
	}

	public void delValue(K key) {
		HashMap<K, V> hs = getCacheData();

		// Nothing stored means nothing to remove, so no write happens.
		if (hs != null) {
			hs.remove(key);
			putCacheData(hs);
		}
	}
}
