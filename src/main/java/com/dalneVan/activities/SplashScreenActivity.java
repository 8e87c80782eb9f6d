package com.dalneVan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalneVan.KozaApplication;

/**
 * Launcher: installs the dictionary on the first run (or after a reinstall request), then opens
 * MainActivity.
 */
public class SplashScreenActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        KozaApplication.getInstance().initDatabase();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
