package app.activityresult;

import android.annotation.SuppressLint;

import androidx.core.app.ActivityOptionsCompat;

/**
 * Launcher that starts work for a given input.
 */
public abstract class ActivityResultLauncher<I> {

    /**
     * Launches with the specified input and no options.
     *
     * @param input the input to launch with
     */
    public void launch(@SuppressLint("UnknownNullness") I input) {
        // Passing null options means the launch uses default activity options.
        launchWithOptions(input, null);
    }

    /**
     * Launches with the specified input and options.
     *
     * @param input   the input to launch with
     * @param options Additional options for how the Activity should be started.
     */
    public abstract void launchWithOptions(@SuppressLint("UnknownNullness") I input, ActivityOptionsCompat options);

    /**
     * After unregistering, the launcher is expected not to be used for further launches.
     */
    public abstract void unregister();
}
