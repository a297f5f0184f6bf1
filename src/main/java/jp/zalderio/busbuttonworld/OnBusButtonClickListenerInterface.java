/*
 * Callback through which a bus button reports presses to its listener.
 */
package jp.zalderio.busbuttonworld;

public interface OnBusButtonClickListenerInterface {
    void onBusButtonClick();
}
