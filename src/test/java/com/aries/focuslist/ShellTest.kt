/*
 * Checks the app's shell under Robolectric. It covers the first-start privacy dialog and what
 * accepting or declining does, the bottom tabs, and each overflow-menu entry, including the policy
 * activity and the page its WebView loads. Which screen is showing is judged by counting nodes
 * with a given text.
 */
package com.aries.focuslist

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ShellTest {
    @get:Rule
    val app = FocusAppRule()

    private val compose get() = app.compose

    @Test
    fun acceptingThePolicyIsStoredAndNotAskedOnTheNextStart() {
        app.acceptPrivacy()
        assertTrue(runBlocking { app.container.settingsRepository.settings.first().isPrivacyPolicyAccepted })
        // Closing this scenario and launching a fresh MainActivity stands in for the next start;
        // the stored acceptance must keep the accept button away.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitForText("首页")
            compose.onAllNodesWithText("同意并继续").assertCountEquals(0)
        }
    }

    @Test
    fun decliningFinishesTheActivity() {
        app.waitForText("不同意")
        compose.onNodeWithText("不同意").performClick()
        // Declining finishes the activity at once, so this is checked without waiting.
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun bottomTabsOpenTheirScreensWithTheirTitles() {
        app.acceptPrivacy()
        for (tab in listOf("专注", "我的", "首页")) {
            compose.onNodeWithContentDescription(tab, useUnmergedTree = true).performClick()
            compose.waitForIdle()
            // the top bar's title and the tab's own label
            compose.onAllNodesWithText(tab).assertCountEquals(2)
        }
        compose.onNodeWithContentDescription("课表", useUnmergedTree = true).performClick()
        compose.waitForIdle()
        // 课表 has no top bar: its name shows only on its tab
        compose.onAllNodesWithText("课表").assertCountEquals(1)
    }

    @Test
    fun moreMenuEntriesOpenTheirScreens() {
        app.acceptPrivacy()
        // Maps each menu entry to the title its screen shows; the planning entry lands on the home
        // screen.
        val titles = mapOf(
            "待办任务" to "待办任务", "历史记录" to "历史记录", "统计分析" to "统计分析",
            "设置" to "设置", "关于" to "关于", "规划中心" to "首页"
        )
        for ((entry, title) in titles) {
            compose.onNodeWithContentDescription("更多").performClick()
            // Limiting the match to nodes inside the popup keeps it off the same text when it is
            // already shown as a screen title.
            compose.onNode(hasText(entry) and hasAnyAncestor(isPopup())).performClick()
            compose.waitForIdle()
            // Home must show its text at least twice, in the top bar and on its tab; every other
            // title needs one match.
            assertTrue(entry, compose.onAllNodesWithText(title).fetchSemanticsNodes().size >= if (title == "首页") 2 else 1)
        }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNode(hasText("隐私政策") and hasAnyAncestor(isPopup())).performClick()
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, started.component?.className)
        assertEquals("file:///android_asset/privacy_policy.html", started.getStringExtra("privacy_url"))
        // the policy activity shows that page
        ActivityScenario.launch<PrivacyPolicyActivity>(started).onActivity {
            // The policy activity's content root must hold a WebView as its first child, otherwise
            // the cast throws.
            val page = it.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            // The WebView shadow records the last URL loaded, so this shows which page the
            // activity opened.
            assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).lastLoadedUrl)
        }
    }
}
