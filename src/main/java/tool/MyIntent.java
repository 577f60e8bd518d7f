/*
 * Builds ACTION_VIEW intents that let another app open a file. Each typed getter puts a file URI
 * made from the path together with a MIME type. FLAG_ACTIVITY_NEW_TASK lets the intent be started
 * from a Context that is not an Activity.
 */
package tool;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用其他应用打开下载的文件
 */
public class MyIntent {

    private static Intent viewIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }

    public static Intent getExcelFileIntent(String path) {
        return viewIntent(path, "application/vnd.ms-excel");
    }

    public static Intent getWordFileIntent(String path) {
        return viewIntent(path, "application/msword");
    }

    public static Intent getPdfFileIntent(String path) {
        return viewIntent(path, "application/pdf");
    }

    public static Intent getVideoFileIntent(String path) {
        return viewIntent(path, "video/*");
    }

    public static Intent getImageFileIntent(String path) {
        return viewIntent(path, "image/*");
    }

    /**
     * isLocalFile为true时path是本地文件，否则是网址
     */
    public static Intent getTextFileIntent(String path, boolean isLocalFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A web address is parsed as given, because wrapping it in a File would produce a file URI
        // for a path that does not exist.
        Uri uri = isLocalFile ? Uri.fromFile(new File(path)) : Uri.parse(path);
        intent.setDataAndType(uri, "text/plain");
        return intent;
    }
}
