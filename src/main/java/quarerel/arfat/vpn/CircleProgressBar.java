/*
 * A custom view that draws a light grey full ring with a coloured arc over it. setProgress and
 * setColor store their value and invalidate, and onDraw works out the geometry from the current
 * size on every pass. setProgressWithAnimation moves from the current progress to the target
 * through repeated setProgress calls.
 */
package quarerel.arfat.vpn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled clockwise to its progress (0..100) in its colour, over a grey track. */
public class CircleProgressBar extends View {
    float progress;
    int color = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float target) {
        // Starting from the current progress keeps the ring continuous, with no jump back to zero.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side and the ring is inset by it on every side. For
        // a 200x100 view the stroke is 10 and the ring's rect is 10,10,190,90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(color);
        // The arc starts at -90 degrees, the top. At 3.6 degrees per unit, 100 is a full 360, and
        // progress 25 sweeps 90 degrees.
        canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
    }
}
