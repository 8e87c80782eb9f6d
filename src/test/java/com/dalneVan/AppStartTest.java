/*
 * Launches the app from a fresh install through AppTestCase and checks the first-run install: the
 * installed flag in Prefs, a non-empty dictionary file, the home word list and the toolbar title.
 * It then lays the whole window out at 1080 by 1920, draws it into a bitmap and writes that bitmap
 * as a PNG under target.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dalneVan.activities.MainActivity;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherInstallsDictionaryAndOpensHome() throws Exception {
        MainActivity main = launch().get();
        // Prefs stores the flag as the string "true", so the test compares strings.
        assertEquals("true", Prefs.getString("com.koza.spanish.DATABASE_INSTALLED", null));
        assertTrue(new File(files(), "gujarati.realm").length() > 0);
        ListView words = (ListView) main.findViewById(R.id.lvWords);
        // 37 words and the parallax header
        assertEquals(38, words.getAdapter().getCount());
        assertEquals("Home", main.getSupportActionBar().getTitle());

        View screen = main.getWindow().getDecorView();
        // Exact measure specs size the view tree to 1080 by 1920 before it is drawn into a bitmap
        // of the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
