package testing;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android hands the caller the result an activity had when finish() was first called; a later
 * setResult and finish() on the finishing activity change nothing. Robolectric keeps the last
 * setResult, so this shadow (robolectric.properties) keeps the first.
 */
@Implements(Activity.class)
public class FirstResultActivity extends ShadowActivity {
    private boolean finished;
    private int resultCode;
    private Intent resultIntent;

    @Implementation
    @Override
    protected void finish() {
        // Only the first finish() records the result; later setResult calls still reach the
        // superclass but are not reported.
        if (!finished) {
            finished = true;
            resultCode = super.getResultCode();
            resultIntent = super.getResultIntent();
        }
        super.finish();
    }

    @Override
    public int getResultCode() {
        // Before finish(), the live result is reported, so the activity's setResult shows while it
        // runs.
        return finished ? resultCode : super.getResultCode();
    }

    @Override
    public Intent getResultIntent() {
        return finished ? resultIntent : super.getResultIntent();
    }
}
