/*
 * Gives the UI tests a JUnit rule that launches MainActivity through the Compose Android rule,
 * with the settings DataStore and the database wiped before each launch. It also has helpers that
 * poll the semantics tree for text and get past the first-start privacy dialog. Tests reach the
 * app's AppContainer through the rule, but only after the activity exists.
 */
package com.aries.focuslist

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.aries.focuslist.data.preferences.dataStore
import com.aries.focuslist.di.AppContainer
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Starts MainActivity as the launcher would, on empty settings and an empty database: the
 * settings DataStore lives as long as the test JVM, so it is cleared before each launch.
 */
class FocusAppRule : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()

    val container: AppContainer
        get() = (compose.activity.application as FocusApplication).container

    override fun apply(base: Statement, description: Description): Statement {
        // The compose rule's statement launches the activity only when it is evaluated, so the
        // clearing below runs before MainActivity reads any settings or opens the database.
        val launch = compose.apply(base, description)
        return object : Statement() {
            override fun evaluate() {
                val context = ApplicationProvider.getApplicationContext<Context>()
                runBlocking { context.dataStore.edit { it.clear() } }
                context.deleteDatabase("focus_database")
                launch.evaluate()
            }
        }
    }

    /**
     * Polls until at least one node carries the text. waitUntil throws if the timeout passes
     * first, so a missing screen fails the test instead of hanging it.
     */
    fun waitForText(text: String, timeoutMillis: Long = 5_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Accepts the privacy dialog of a first start and waits for 首页. */
    fun acceptPrivacy() {
        waitForText("同意并继续")
        compose.onNodeWithText("同意并继续").performClick()
        waitForText("首页")
    }
}
