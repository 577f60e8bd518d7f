/*
 * Appends one timestamped line per print call to the file given at construction. Each call opens
 * the file in append mode, writes the line and closes it, so earlier lines are kept.
 */
package cache.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日志按行追加到一个文件，每行前加时间
 */
public class LogWriter {
	private File file;

	public LogWriter(File file) {
		this.file = file;
	}

	public void print(String log) throws IOException {
		FileWriter writer = new FileWriter(file, true);
		try {
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + log + "\n");
		} finally {
			writer.close();
		}
	}
}
