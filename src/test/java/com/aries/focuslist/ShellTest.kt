package com.aries.focuslist

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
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
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun policyLinkOpensThePolicyPage() {
        app.waitForText("同意并继续")
        val node = compose.onNodeWithText("《隐私政策》", substring = true)
        val layouts = mutableListOf<TextLayoutResult>()
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        val offset = layouts[0].layoutInput.text.text.indexOf("《隐私政策》") + 2
        node.performTouchInput { click(layouts[0].getBoundingBox(offset).center) }
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, started.component?.className)
        assertEquals("file:///android_asset/privacy_policy.html", started.getStringExtra("privacy_url"))
    }

    @Test
    fun bottomTabsOpenTheirScreensWithTheirTitles() {
        app.acceptPrivacy()
        for (tab in listOf("专注", "我的", "首页")) {
            compose.onNodeWithContentDescription(tab).performClick()
            compose.waitForIdle()
            // the top bar's title and the tab's own label
            compose.onAllNodesWithText(tab).assertCountEquals(2)
        }
        compose.onNodeWithContentDescription("课表").performClick()
        compose.waitForIdle()
        // 课表 has no top bar, so no ⋮ either
        compose.onAllNodes(hasContentDescription("更多")).assertCountEquals(0)
    }

    @Test
    fun moreMenuEntriesOpenTheirScreens() {
        app.acceptPrivacy()
        val titles = mapOf(
            "待办任务" to "待办任务", "历史记录" to "历史记录", "统计分析" to "统计分析",
            "设置" to "设置", "关于" to "关于", "规划中心" to "首页"
        )
        for ((entry, title) in titles) {
            compose.onNodeWithContentDescription("更多").performClick()
            compose.onNodeWithText(entry).performClick()
            compose.waitForIdle()
            assertTrue(entry, compose.onAllNodesWithText(title).fetchSemanticsNodes().size >= if (title == "首页") 2 else 1)
        }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("隐私政策").performClick()
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, started.component?.className)
    }
}
