/*
 * Runnable that passes the launching intent's "message" extra to the activity's service for
 * dispatch, and turns an argument or null-pointer failure into finishing the activity with status
 * 1.
 */
package uaf.asm.client;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;

public final class ActivityMessageTask implements Runnable {

    public final AsmLibActivity activity;

    public ActivityMessageTask(AsmLibActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            this.activity.service.dispatchRequest(this.activity.getIntent().getStringExtra("message"), this.activity.activity);
        } catch (IllegalArgumentException e) {
            this.activity.finishWithResponse((short) 1, Integer.valueOf(131122));
        } catch (NullPointerException e2) {
            this.activity.finishWithResponse((short) 1, Integer.valueOf(131122));
        }
    }
}
