package com.mitatra.letsplan.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mitatra.letsplan.R;

/**
 * Counts down to a moment: days, hours, minutes and seconds are drawn as four columns of text,
 * redrawn every second until the time left reaches zero.
 */
public class CountdownView extends View {

    private static final String[] LABELS = new String[]{"DAYS", "HRS", "MINS", "SECS"};

    private Paint digitPaint, labelPaint;
    /**
     * The moment counted to, on the SystemClock.elapsedRealtime scale so that a change of the
     * device clock does not move it.
     */
    private long endTime = 0;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The next run falls on the next whole second left, when the shown value changes.
            long left = getTimeLeft();
            if (left > 0)
                postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
        }
    };

    public CountdownView(Context context) {
        super(context);
        init(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setFakeBoldText(true);
        digitPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        digitPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.colorGreyDark));
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Starts counting down the given milliseconds from now; zero or less shows all zeros.
     */
    public void setTotalTime(long millis) {
        endTime = SystemClock.elapsedRealtime() + Math.max(0, millis);
        removeCallbacks(ticker);
        post(ticker);
    }

    private long getTimeLeft() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (4 * digitPaint.measureText("000")) + getPaddingLeft() + getPaddingRight();
        int height = (int) (digitPaint.getFontSpacing() + labelPaint.getFontSpacing()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rounded up, so the last second shows 1 until it has fully passed.
        long seconds = (getTimeLeft() + 999) / 1000;
        long[] values = new long[]{seconds / 86400, (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60};

        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
        float digitBaseline = getPaddingTop() - digitPaint.ascent();
        float labelBaseline = digitBaseline + digitPaint.descent() - labelPaint.ascent();
        for (int i = 0; i < 4; i++) {
            float x = getPaddingLeft() + columnWidth * i + columnWidth / 2;
            canvas.drawText(values[i] < 10 ? "0" + values[i] : String.valueOf(values[i]), x, digitBaseline, digitPaint);
            canvas.drawText(LABELS[i], x, labelBaseline, labelPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTimeLeft() > 0) {
            removeCallbacks(ticker);
            post(ticker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
