/*
 * Matisse's own screen would enforce maxSelectable; here any value above 1 only lets the system
 * picker take several, with no cap on the count.
 */
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * Stand-in for Matisse's selection builder. The system picker shows its own screen, so only the
 * media kinds and the number of items (one or several) carry over; the other settings are kept
 * for the caller's chain.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator showSingleMediaType(boolean single) { return this; }

    public SelectionCreator countable(boolean countable) { return this; }

    /**
     * No camera entry appears, unlike Matisse's capture tile.
     */
    public SelectionCreator capture(boolean enable) { return this; }

    public SelectionCreator maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) { return this; }

    public SelectionCreator thumbnailScale(float scale) { return this; }

    public SelectionCreator imageEngine(ImageEngine engine) { return this; }

    public SelectionCreator originalEnable(boolean enable) { return this; }

    public SelectionCreator maxOriginalSize(int size) { return this; }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) { return this; }

    public SelectionCreator theme(int themeId) { return this; }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) { return this; }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.size() == 1) {
            intent.setType(mimeTypes.iterator().next().mimeType);
        } else {
            String[] types = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType type : mimeTypes) {
                types[i++] = type.mimeType;
            }
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
