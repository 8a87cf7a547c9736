/*
 * A Picasso Transformation that draws the source into a new ARGB_8888 bitmap of the same size,
 * filling a rounded rectangle through a clamped shader of the source.
 */
package app.ads.oppo;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds an ad image's corners by radius px (0 keeps it as it is); base of both IconTransforms. */
class RoundedTransform implements Transformation {
    final int radius;

    RoundedTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (radius <= 0) {
            return source;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The source is recycled only when a new bitmap is returned; the early return hands back
        // the same bitmap, so it is kept.
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so putting the radius in it keeps results for different
        // radii apart.
        return "IconTransform(" + radius + ")";
    }
}
