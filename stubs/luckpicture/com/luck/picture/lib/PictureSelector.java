// Stand-in for LuckSiege PictureSelector 2.x (com.luck.picture.lib.PictureSelector): opens PickActivity
// for result instead of the media gallery.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import com.luck.picture.lib.entity.LocalMedia;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    static final String MIME = "mime";
    static final String PATHS = "paths";

    private final Activity activity;
    private int mimeType;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickActivity.class).putExtra(MIME, mimeType), requestCode);
    }

    /**
     * Wraps PATHS strings as LocalMedia, where the library returns its gallery's own LocalMedia
     * objects; null data gives an empty list.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(PATHS);
        if (paths != null) for (String p : paths) result.add(new LocalMedia(p));
        return result;
    }
}
