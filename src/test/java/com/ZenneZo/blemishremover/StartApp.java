package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (mvn -B test -Dtest=StartApp): starts the app as Android does, grants the
 * three permissions from the app's own dialog as the device would, lets the face model load,
 * prints the home buttons and saves a screenshot of the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startApp() throws Exception {
        MainActivity home = Launch.home();
        Launch.grantFromDialog(home);
        Launch.waitUntil(() -> home.findViewById(R.id.initLayout).getVisibility() == View.GONE);

        for (int id : new int[]{R.id.txt_camera, R.id.txt_gallery, R.id.txt_mycreations, R.id.btn_premium, R.id.version_txt}) {
            System.out.println("home: " + ((TextView) home.findViewById(id)).getText());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_lay11).getVisibility());

        View root = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A manual draw doesn't move the buttons' zoom-in on: the screen is shown as it is once that
        // animation is over.
        for (int id : new int[]{R.id.btn_lay1, R.id.btn_lay2, R.id.btn_lay11, R.id.btn_premium}) {
            home.findViewById(id).clearAnimation();
        }
        root.draw(new Canvas(shot));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen saved to " + file.getAbsolutePath());
    }
}
