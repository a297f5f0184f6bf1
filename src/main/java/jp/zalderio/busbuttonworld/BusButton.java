/*
 * A compound view that inflates the bus stop button layout into itself. Each press produces a
 * sound, then an optional vibration, then a callback to the registered listener, in that order.
 * pause and resume release and reload the sound effects held by the view.
 */
package jp.zalderio.busbuttonworld;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 *  バス停ボタンのViewアクション関連
 */

public class BusButton extends ConstraintLayout {

    private Button buttonStop;
    /**
     * Vibration is on by default; setVibration turns it off or back on for later presses.
     */
    private boolean isVibrated = true;
    private OnBusButtonClickListenerInterface busButtonClickListenerInterface = null;

    // 効果音
    private SoundEffect se;
    // バイブレーション
    private Vibrator vibrator;
    // バイブレーションの持続時間
    private static final long VIB_DURATION = 200;

    public BusButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        se = new SoundEffect(context);
        // バイブのインスタンスを取得
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Passing this as root attaches the inflated layout to this view, so buttonStop is found
        // among its children.
        View view = LayoutInflater.from(context).inflate(R.layout.busbutton, this);

        // findViewByIdするのに必要
        buttonStop = view.findViewById(R.id.buttonStop);

        // クリックイベント
        buttonStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                se.playSe(SoundEffect.SoundEffectType.BUS_BUTTON); // サウンドプール再生
                if (isVibrated == true){
                    vibrator.vibrate(VIB_DURATION); // バイブレーションの実行
                }
                // With no listener set, or after removeListener, a press still plays the sound and
                // vibrates.
                if (busButtonClickListenerInterface != null) {
                    busButtonClickListenerInterface.onBusButtonClick();
                }
            }
        });
    }
    public void setVibration(boolean vibration) {
        isVibrated = vibration;
    }
    // 外部からメソッドを登録する際に使用
    public void setListener(OnBusButtonClickListenerInterface listener) {
        busButtonClickListenerInterface = listener;
    }
    public void removeListener() {
        busButtonClickListenerInterface = null;
    }
    // 外部から再開処理を記述する際に使用
    public void resume(){
        se.readSoundPool();
    }
    // 外部からポーズをかける際に使用
    public void pause() {
        se.release();
    }
}
