// Stand-in for LuckSiege PictureSelector's gallery screen: answers at once with the file named by the
// system property standin.video.path (videos) or standin.picture.path (other media), or cancels when
// it is unset or missing.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.luck.picture.lib.config.PictureMimeType;
import java.io.File;
import java.util.ArrayList;

public class PickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean video = getIntent().getIntExtra(PictureSelector.MIME, 0) == PictureMimeType.ofVideo();
        String path = System.getProperty(video ? "standin.video.path" : "standin.picture.path");
        if (path != null && new File(path).isFile()) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PictureSelector.PATHS, paths));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
