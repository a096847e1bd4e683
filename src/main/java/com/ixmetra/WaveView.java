/*
 * Fills from the bottom up to a sine-curved surface at progress over max, and moves it without an
 * animator: while running is true, each onDraw advances phase by speed and schedules the next
 * frame. Two drawWave passes share level and amplitude, the back one first and a quarter period
 * ahead. setSpeed does not invalidate and takes effect on the next frame.
 */
package com.ixmetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water level view: a moving sine wave filled from the bottom up to progress/max of the height,
 * with a lighter second wave behind it. The speed is the phase step, in radians, per frame.
 */
public class WaveView extends View {
    public static final float DEFAULT_SPEED = 0.08f;
    public static final float SPEED_PROGRESS = 0.16f;
    public static final float SPEED_IDLE = 0.04f;

    protected final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint wave2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path path = new Path();
    protected int waveColor = 0xFF3FA9F5;
    protected int wave2Color = 0x663FA9F5;
    protected String mode = "rect";
    protected float speed = DEFAULT_SPEED;
    protected long max = 100;
    protected long progress = 0;
    protected float phase = 0;
    protected boolean running = true;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setStyle(Paint.Style.FILL);
        wave2Paint.setStyle(Paint.Style.FILL);
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The back wave takes the same colour at 40% alpha.
     */
    public void setWaveColor(int color) {
        this.waveColor = color;
        // Integer maths: an alpha of 255 gives 510 / 5 = 102, the 0x66 of the default back colour.
        this.wave2Color = Color.argb(Color.alpha(color) * 2 / 5, Color.red(color), Color.green(color), Color.blue(color));
        invalidate();
    }

    public void setMode(String mode) {
        this.mode = mode;
        invalidate();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Empties the wave and restarts its motion from phase 0.
     */
    public void reset() {
        progress = 0;
        phase = 0;
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // A max of 0 or less gives an empty view instead of a division by zero; the ratio is
        // clamped, so progress 150 of 100 draws full.
        float ratio = max <= 0 ? 0 : Math.max(0f, Math.min(1f, (float) progress / max));
        float level = height * (1 - ratio);
        // Flat when empty or full; otherwise at most a twentieth of the height and never more than
        // level, so no crest rises above the top: height 400 at ratio 0.25 gives level 300 and
        // amplitude 20.
        float amplitude = ratio <= 0 || ratio >= 1 ? 0 : Math.min(height / 20f, level);
        wave2Paint.setColor(wave2Color);
        drawWave(canvas, width, height, level, amplitude, phase + (float) Math.PI / 2, wave2Paint);
        wavePaint.setColor(waveColor);
        drawWave(canvas, width, height, level, amplitude, phase, wavePaint);
        if (running) {
            phase += speed;
            postInvalidateOnAnimation();
        }
    }

    protected void drawWave(Canvas canvas, int width, int height, float level, float amplitude, float shift, Paint paint) {
        // Both passes share path, so it must be emptied here or the second wave would be appended
        // to the first.
        path.reset();
        path.moveTo(0, height);
        double k = 2 * Math.PI / width;
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, (float) (level + amplitude * Math.sin(k * x + shift)));
        }
        // The loop samples every 4 px; this adds the right edge when width is not a multiple of 4,
        // e.g. width 10 samples 0, 4, 8, then 10.
        path.lineTo(width, (float) (level + amplitude * Math.sin(k * width + shift)));
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
