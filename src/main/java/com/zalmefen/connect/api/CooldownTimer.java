package com.zalmefen.connect.api;

import android.os.CountDownTimer;

import com.zalmefen.connect.common.AppState;
import com.zalmefen.connect.utils.RedeemptionSyncThread;
import com.zalmefen.uaeexchange.AppClass;

/**
 * Cooldown timer that clears the enabled state when it finishes and starts a sync thread
 *
 */
public class CooldownTimer extends CountDownTimer {

    /**
     * Both values are passed to CountDownTimer unchanged, so they are milliseconds despite the
     * names; the only shown caller passes 45000 for a 45 second cooldown.
     */
    public CooldownTimer(long totalSeconds, long intervalSeconds) {
        super(totalSeconds, intervalSeconds);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Clearing the flag ends the retry window opened in ApiClient.retryAfterCooldown, so the
        // next failure is judged on its own error again.
        AppState.cooldownActive = false;
        new RedeemptionSyncThread(AppClass.getAppContext(), null).start();
        cancel();
    }
}
