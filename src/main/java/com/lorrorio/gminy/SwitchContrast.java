/*
 * A Switch that recolors its thumb and track whenever setChecked runs, including on user toggles.
 * When checked, both are yellow; when unchecked, the thumb is light gray on a black track. Both
 * colors are applied as MULTIPLY filters.
 */
package com.lorrorio.gminy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchContrast extends Switch {

    public SwitchContrast(Context context) {
        super(context);
    }

    public SwitchContrast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SwitchContrast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        changeColor(checked);
    }

    private void changeColor(boolean checked) {
        int thumbColor, trackColor;

        if (checked) {
            thumbColor = Color.argb(255, 255,254, 84); //żółty
            trackColor = Color.argb(255, 255, 254, 84);
        } else {
            thumbColor = Color.argb(255, 236, 236, 236); //biały
            trackColor = Color.argb(255, 0, 0, 0);  //czarny
        }
        // Either drawable can be null, for instance before the Switch has set it up. The resulting
        // NullPointerException is only logged, and the colors stay unchanged.
        try {
            this.getThumbDrawable().setColorFilter(thumbColor, PorterDuff.Mode.MULTIPLY);
            this.getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
