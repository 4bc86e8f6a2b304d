package com.lanrera.android.hybrid.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The screen WebSiteActivity forwards to: one HybridFragments page built from the intent's extras
 * (as BundleBuilder.create() writes them).
 */
public class WebSiteActivityForAndroid extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HybridFragments.newInstance(args == null ? new Bundle() : args))
                    .commit();
        }
    }
}
