/*
 * Stand-in for Matisse's selection builder (com.zhihu.matisse.SelectionCreator, renamed into
 * com.velvibex.cs.tools.matisse), which no package registry serves. Only the members the cs code calls.
 * forResult starts the system image picker; the options that only shape Matisse's own screens
 * (counting badges, capture, toolbar, orientation, thumbnails, image engine, theme) are accepted and
 * have no effect, since the system picker draws its own UI.
 */
package com.velvibex.cs.tools.matisse;

import android.app.Activity;
import android.content.Intent;

import com.velvibex.cs.tools.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int mMaxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // This stub has no range check, unlike Matisse, which throws IllegalArgumentException
        // below one. Here 0 reaches forResult, and obtainPathResult then returns an empty list.
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        // The scale is ignored without Matisse's check, which throws IllegalArgumentException for
        // values outside (0, 1].
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    /**
     * Opens the system picker for the chosen image types; the result comes back to the activity's
     * onActivityResult with requestCode, to be read with Matisse.obtainPathResult.
     */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        Matisse.maxSelectable = mMaxSelectable;
        String[] mimes = new String[mMimeTypes.size()];
        int i = 0;
        for (MimeType type : mMimeTypes) {
            mimes[i++] = type.toString();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
