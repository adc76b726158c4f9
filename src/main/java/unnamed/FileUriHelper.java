/*
 * Builds a content URI under the given authority whose path is the file's absolute path; the file
 * is never opened or checked.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Names a file as content://AUTHORITY/ABSOLUTE_PATH, which BaseFileProvider serves.
 */
public class FileUriHelper {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
