/*
 * Opens each entry of the 我的 tab in turn and waits for a text only the target screen shows. It
 * then checks that the privacy entry starts PrivacyPolicyActivity with the policy URL taken from
 * resources.
 */
package com.aries.focuslist

import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MineTest {
    @get:Rule
    val app = FocusAppRule()

    /**
     * Every entry is reached from the 我的 tab, after waiting for its 专注概览 section and scrolling the
     * entry into view.
     */
    private fun openEntry(entry: String) {
        tab("我的")
        app.waitForText("专注概览")
        app.compose.onNodeWithText(entry).performScrollTo().performClick()
    }

    /** Bottom-bar tab: the only clickable node with that text (the title is not clickable). */
    private fun tab(label: String) = app.compose.onAllNodesWithText(label).filterToOne(hasClickAction()).performClick()

    @Test
    fun everyEntryOpensItsScreen() {
        app.acceptPrivacy()
        // Entry to a text only the opened screen shows (the top-bar title, or the home summary).
        listOf(
            "待办任务" to "待办任务", "历史记录" to "历史记录", "统计分析" to "统计分析",
            "规划中心" to "今日概览", "设置" to "设置", "关于" to "关于"
        ).forEach { (entry, marker) ->
            openEntry(entry)
            // The marker alone could already be on the 我的 tab, so the wait also requires 专注概览 to
            // be gone.
            app.compose.waitUntil(5_000) {
                app.compose.onAllNodesWithText("专注概览").fetchSemanticsNodes().isEmpty() &&
                    app.compose.onAllNodesWithText(marker).fetchSemanticsNodes().isNotEmpty()
            }
        }

        openEntry("隐私政策")
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // returns the intent this entry sent.
        val intent = shadowOf(app.compose.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component?.className)
        // The privacy_url extra carries the URL from the string resource.
        assertEquals(app.compose.activity.getString(R.string.privacy_policy_url), intent.getStringExtra("privacy_url"))
    }
}
