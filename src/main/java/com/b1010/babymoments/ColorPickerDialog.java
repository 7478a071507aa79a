/*
 * Shows a dialog of square colour swatches in a five-column grid and reports the tapped colour
 * through OnColorChangedListener. The constructor only stores the listener, the starting colour
 * and the screen size. onCreate builds the palette, sizes the squares from the screen, and marks
 * the starting colour with a tick in a contrasting text colour.
 */
package com.b1010.babymoments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A grid of colour swatches; the initial colour is marked with a tick. A tap reports the swatch's
 * colour and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Called with the full ARGB value of the tapped swatch, just before the dialog is dismissed.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int COLUMNS = 5;
    /**
     * Twenty opaque colours make four full rows of COLUMNS. A starting colour not among them
     * becomes a 21st swatch, which starts a fifth row holding one square.
     */
    private static final Integer[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, 0xFF9C27B0, 0xFFE91E63, 0xFF795548,
            0xFF800000, 0xFF808000, 0xFF008080, 0xFF000080, 0xFF4CAF50};

    private final OnColorChangedListener listener;
    private final int initialColor;
    private final Point screenSize;

    public ColorPickerDialog(Activity activity, OnColorChangedListener listener, int initialColor, Point screenSize) {
        super(activity);
        this.listener = listener;
        this.initialColor = initialColor;
        this.screenSize = screenSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour outside the palette gets the first swatch, so the picker always shows it.
        List<Integer> colors = new ArrayList<>(Arrays.asList(COLORS));
        // contains compares boxed Integers by value, so a starting colour equal to a palette entry
        // is not added a second time.
        if (!colors.contains(initialColor)) colors.add(0, initialColor);
        // The grid takes four fifths of the screen's shorter side.
        int side = Math.min(screenSize.x, screenSize.y) * 4 / 5 / COLUMNS;
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        for (final int color : colors) {
            TextView swatch = new TextView(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(1, Color.GRAY);
            swatch.setBackground(shape);
            swatch.setGravity(Gravity.CENTER);
            if (color == initialColor) {
                swatch.setText("\u2713");
                // The tick is half the square's size, 86 px for a 172 px square, and only this one
                // swatch gets text. For the tick's colour, the channels are summed: yellow gives
                // 255 + 255 + 0 = 510, which is above 384, so the tick is black; blue gives 0 + 0
                // + 255 = 255, so the tick is white.
                swatch.setTextSize(TypedValue.COMPLEX_UNIT_PX, side / 2);
                // Black on light swatches, white on dark ones.
                swatch.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE);
            }
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the colour before dismiss closes the dialog.
                    listener.colorChanged(color);
                    dismiss();
                }
            });
            // Each swatch is added with width and height both equal to side, so every cell is the
            // same square.
            grid.addView(swatch, side, side);
        }
        setContentView(grid);
    }
}
