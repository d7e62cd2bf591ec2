/*
 * Gives a picked file's path from its Uri: a file-scheme Uri returns its own path, any other is
 * looked up in the content resolver's DATA column. A null Uri, an empty cursor or a thrown error
 * gives null.
 */
package cn.obvifen.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由选择文件返回的 Uri 取得文件路径，取不到时返回 null
 */
public class FileUtils {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including the early return of a found path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
