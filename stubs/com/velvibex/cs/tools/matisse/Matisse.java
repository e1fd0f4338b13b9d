/*
 * Stand-in for the Matisse image picker's entry class (com.zhihu.matisse.Matisse, renamed into
 * com.velvibex.cs.tools.matisse), which no package registry serves. Only the members the cs code calls.
 * Instead of Matisse's own album screens it opens the system image picker (see SelectionCreator) and
 * hands back paths of files the app can read.
 */
package com.velvibex.cs.tools.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static final String TAG = "Matisse";
    private static final String PICKED_DIR = "matisse_picked";

    private static Context appContext;
    private static int copySeq;
    /** Limit of the last started selection; the result is capped to it. */
    static int maxSelectable = 1;

    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    /**
     * Paths of the picked images, at most maxSelectable of them. A file Uri gives its path; a content
     * Uri is copied into the app's cache first (each pick gets a new file name), so the caller can read
     * it by path. Uris that cannot be read are left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() >= maxSelectable) {
                break;
            }
            String path = toReadablePath(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String toReadablePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // appContext is set only by from(), so a content Uri is dropped here if from() was never
        // called. Matisse itself takes the paths straight from the extras that its own activity
        // puts in the result.
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        File dir = new File(appContext.getCacheDir(), PICKED_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + (copySeq++) + extensionOf(resolver, uri));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("no stream");
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot copy picked image " + uri, e);
            out.delete();
            return null;
        }
    }

    private static String extensionOf(ContentResolver resolver, Uri uri) {
        try {
            return MimeType.PNG.toString().equals(resolver.getType(uri)) ? ".png" : ".jpg";
        } catch (RuntimeException e) {
            // a provider that cannot tell the type; the readers look at the file's bytes anyway
            return ".jpg";
        }
    }
}
