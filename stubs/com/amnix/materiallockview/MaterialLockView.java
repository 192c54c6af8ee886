/*
 * Stand-in for the MaterialLockView library (com.amnix.materiallockview, which no registry serves):
 * the 3x3 pattern view, with the library's public names and our own implementation. Layout: the
 * view is split into 3 equal columns and 3 equal rows, so the cell at
 * (row, col) has its centre at ((col + 0.5) * width / 3, (row + 0.5) * height / 3). A touch within
 * 0.3 * min(width, height) / 3 of a centre hits that dot. The pattern String has one character per
 * dot in drawing order: '1' + row * 3 + col ('1'..'9', row-major).
 */
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialLockView extends View {

    /** A cell of the grid. */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /** Display mode of the drawn path. */
    public enum DisplayMode { Correct, Wrong }

    /** Pattern listener; every method is a no-op to override. */
    public static class OnPatternListener {
        /** A pattern was started. */
        public void onPatternStart() {
        }

        /** A dot was added. */
        public void onPatternCellAdded(List<Cell> pattern, String simplePattern) {
        }

        /** The pattern was finished (finger lifted). */
        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }

        /** The view was cleared. */
        public void onPatternCleared() {
        }
    }

    private final List<Cell> cells = new ArrayList<>();
    private final StringBuilder pattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode mode = DisplayMode.Correct;
    private boolean tactile = true;
    private boolean stealth;
    private boolean inputEnabled = true;
    private boolean drawing;
    private float fingerX, fingerY;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactile = enabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        stealth = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    /** Clears the pattern. */
    public void clearPattern() {
        reset();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /** Stops taking touches. */
    public void disableInput() {
        inputEnabled = false;
    }

    /** Takes touches again. */
    public void enableInput() {
        inputEnabled = true;
    }

    private void reset() {
        cells.clear();
        pattern.setLength(0);
        mode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                invalidate();
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(cells), pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        return true;
    }

    /** Adds the dot under (x, y), if any and not yet used. */
    private void hit(float x, float y) {
        fingerX = x;
        fingerY = y;
        invalidate();
        float cw = getWidth() / 3f, ch = getHeight() / 3f;
        int col = (int) (x / cw), row = (int) (y / ch);
        if (col < 0 || col > 2 || row < 0 || row > 2
                || Math.hypot(x - (col + 0.5f) * cw, y - (row + 0.5f) * ch) > 0.3f * Math.min(cw, ch)) {
            return;
        }
        char ch1 = (char) ('1' + row * 3 + col);
        if (pattern.indexOf(String.valueOf(ch1)) >= 0) {
            return;
        }
        if (cells.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        cells.add(new Cell(row, col));
        pattern.append(ch1);
        if (tactile) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(cells), pattern.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 3f, ch = getHeight() / 3f;
        float r = 0.1f * Math.min(cw, ch);
        int pathColor = mode == DisplayMode.Wrong ? Color.rgb(244, 67, 54) : Color.WHITE;
        boolean showPath = !stealth;
        paint.setStrokeWidth(r * 0.6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (showPath) {
            paint.setColor(pathColor);
            for (int i = 1; i < cells.size(); i++) {
                Cell p = cells.get(i - 1), q = cells.get(i);
                canvas.drawLine((p.column + 0.5f) * cw, (p.row + 0.5f) * ch,
                        (q.column + 0.5f) * cw, (q.row + 0.5f) * ch, paint);
            }
            if (drawing && !cells.isEmpty()) {
                Cell p = cells.get(cells.size() - 1);
                canvas.drawLine((p.column + 0.5f) * cw, (p.row + 0.5f) * ch, fingerX, fingerY, paint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                boolean used = showPath && pattern.indexOf(String.valueOf((char) ('1' + row * 3 + col))) >= 0;
                paint.setColor(used ? pathColor : Color.argb(160, 255, 255, 255));
                canvas.drawCircle((col + 0.5f) * cw, (row + 0.5f) * ch, used ? r * 1.5f : r, paint);
            }
        }
    }
}
