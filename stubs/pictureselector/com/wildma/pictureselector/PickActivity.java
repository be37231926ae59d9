// Stand-in for wildma PictureSelector's picking screen: answers at once with the file named by the
// system property standin.picture.path, or cancels when it is unset or missing.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;

public class PickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("standin.picture.path");
        if (path != null && new File(path).isFile()) {
            PictureBean bean = new PictureBean(path, Uri.fromFile(new File(path)));
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_RESULT, bean));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
