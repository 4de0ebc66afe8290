/*
 * Forwards window-inset callbacks for a view to MainActivity's static applyWindowInsets and
 * returns its result unchanged.
 */
package uk.valravio.lidar;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsApplier implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return MainActivity.applyWindowInsets(view, insets);
    }
}
