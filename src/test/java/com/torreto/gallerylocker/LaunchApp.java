package com.torreto.gallerylocker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torreto.gallerylocker.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the launcher activity, prints the screen's title and
 * visible texts and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        MainActivity activity = startApp();
        waitFor(() -> false); // lets the album list load
        View decor = activity.getWindow().getDecorView();
        System.out.println("Title: " + MainActivity.titleView.getText());
        System.out.println("Visible texts: " + visibleTexts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
