/*
 * Shows the bus stop name settings from R.xml.preference and keeps each of the ten stop entries'
 * summaries equal to their stored names. Summaries are filled once in onCreate. After that, a
 * change listener that is active only between onResume and onPause refreshes the summary and edit
 * text of whichever stop key changed. This includes writes made elsewhere, such as a reset to
 * defaults.
 */
package jp.zalderio.busbuttonworld;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * バス停名編集UIを提供するPreferenceFragment
 */

public class BusButtonPreferenceFragment extends PreferenceFragment {

    /**
     * The ten stop preference keys; each must name a preference in the XML, or the summary calls
     * fail on a null result.
     */
    ArrayList<String> busStopKeyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        // バス停キーの配列を準備しておく(あとでサマリーを合わせていくため)
        busStopKeyList = new ArrayList<>(
                Arrays.asList(
                        getString(R.string.pref_key_bus_stop_1),
                        getString(R.string.pref_key_bus_stop_2),
                        getString(R.string.pref_key_bus_stop_3),
                        getString(R.string.pref_key_bus_stop_4),
                        getString(R.string.pref_key_bus_stop_5),
                        getString(R.string.pref_key_bus_stop_6),
                        getString(R.string.pref_key_bus_stop_7),
                        getString(R.string.pref_key_bus_stop_8),
                        getString(R.string.pref_key_bus_stop_9),
                        getString(R.string.pref_key_bus_stop_10)
                )
        );

        // サマリーの初期化
        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        for(String busStopKey : busStopKeyList) {
            // A stop with no stored value shows an empty summary.
            findPreference(busStopKey).setSummary(preferences.getString(busStopKey, ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // リスナを登録
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // リスナを解除
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // key値からサマリーを変更
            if(busStopKeyList.contains(key)){
                findPreference(key).setSummary(preferences.getString(key, ""));
                ((EditTextPreference)findPreference(key)).setText(preferences.getString(key, ""));
                L.d("バス停名変更:" + key + ":" + preferences.getString(key, ""));
            }
        }
    };
}
