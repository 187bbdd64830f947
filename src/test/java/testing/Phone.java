package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android's part of a job: starts each activity the app starts (pausing the one below until it comes
 * back on top), lets the user act on the screen on top, and hands each finished activity's result
 * back to the one that started it. Robolectric does none of this by itself.
 */
public final class Phone {
    /** The user in front of the phone: acts on the screen on top, true when it did something. */
    public interface User {
        boolean act(Activity screen);
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private final User user;
    /** Every activity started, in order. */
    public final List<Activity> started = new ArrayList<>();
    /** The results handed back, by request code, the last one for each. */
    public final java.util.Map<Integer, Instrumentation.ActivityResult> results = new java.util.HashMap<>();

    public Phone(User user) {
        this.user = user;
    }

    /** Starts the activity of the intent, as the launcher or another app would (and with it the app). */
    public Activity start(Intent intent) {
        Device.startApp();
        return open(intent, null, -1).controller.get();
    }

    private Screen open(Intent intent, Screen caller, int requestCode) {
        // Android puts the resolved component on the intent the activity gets
        Intent given = new Intent(intent).setComponent(component(intent));
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(given), given);
        // every activity here is started by this app
        shadowOf(controller.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller.setup();
        Screen screen = new Screen(controller, caller, intent, requestCode);
        screens.add(screen);
        started.add(controller.get());
        return screen;
    }

    private static ComponentName component(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class for " + intent, e);
        }
    }

    /** The screen on top, or null when every started activity has finished. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** Runs the phone until the condition holds; the app's background threads run meanwhile. */
    public void runUntil(BooleanSupplier done, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screens: " + describe());
            }
            if (!step()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the phone until a result comes back for the request code, and gives it. */
    public Instrumentation.ActivityResult result(int requestCode, Duration timeout) {
        runUntil(() -> results.containsKey(requestCode), timeout);
        return results.remove(requestCode);
    }

    /** Runs the phone until the activity finishes, and gives its result. */
    public ShadowActivity finish(Activity activity, Duration timeout) {
        runUntil(activity::isFinishing, timeout);
        step();
        return shadowOf(activity);
    }

    private boolean step() {
        boolean progress = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowActivity.IntentForResult next;
        while (!screens.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            open(next.intent, caller(next.requestCode), next.requestCode);
            progress = true;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (activity.isFinishing() && screen.caller != null) {
                screens.remove(i);
                if (screen.requestCode >= 0 && screens.contains(screen.caller)) {
                    Instrumentation.ActivityResult result;
                    // setResult locks the activity: a result set on a background thread is seen whole
                    synchronized (activity) {
                        ShadowActivity shadow = shadowOf(activity);
                        result = new Instrumentation.ActivityResult(shadow.getResultCode(), shadow.getResultIntent());
                    }
                    shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
                            result.getResultCode(), result.getResultData());
                    results.put(screen.requestCode, result);
                }
                if (screens.contains(screen.caller) && !screen.caller.controller.get().isFinishing()) {
                    screen.caller.controller.resume();
                }
                screen.controller.pause().stop().destroy();
                progress = true;
            }
        }
        Activity top = top();
        if (top != null && !top.isFinishing() && user != null && user.act(top)) {
            progress = true;
        }
        return progress;
    }

    /**
     * Robolectric does not say which activity started one. The screen on top did, except for a start
     * for a result while it finishes: that comes from a screen below (a callback of its own), the
     * top-most still running.
     */
    private Screen caller(int requestCode) {
        for (int i = screens.size() - 1; requestCode >= 0 && i >= 0; i--) {
            if (!screens.get(i).controller.get().isFinishing()) {
                return screens.get(i);
            }
        }
        return screens.get(screens.size() - 1);
    }

    private String describe() {
        StringBuilder text = new StringBuilder();
        for (Screen screen : screens) {
            Activity activity = screen.controller.get();
            text.append(activity.getClass().getSimpleName()).append(activity.isFinishing() ? "(finishing) " : " ");
        }
        return text.toString();
    }
}
