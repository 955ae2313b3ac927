// Stand-in for MPAndroidChart's Legend: keeps whether it is shown. The chart stand-in draws no
// legend.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
