/*
 * Counts a number up on screen instead of showing it at once. setText with a Handler reads the
 * target, then a Runnable posted every 50 ms adds one hundredth of the target and shows the
 * running value as a whole number. The handler field and updateTask are shared between calls.
 */
package com.lanvora.calculator.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;

public class AutoNumber extends TextView {

    private Handler handler;

    double currentValue;
    double startValue = 0;
    double targetValue;

    public AutoNumber(Context context, Handler handler) {
        super(context);
    }

    public AutoNumber(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public AutoNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    public CharSequence getText() {
        return super.getText();
    }

    public void setText(CharSequence text, BufferType type, Handler handler) {
        // A count still running from an earlier call stops here, so only the new one ticks.
        if (this.handler != null) {
            this.handler.removeCallbacks(updateTask);
        }
        this.handler = handler;
        currentValue = 0;
        // The text must parse as a double, or Double.valueOf throws NumberFormatException.
        targetValue = Double.valueOf(text.toString());

        final NumberFormat formatter = NumberFormat.getIntegerInstance();
        formatter.setMinimumFractionDigits(0);
        updateTask = new Runnable() {
            public void run() {
                // With a target of 250, each tick adds 2.5, so about 100 ticks of 50 ms take about
                // five seconds; the clamp below keeps rounding from passing the target.
                currentValue += (targetValue/100);
                if (startValue < targetValue) {
                    if (currentValue > targetValue) {
                        currentValue = targetValue;
                    }
                    // format number and display
                    setText(formatter.format(currentValue));
                    // The count stops once the target is shown.
                    if (currentValue < targetValue) {
                        AutoNumber.this.handler.postDelayed(updateTask, 50);
                    }
                } else if (currentValue == targetValue) {
                    setText(formatter.format(currentValue));
                }
            }

        };
        this.handler.postDelayed(updateTask, 50);
    }

    Runnable updateTask = null;

}
