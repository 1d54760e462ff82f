// Stand-in for MPAndroidChart (no registry here serves it): a point as bar charts name it.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
