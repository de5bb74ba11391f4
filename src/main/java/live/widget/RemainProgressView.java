package live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled to a percentage (0..100) of its width: how much of the last minutes has run out.
 */
public class RemainProgressView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public RemainProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(255, 209, 102));
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
    }
}
