/*
 * Plays GIF bytes with android.graphics.Movie, picking the frame from the time since setGif and
 * repainting every 50 ms; bytes Movie can't use fall back to a static bitmap drawn by ImageView.
 */
package org.lorrilio.adcore.ads.internal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF from its bytes, scaled to the view; where the GIF can't be played
 * it shows its first frame.
 */
public class GifImageView extends ImageView {
    private Movie movie;
    private long start;

    public GifImageView(Context context) {
        super(context);
    }

    /** False when the bytes are no image. */
    public boolean setGif(byte[] bytes) {
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        // A decoded movie with no width or height can't be scaled, so it is treated like a failed
        // decode and the bytes go to BitmapFactory.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            // getDrawable() is non-null only when BitmapFactory produced a bitmap.
            return getDrawable() != null;
        }
        start = SystemClock.uptimeMillis();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // A GIF reporting no duration loops on 1000 ms, so the modulo never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // 2500 ms after setGif, a 1000 ms GIF shows its frame at 500 ms.
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        canvas.save();
        // Stretches to the view without keeping the aspect ratio: a 100x100 GIF in a 300x200 view
        // scales by 3 and 2.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws about 20 times a second for as long as a movie is set.
        postInvalidateDelayed(50);
    }
}
