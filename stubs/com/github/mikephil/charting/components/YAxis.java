// Stand-in for MPAndroidChart (no registry here serves it): the y axis a zoom refers to.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }
}
