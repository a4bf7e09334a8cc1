/*
 * Widget host around an analog clock: the clock child is looked up at construction. On each
 * drawable reload, the host reloads its own drawables first, then the clock is looked up again and
 * reloads its drawables.
 */
package com.valberen.gde.gui.elements;

import android.content.Context;
import android.util.AttributeSet;

import com.valberen.gde.R;
import com.valberen.gde.gui.views.generic.AnalogClockView;
import com.valberen.gde.gui.views.generic.GDEView;

public class AnalogClockWidgetView extends GDEWidgetHostView implements GDEView {

    private AnalogClockView mAnalogClock;

    public AnalogClockWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAnalogClock = (AnalogClockView) findViewById(R.id.AnalogClockView);
    }

    @Override
    public void onLoadDrawables() {
        super.onLoadDrawables();

        mAnalogClock = (AnalogClockView) findViewById(R.id.AnalogClockView);
        mAnalogClock.loadDrawables();
    }
}
