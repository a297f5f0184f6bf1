/*
 * Runs a looping bus-ride simulation that cycles through the configured stops. Every ten seconds
 * it shows the next stop on the display board and plays a chime, then a spoken announcement.
 * Pressing the bus button marks the current stop as requested: it shows a stopping notice and
 * queues an extra announcement, once per stop. Settings and the no-banner deadline are re-read
 * from the default shared preferences on every resume. The repeating handler task starts in
 * onResume and is removed in onPause. A rewarded video, offered from the options menu, hides the
 * banner and saves a deadline twelve hours ahead, so later resumes skip the banner until that time
 * passes.
 */
package jp.zalderio.busbuttonworld;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as both the bus button's click listener and the rewarded video listener, so both kinds of
 * callback arrive here.
 */
public class MainActivity extends AppCompatActivity implements OnBusButtonClickListenerInterface, RewardedVideoAdListener {
    /**
     * Delay in milliseconds between successive busStopRepeat runs; the first run is posted with no
     * delay.
     */
    private static final int BUS_STOP_INTERVAL = 10 * 1000;    // 【アナウンス切り替え間隔】10秒。
    /**
     * Hours that setReward adds to the current time; the same number is also passed into the
     * confirmation dialog message.
     */
    private static final int NO_BANNER_ADS_TIME = 12;    // 【バナー広告非表示時間】12時間

    private RewardedVideoAd rewardedVideoAd;
    private AdView adViewBanner;
    private Announce ann;
    private BusButton busButton;
    /**
     * Created on the activity's thread, so posted runnables run there; onPause removes every
     * pending callback on it.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the non-blank stop names and is rebuilt by readPreference; it may be empty.
     */
    private ArrayList<String> busStopList = new ArrayList<>();
    /**
     * Index of the stop to show next; it is reset to 0 on each resume and wraps back to 0 after
     * the last stop.
     */
    private int busStopIndex;
    /**
     * Epoch 0 when nothing was ever saved, which is always in the past.
     */
    private Date untilNoBannerAdsTime; // バナー非表示解除時間
    /**
     * Set by the first button press in a stop and cleared when the next stop begins, so repeated
     * presses announce only once.
     */
    private boolean willStop;
    /**
     * Non-null only from announceNextStop creating it until its completion callback or onPause
     * releases it.
     */
    private MediaPlayer mpStartAnn; // チャイム鳴らしてから→アナウンス用

    /**
     * Records whether the banner was requested in the last onResume; onPrepareOptionsMenu enables
     * the remove-ads item from it.
     */
    private boolean isBannerShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 広告の初期化
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        // 動画広告のセットアップ
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        // アナウンスの生成
        ann = new Announce(getApplicationContext());

        // バスボタン
        busButton = findViewById(R.id.busButton);
        // Registers this activity so that onBusButtonClick runs on presses.
        busButton.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run first, because it sets untilNoBannerAdsTime and busStopList, which the check
        // below and the repeat loop rely on.
        readPreference();

        // バナー広告表示(報酬広告視聴後12時間はバナー広告表示しない)
        if (untilNoBannerAdsTime.compareTo(Calendar.getInstance().getTime()) < 0) {
            // Reached when the saved deadline is before now. A stored 0 (never rewarded) is the
            // epoch, so the banner loads and a rewarded video is preloaded for the remove-ads
            // dialog.
            showBannerAds();
            if (!rewardedVideoAd.isLoaded()) {
                loadRewardedVideoAd();
            }
            isBannerShow = true;
            L.d("[バナー広告表示]");

        } else {
            // The deadline is still ahead, so no banner is requested and no video is loaded here;
            // the remove-ads menu item stays disabled.
            isBannerShow = false;
            L.d("[バナー広告無し]");
        }

