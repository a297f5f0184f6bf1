/*
 * A dialog preference that writes the default name for each of the ten bus stop keys into the
 * default shared preferences when its positive button is pressed. Other buttons change nothing.
 */
package jp.zalderio.busbuttonworld;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class InitDialogPreference extends DialogPreference{
    private Context context;

    public InitDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The superclass call comes first, so the dialog's own click handling still runs.
        super.onClick(dialog, which);

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setDefaultBusStopName();
                break;
            default:
                break;
        }
    }

    // デフォルトのバス停名を登録しなおす
    public void setDefaultBusStopName(){
        // キーとデフォルト値のマップを作成
        Map<String, String> map = new HashMap<String, String>(){{
            // The map is built in an instance initializer of an anonymous HashMap subclass, which
            // reads keys and default names from string resources through the stored context. If
            // two keys resolved to the same string, only the later default would remain.
            put(context.getString(R.string.pref_key_bus_stop_1), context.getString(R.string.pref_default_bus_stop_1));
            put(context.getString(R.string.pref_key_bus_stop_2), context.getString(R.string.pref_default_bus_stop_2));
            put(context.getString(R.string.pref_key_bus_stop_3), context.getString(R.string.pref_default_bus_stop_3));
            put(context.getString(R.string.pref_key_bus_stop_4), context.getString(R.string.pref_default_bus_stop_4));
            put(context.getString(R.string.pref_key_bus_stop_5), context.getString(R.string.pref_default_bus_stop_5));
            put(context.getString(R.string.pref_key_bus_stop_6), context.getString(R.string.pref_default_bus_stop_6));
            put(context.getString(R.string.pref_key_bus_stop_7), context.getString(R.string.pref_default_bus_stop_7));
            put(context.getString(R.string.pref_key_bus_stop_8), context.getString(R.string.pref_default_bus_stop_8));
            put(context.getString(R.string.pref_key_bus_stop_9), context.getString(R.string.pref_default_bus_stop_9));
            put(context.getString(R.string.pref_key_bus_stop_10), context.getString(R.string.pref_default_bus_stop_10));
        }};

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        //　キーの全範囲をループして、デフォルト値を書き込み
        for(Map.Entry<String, String> entry: map.entrySet()) {
            // Each entry gets its own editor and apply, which updates memory at once and writes to
            // disk in the background. Change listeners, such as the one in
            // BusButtonPreferenceFragment, see each key as a separate change.
            pref.edit().putString(entry.getKey(), entry.getValue()).apply();
        }
        pref.edit().commit();

    }
}
