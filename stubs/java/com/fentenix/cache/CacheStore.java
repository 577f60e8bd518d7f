// Stand-in for the com.fentenix statistics SDK's CacheStore: events wait in memory, one JSON line
// each, until flush() appends them to the cache file (files/statistics_cache).
package com.fentenix.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CacheStore {

	private final List<String> pending = new ArrayList<String>();
	private final Storage storage;

	public CacheStore(Context context) {
		storage = new Storage(new File(context.getFilesDir(), "statistics_cache"));
	}

	synchronized void add(String line) {
		pending.add(line);
	}

	/** Appends the events held in memory to the cache file; they stay held if the write fails. */
	public synchronized void flush() {
		if (pending.isEmpty()) {
			return;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(storage.getFile(), true), StandardCharsets.UTF_8)) {
			for (String line : pending) {
				out.write(line);
				out.write('\n');
			}
		} catch (IOException e) {
			return;
		}
		pending.clear();
	}

	public Storage getStorage() {
		return storage;
	}

	public static class Storage {
		private final File file;

		Storage(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}
	}
}
