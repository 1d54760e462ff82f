// Stand-in for MPAndroidChart (no registry here serves it): a View that draws each data set as a
// line with circles, the x labels from the axis formatter, over the window a zoom leaves visible.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean autoScaleMinMax;
    private float scaleX = 1f;
    private float centerX = Float.NaN;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    /** Shows 1/scaleX of the x range centred on xValue (scaleY and the axis are not used here). */
    public void zoomAndCenterAnimated(float scaleX, float scaleY, float xValue, float yValue,
                                      YAxis.AxisDependency axis, long duration) {
        // The zoom is applied at once here, and yValue and duration are ignored, whereas
        // MPAndroidChart animates the change over duration milliseconds.
        this.scaleX = Math.max(1f, scaleX);
        this.centerX = xValue;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes the visible x window and the y range from the data. */
    public void notifyDataSetChanged() {
        float lowX = Float.MAX_VALUE, highX = -Float.MAX_VALUE;
        for (Entry e : entries()) {
            lowX = Math.min(lowX, e.getX());
            highX = Math.max(highX, e.getX());
        }
        if (lowX > highX) {
            minX = maxX = minY = maxY = 0f;
            return;
        }
        float width = (highX - lowX) / scaleX;
        float center = Float.isNaN(centerX) ? (lowX + highX) / 2f : centerX;
        minX = Math.max(lowX, Math.min(center - width / 2f, highX - width));
        maxX = minX + width;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (Entry e : entries()) {
            if (!autoScaleMinMax || (e.getX() >= minX && e.getX() <= maxX)) {
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
    }

    private java.util.List<Entry> entries() {
        java.util.List<Entry> all = new java.util.ArrayList<>();
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) all.add(set.getEntryForIndex(i));
        }
        return all;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        float pad = 24 * density;
        float left = pad, right = getWidth() - pad, top = pad / 2, bottom = getHeight() - pad;
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF9E9E9E);
        paint.setStrokeWidth(density);
        // This baseline is the only axis drawn: there are no grid lines (isDrawGridLinesEnabled is
        // never read), no y-axis labels, no legend and no description, all of which MPAndroidChart
        // draws by default.
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setTextSize(10 * density);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            Path path = new Path();
            boolean first = true;
            float firstX = left, lastX = left;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < minX || e.getX() > maxX) continue;
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = bottom - (e.getY() - minY) / spanY * (bottom - top);
                if (first) path.moveTo(firstX = x, y); else path.lineTo(x, y);
                lastX = x;
                first = false;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, set.getCircleRadius() * density / 2, paint);
                }
                if (xAxis.getValueFormatter() != null) {
                    paint.setColor(0xFF212121);
                    float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - pad / 3 : top;
                    // A label is drawn at every visible entry, and the axis granularity, which
                    // MPAndroidChart uses to space its labels, is ignored.
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), x - pad, labelY, paint);
                }
            }
            if (set.isDrawFilledEnabled() && !first) {
                Path fill = new Path(path);
                fill.lineTo(lastX, bottom);
                fill.lineTo(firstX, bottom);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor() & 0x30FFFFFF);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }
}
