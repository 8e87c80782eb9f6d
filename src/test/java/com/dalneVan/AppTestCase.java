package com.dalneVan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.activities.SplashScreenActivity;
import com.parse.Parse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dalneVan.db.helpers.DBHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a person would: KozaApplication, then the manifest's launcher activity, which
 * leads to MainActivity. Needs the local Parse server (server/run.sh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The app's files folder, where the dictionary is installed. */
    protected static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** A new process would make DBHelper anew, which records the dictionary's encryption in Prefs. */
    protected static void newDBHelper() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("mDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Before
    public void freshInstall() throws Exception {
        deleteTree(files());
        newDBHelper();
        MainActivity.favoriteMarkedList.clear();
        MainActivity.favoriteRemovedList.clear();
    }

    @After
    public void resetParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper until condition holds, as the app's background work calls back on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity from the manifest and follows it to the activity it opens. */
    protected static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
