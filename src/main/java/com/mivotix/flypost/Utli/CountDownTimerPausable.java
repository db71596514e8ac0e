/*
 * Wraps android.os.CountDownTimer so that a countdown can stop and continue. Each resume builds a
 * fresh CountDownTimer from millisRemaining, which the inner tick callback keeps up to date. pause
 * only cancels that timer, so millisRemaining keeps the value from the last tick. Subclasses
 * supply onTick and onFinish, and the inner timer calls them.
 */
package com.mivotix.flypost.Utli;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that can be paused and resumed: start() counts down from millisInFuture,
 * resume() goes on from the time left at pause().
 */
public abstract class CountDownTimerPausable {
    private final long millisInFuture;
    private final long countDownInterval;
    /**
     * Updated on every tick and set to 0 at finish, and resume restarts from it. Time since the
     * last tick before a pause is therefore counted again: with a 1000 ms interval, pausing 400 ms
     * after the tick at 5000 resumes from 5000.
     */
    private long millisRemaining;
    private CountDownTimer countDownTimer;

    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisRemaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        millisRemaining = millisInFuture;
        resume();
    }

    public void pause() {
        cancel();
    }

    public void resume() {
        // Cancelling first keeps at most one inner timer alive, so a second resume does not double
        // the ticks.
        cancel();
        countDownTimer = new CountDownTimer(millisRemaining, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisRemaining = millisUntilFinished;
                CountDownTimerPausable.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // After finishing, resume would start from 0; only start() resets the countdown to
                // the full time.
                millisRemaining = 0;
                CountDownTimerPausable.this.onFinish();
            }
        }.start();
    }

    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
