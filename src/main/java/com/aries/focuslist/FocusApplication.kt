/*
 * Application subclass that exposes one AppContainer, built on first access and then reused for
 * the rest of the process.
 */
package com.aries.focuslist

import android.app.Application
import com.aries.focuslist.di.AppContainer

/**
 * Holds the one AppContainer of the process, so the database and settings outlive any Activity.
 */
class FocusApplication : Application() {
    val container: AppContainer by lazy { AppContainer(this) }
}
