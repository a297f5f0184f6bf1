/*
 * Settings screen opened from MainActivity's menu; it shows BusButtonPreferenceFragment.
 */
package jp.zalderio.busbuttonworld;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds the fragment through the platform fragment manager, not the support one, under
 * android.R.id.content, where SettingsTest finds it; each onCreate, recreation included, commits a
 * new instance.
 */
public class BusButtonPreferenceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new BusButtonPreferenceFragment())
                .commit();
    }
}
