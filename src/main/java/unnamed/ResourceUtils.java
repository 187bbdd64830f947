/*
 * Static helpers that read a drawable or a color from a context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public final class ResourceUtils {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static int getColor2(Context context, int id) {
        // The color is written as eight hex digits, alpha first, and parsed back to the same ARGB
        // int.
        return Color.parseColor(String.format("#%08x", context.getResources().getColor(id)));
    }
}
