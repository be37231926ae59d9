// Stand-in for wildma PictureSelector (com.wildma.pictureselector.PictureSelector): opens PickActivity
// for result instead of the camera/gallery chooser.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;

public class PictureSelector {
    public static final String PICTURE_RESULT = "picture_result";

    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;

    private PictureSelector(Activity activity, Fragment fragment, int requestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, null, requestCode);
    }

    public static PictureSelector create(Fragment fragment, int requestCode) {
        return new PictureSelector(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * cropEnabled is ignored here, so nothing is cropped; the library crops the picked picture
     * when it is true.
     */
    public void selectPicture(boolean cropEnabled) {
        Intent intent = new Intent(activity, PickActivity.class);
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }
}
