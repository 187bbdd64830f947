/*
 * Upper-cases any text a view displays, using the locale taken from the context's resource
 * configuration when the transformation is built; null text stays null and focus changes are
 * ignored.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformation implements TransformationMethod {
    public Locale locale;

    public AllCapsTransformation(Context context) {
        Resources resources = context.getResources();
        // The locale is read only once, here, so a later configuration change does not affect an
        // existing instance unless the public field is reassigned.
        locale       = resources.getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View v) {
        if (charSequence != null) {
            String str = charSequence.toString();
            return str.toUpperCase(locale);
        }
        return null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
