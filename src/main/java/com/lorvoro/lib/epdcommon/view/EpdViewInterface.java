/*
 * Lets helpers such as EpdScroll change a view's waveform and reach its View.
 */
package com.lorvoro.lib.epdcommon.view;

import android.view.View;

public interface EpdViewInterface {
    public void setDefaultWaveform();
    public void setWaveform(int waveForm);
    public View toView();
}
