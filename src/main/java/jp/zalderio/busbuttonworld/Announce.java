/*
 * Wraps the platform text-to-speech engine to read station names aloud. The engine initializes
 * asynchronously, and English, the slower speech rate and the progress listener are set only if
 * that init succeeds and English is available. speechText interrupts and replaces whatever is
 * playing, while speechTextAdd appends to the queue; both tag every utterance with the same id.
 * stop silences the engine and release shuts it down.
 */
package jp.zalderio.busbuttonworld;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * TextToSpeech関連
 */

public class Announce {
    private Context context;
    private TextToSpeech tts;
    private boolean isTtsEnabled;

    /**
     * Rate passed to setSpeechRate, where 1.0 is normal speed; 0.8 makes speech about a fifth
     * slower.
     */
    private static final float SPEECH_RATE = 0.8f;

    public Announce(Context context){
        this.context = context;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Set preferred language to English.
                    if (tts.isLanguageAvailable(Locale.ENGLISH) >= 0) {
                        tts.setLanguage(Locale.ENGLISH);
                        isTtsEnabled = true;
                        // 声の速さの設定
                        tts.setSpeechRate(SPEECH_RATE);
                        setTtsListener(); // これによって、終話時の処理を拾えるようになる
                    } else {
                        L.d("Cannot find available locale");
                    }
                } else {
                    L.d("TextToSpeech Init Error");
                }
            }
        });
    }
    // 再生中のアナウンスを止めてから読み上げる
    public void speechText(String stationText) {
        // Empty text is skipped, so an empty name neither speaks nor cuts off the current
        // announcement.
        if (stationText.length() > 0) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH also drops any queued utterances; the fixed id "messageID" is what
                // the progress listener receives for every utterance.
                tts.speak(stationText, TextToSpeech.QUEUE_FLUSH, null, "messageID");
            } else {
                // Before Lollipop the utterance id is passed through the params map instead of the
                // fourth argument.
                HashMap<String, String> ttsParams = new HashMap<String, String>();
                ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                tts.speak(stationText, TextToSpeech.QUEUE_FLUSH, ttsParams);
            }
            L.d(stationText);
        }
    }
    // キューに追加してアナウンスする
    public void speechTextAdd(String stationText) {
        // QUEUE_ADD plays this text after everything already queued instead of interrupting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(stationText, TextToSpeech.QUEUE_ADD, null, "messageID");
        } else {
            HashMap<String, String> ttsParams = new HashMap<String, String>();
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
            tts.speak(stationText, TextToSpeech.QUEUE_ADD, ttsParams);
        }
        L.d(stationText);
    }
    // アナウンスの終了時のイベントを取得するためのリスナー
    private void setTtsListener () {
        int listenerResult;
        listenerResult = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // ここに発話前処理を記述する、今回は無し
            }

            @Override
            public void onDone(String utteranceId) {
                // ここにキューを返す処理を記述する、今回は無し
            }

            @Override
            public void onError(String utteranceId) {
                L.d("progress on Error " + utteranceId);
            }
        });
        // A failed registration is logged with L.e, which, unlike L.d, logs in release builds too.
        if (listenerResult != TextToSpeech.SUCCESS) {
            L.e("failed to add utterance progress listener");
        }
    }
    public void stop(){
        tts.stop();
    }
    public void release() {
        // After shutdown this TextToSpeech instance cannot speak again, so a new Announce is
        // needed.
        if (tts != null) {
            tts.shutdown();
        }
    }
}