        // バス停リピート開始
        busStopIndex = 0;
        // Runs busStopRepeat at once, then reposts itself every BUS_STOP_INTERVAL until onPause
        // removes it; each resume restarts at stop 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                busStopRepeat();
                handler.postDelayed(this, BUS_STOP_INTERVAL);
            }
        }, 0);

        // 再開
        busButton.resume();
        if (adViewBanner != null) {
            adViewBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes all pending runnables, which stops the repeat loop.
        handler.removeCallbacksAndMessages(null);
        busButton.pause();
        ann.stop();
        // The chime of the current stop is released too; the next resume starts a new one.
        if (mpStartAnn != null) {
            audioStop();
        }
        if (adViewBanner != null) {
            adViewBanner.pause();
        }
    }


    // バス停リピート
    private void busStopRepeat() {
        // 表示クリア
        clearForNextBusStop();

        // With no stops the board just stays cleared; the handler keeps reposting regardless.
        if (busStopList.size() == 0) {
            return;
        }

        // 停車バス表示・アナウンス
        showDisplayBoard();
        announceNextStop();

        // Advance and wrap: with 3 stops the index goes 0, 1, 2, 0 and so on.
        busStopIndex++;
        if (busStopList.size() <= busStopIndex) {
            busStopIndex = 0;
        }
    }

    private void clearForNextBusStop() {
        // Cleared here so that a press during the previous stop does not carry over to this one.
        willStop = false;
        clearDisplayBoard();
        clearDisplayBusStopping();
        ann.stop();
    }

    void showDisplayBoard() {
        DisplayBoard displayBoard = findViewById(R.id.displayBoard);
        // Formats the stop at busStopIndex into the next-stop string; the caller ensures the list
        // is non-empty.
        String busStop = getString(R.string.display_next_stop, busStopList.get(busStopIndex));
        displayBoard.setText(busStop);
    }

    void clearDisplayBoard() {
        ((DisplayBoard) findViewById(R.id.displayBoard)).setText("");
    }

    void showDisplayBusStopping() {
        ((DisplayBoard) findViewById(R.id.displayBusStopping)).setText(getString(R.string.display_bus_stopping));
    }

    void clearDisplayBusStopping() {
        ((DisplayBoard) findViewById(R.id.displayBusStopping)).setText("");
    }

    private void announceNextStop() {
        // Captured as final so the completion callback speaks this stop's name even if
        // busStopIndex has moved on by then.
        final String busStopName = busStopList.get(busStopIndex);
        mpStartAnn = MediaPlayer.create(getApplicationContext(), R.raw.elevator_attention_by_waraya_trim2);
        // The name is spoken only after the chime finishes, and the player is then released.
        mpStartAnn.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ann.speechText(getString(R.string.announce_next_stop, busStopName));
                // audioStop dereferences mpStartAnn, so it is called only while the field is
                // non-null.
                if (mpStartAnn != null) {
                    audioStop();
                }
            }
        });
        mpStartAnn.start();
    }

    /**
     * Stops, resets, releases and nulls the player in that order; the next stop creates a new one.
     */
    private void audioStop() {
        mpStartAnn.stop();
        mpStartAnn.reset();
        mpStartAnn.release();
        mpStartAnn = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The announcer is freed only here, not in onPause, so it survives a pause and resume.
        if (ann != null) {
            ann.release();
        }
        rewardedVideoAd.destroy(this);
        if (adViewBanner != null) {
            adViewBanner.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown, so the remove-ads item follows isBannerShow from the
        // latest onResume.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_screen_delete_ads) {
                item.setEnabled(isBannerShow);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_screen_settings:
                Intent intent = new Intent(this, BusButtonPreferenceActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_screen_delete_ads:
                // Id 0 is the confirmation dialog built in onCreateDialog.
                showDialog(0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0: // バナー消すかOKダイアログ
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_confirm_reward_ads)
                        .setMessage(getString(R.string.dialog_msg_confirm_reward_ads, NO_BANNER_ADS_TIME))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows the video only once it is loaded; otherwise it tells the
                                // user and requests a new load, so a later tap can succeed.
                                if (rewardedVideoAd.isLoaded()) {
                                    // 広告表示中はアナウンス停止
                                    ann.stop();
                                    rewardedVideoAd.show();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.msg_unloaded_ads, Toast.LENGTH_LONG).show();
                                    // 広告読み込みが完了していなかったらもう一度読み込み
                                    loadRewardedVideoAd();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // キャンセル
                            }
                        })
                        .create();
            // Any other id yields null, so no dialog is created.
            default:
                return null;
        }
    }

    @Override
    public void onBusButtonClick() {
        // Only the first press per stop shows the notice and adds the announcement.
        if (!willStop) {
            showDisplayBusStopping();
            ann.speechTextAdd(getApplicationContext().getString(R.string.announce_will_stop));
            willStop = true;
        }
    }

    /**
     * Stores the deadline as epoch milliseconds under the no-ads key; apply writes asynchronously.
     */
    void saveNoAdsPreference() {
        L.d("【バナー広告非表示プレファレンス保存】");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(getString(R.string.pref_key_no_ads_time), untilNoBannerAdsTime.getTime());
        editor.apply();
        L.d("バナー広告非表示時間:" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(untilNoBannerAdsTime));
    }

    private void readPreference() {
        L.d("【プレファレンス読み込み】");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean vibration = pref.getBoolean(getString(R.string.pref_key_vibration), false);
        // Defaults to 0, which onResume treats as already passed.
        long noAdsTime = pref.getLong(getString(R.string.pref_key_no_ads_time), 0L);
        untilNoBannerAdsTime = new Date(noAdsTime);

        // Ten fixed slots, each falling back to its default string when unset.
        ArrayList<String> busStops = new ArrayList<>();
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_1),
                getString(R.string.pref_default_bus_stop_1)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_2),
                getString(R.string.pref_default_bus_stop_2)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_3),
                getString(R.string.pref_default_bus_stop_3)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_4),
                getString(R.string.pref_default_bus_stop_4)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_5),
                getString(R.string.pref_default_bus_stop_5)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_6),
                getString(R.string.pref_default_bus_stop_6)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_7),
                getString(R.string.pref_default_bus_stop_7)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_8),
                getString(R.string.pref_default_bus_stop_8)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_9),
                getString(R.string.pref_default_bus_stop_9)));
        busStops.add(pref.getString(getString(R.string.pref_key_bus_stop_10),
                getString(R.string.pref_default_bus_stop_10)));
        for (int i = 0; i < busStops.size(); i++) {
            L.d("読み込みバス停" + (i + 1) + ":" + busStops.get(i));
        }
        L.d("バイブレーション:" + vibration);
        L.d("バナー広告非表示時間:" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(untilNoBannerAdsTime));

        // Empty names are dropped, so slots holding "A", "", "C" give the two-entry list A, C.
        busStopList.clear();
        for (int i = 0; i < busStops.size(); i++) {
            if (!busStops.get(i).equals("")) {
                busStopList.add(busStops.get(i));
            }
        }
        for (int i = 0; i < busStopList.size(); i++) {
            L.d("ブランク削除後バス停" + (i + 1) + ":" + busStopList.get(i));
        }

        // Sends the vibration setting to the bus button on every read.
        busButton.setVibration(vibration);
    }

    // バナー広告表示準備・表示
    void showBannerAds() {
        // バナー広告
        adViewBanner = findViewById(R.id.adViewBanner);
        // A reward in this instance hid it, so it is shown again once the deadline has passed.
        adViewBanner.setVisibility(View.VISIBLE);
        // Both ad requests register the same two test device ids from string resources.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_xperia_z1))
                .addTestDevice(getString(R.string.test_device_xperia_m))
                .build();
        // Load failure is only reported here; no retry follows.
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                L.d("バナー広告読み込み完了");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                L.d("バナー広告読み込みエラー");
            }
        });
        adViewBanner.loadAd(adRequest);
    }

    private void loadRewardedVideoAd() {
        // The result arrives through onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
        rewardedVideoAd.loadAd(getString(R.string.ad_unit_id_reward),
                new AdRequest.Builder().addTestDevice(getString(R.string.test_device_xperia_z1))
                        .addTestDevice(getString(R.string.test_device_xperia_m))
                        .build());

        L.d("[リワード広告読み込み]");
    }

    // 動画視聴完了時
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Hides the banner right away and saves a deadline of now plus NO_BANNER_ADS_TIME hours,
        // so a reward at 09:00 hides banners until 21:00.
        setReward();
    }

    void setReward() {
        // バナー広告を非表示に
        adViewBanner.setVisibility(View.GONE);

        // 12時間広告非表示に
        Calendar cal = Calendar.getInstance();
        // Adding hours rolls the larger fields over, so a reward at 20:00 gives 08:00 the next
        // day.
        cal.add(Calendar.HOUR, NO_BANNER_ADS_TIME);
        untilNoBannerAdsTime = cal.getTime();
        saveNoAdsPreference();
    }


    @Override
    public void onRewardedVideoAdClosed() {
        // Preloads the next video as soon as one closes, so the dialog can offer it again.
        L.d("onRewardedVideoAdClosed");
        // 次の動画広告を読み込み
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load is only reported; the next attempt comes from the dialog or from a close.
        L.d("onRewardedVideoAdFailedToLoad");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        L.d("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        L.d("onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        L.d("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        L.d("onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted() {
        L.d("onRewardedVideoCompleted");
    }
}
