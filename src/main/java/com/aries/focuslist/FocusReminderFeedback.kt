/*
 * Plays the notification sound, vibrates, or does both for a set time when a timer ends. notify
 * converts seconds to milliseconds once and hands that value to ring and vibrate, which run
 * independently of each other. The sound stops through a delayed post to the main-thread handler.
 * The vibration ends by the length of its own one-shot effect.
 */
package com.aries.focuslist

import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * The timer-end reminder: the default notification sound and a vibration, each for
 * durationSeconds and each only when its setting is on. Holds the application context, so the
 * instance FocusApp remembers does not keep an Activity alive.
 */
class FocusReminderFeedback(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Bound to the main looper, so the delayed stop runs on the main thread whichever thread
     * called notify.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun notify(ringEnabled: Boolean, vibrationEnabled: Boolean, durationSeconds: Int) {
        // At least one second, so a zero setting still gives a noticeable reminder.
        val durationMillis = durationSeconds.coerceAtLeast(1) * 1000L
        if (ringEnabled) ring(durationMillis)
        if (vibrationEnabled) vibrate(durationMillis)
    }

    private fun ring(durationMillis: Long) {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
        // Null when the sound cannot be opened; the reminder is then silent rather than failing.
        val ringtone = RingtoneManager.getRingtone(appContext, uri) ?: return
        // Looping (API 28+) keeps a short notification sound going for the whole reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ringtone.isLooping = true
        ringtone.play()
        // Example: 5 seconds gives 5000 ms, so stop is posted 5000 ms after play; each call opens
        // its own ringtone and schedules its own stop.
        mainHandler.postDelayed({ ringtone.stop() }, durationMillis)
    }

    private fun vibrate(durationMillis: Long) {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appContext.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            appContext.getSystemService(Vibrator::class.java)
        }
        // This also returns when the system has no vibrator service, because a null result
        // compares unequal to true.
        if (vibrator?.hasVibrator() != true) return
        vibrator.vibrate(VibrationEffect.createOneShot(durationMillis, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
