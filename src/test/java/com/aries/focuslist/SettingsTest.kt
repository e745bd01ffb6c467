/*
 * Drives the settings screen through the Compose rule from FocusAppRule and checks each change in
 * two places: the stored SettingsData read from the app container's repository, and what the UI
 * shows afterwards. Every test first accepts the privacy dialog, reaches a screen through the
 * overflow menu, edits fields or switches, and then waits on the repository flows before
 * asserting. The expected numbers also pin the app's limits: focus 1 to 180 minutes, short break 1
 * to 60, long break 1 to 120, and course weeks 1 to 30.
 */
package com.aries.focuslist

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.SettingsData
import com.aries.focuslist.domain.model.TaskPriority
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val app = FocusAppRule()

    /**
     * Each read blocks on the first emission of the settings flow, so it sees only writes that
     * have already finished. UI writes land asynchronously, which is why checks go through
     * waitStored instead of reading once.
     */
    private val stored: SettingsData
        get() = runBlocking { app.container.settingsRepository.settings.first() }

    /**
     * Re-reads the stored settings until the predicate holds, for at most five seconds. If it
     * times out, waitUntil throws and the test fails instead of asserting on stale values.
     */
    private fun waitStored(check: (SettingsData) -> Boolean) = app.compose.waitUntil(5_000) { check(stored) }

    /**
     * Opens an overflow-menu entry and blocks until a text that only the target screen shows
     * appears, so the next step cannot act on the screen that was open before.
     */
    private fun openMenu(entry: String, marker: String) {
        app.compose.onNodeWithContentDescription("更多").performClick()
        app.compose.onNodeWithText(entry).performClick()
        app.waitForText(marker)
    }

    /**
     * The dark-mode label is the marker that the settings screen is up.
     */
    private fun openSettings() = openMenu("设置", "深色模式")

    /**
     * Scrolling comes first because the settings list is longer than the viewport, and a click on
     * a node off screen would miss.
     */
    private fun click(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Finds the field by its label text and clears it. Clearing alone is how a blank value is
     * entered, since an empty string is never typed.
     */
    private fun type(label: String, text: String) {
        app.compose.onNodeWithText(label).performScrollTo().performTextClearance()
        if (text.isNotEmpty()) app.compose.onNodeWithText(label).performTextInput(text)
    }

    // The colour the theme gives a text: light on the dark scheme, dark on the light one.
    private fun textLuminance(text: String): Float {
        val results = mutableListOf<TextLayoutResult>()
        // The unmerged tree puts the match on the Text node itself, which carries the layout
        // action; the action appends that node's layout result to the list.
        app.compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        // A luminance below 0.5 means dark text, which the light scheme uses; above 0.5 means
        // light text, which the dark scheme uses.
        return results[0].layoutInput.style.color.luminance()
    }

    @Test
    fun darkModeSwitchesThemeAndSurvivesRestart() {
        app.acceptPrivacy()
        openSettings()
        assertTrue(textLuminance("深色模式") < 0.5f)
        click("深色模式")
        waitStored { it.isDarkMode }
        // The colour only follows once the stored flag reaches the theme, so it is awaited on its
        // own after the write.
        app.compose.waitUntil(5_000) { textLuminance("深色模式") > 0.5f }

        // Recreating the activity rebuilds the UI from storage, so light text and a switch still
        // on after this show that the choice persisted.
        app.compose.activityRule.scenario.recreate()
        app.waitForText("深色模式")
        assertTrue(textLuminance("深色模式") > 0.5f)
        app.compose.onNodeWithText("深色模式").assertIsOn()
    }

    @Test
    fun durationsSaveClampedAndReachPrepare() {
        app.acceptPrivacy()
        openSettings()
        type("专注（分钟）", "50")
        type("短休息（分钟）", "0")
        type("长休息（分钟）", "999")
        click("保存时长")
        // 50 is kept, 0 is raised to the 1-minute minimum, and 999 is cut to the long break's top
        // of 120.
        waitStored { it.focusDurationMinutes == 50 && it.shortBreakDurationMinutes == 1 && it.longBreakDurationMinutes == 120 }
        app.waitForText("当前：专注 50 分钟 · 短休息 1 分钟 · 长休息 120 分钟")

        // Prepare's custom mode falls back to the stored length when its own text is blank.
        app.compose.onNodeWithContentDescription("专注", useUnmergedTree = true).performClick()
        // Switches the prepare screen to its custom mode, whose minutes field is emptied next.
        app.compose.onNodeWithText("自定义专注").performScrollTo().performClick()
        type("自定义分钟（1-180）", "")
        // An empty custom field leaves the stored 50 minutes in force, shown as 50:00.
        app.waitForText("50:00")
    }

    @Test
    fun everySwitchAndChoiceIsStoredAndShown() {
        app.acceptPrivacy()
        openSettings()
        // Each switch is clicked exactly once, so each stored flag ends opposite to where it
        // started: the first and last come out on, and the four between come out off.
        val switches = listOf("自动开始下一轮", "专注结束后自动进入休息", "专注时保持屏幕常亮", "铃声提醒", "振动提醒", "上课提醒")
        switches.forEach { click(it) }
        // Clicking the 45-minute preset chip writes focusDurationMinutes as well, which the wait
        // below checks.
        listOf("专注 45 分钟", "10 秒", "提前 30 分钟").forEach { click(it) }
        waitStored {
            it.autoStartNextRound && !it.autoEnterRest && !it.keepScreenOnInFocus && !it.ringReminderEnabled &&
                !it.vibrationReminderEnabled && it.courseReminderEnabled && it.focusDurationMinutes == 45 &&
                it.reminderDurationSeconds == 10 && it.courseReminderMinutes == 30
        }
        // Lets recomposition settle so the switch and chip semantics reflect the stored values
        // before their states are asserted.
        app.compose.waitForIdle()
        listOf("自动开始下一轮", "上课提醒").forEach { app.compose.onNodeWithText(it).assertIsOn() }
        // drop(1).dropLast(1) leaves the four middle switches, the ones expected off.
        switches.drop(1).dropLast(1).forEach { app.compose.onNodeWithText(it).assertIsOff() }
        listOf("专注 45 分钟", "10 秒", "提前 30 分钟").forEach { app.compose.onNodeWithText(it).assertIsSelected() }
    }

    @Test
    fun courseSettingsSaveClampedAndMoveTheWeek() {
        app.acceptPrivacy()
        openSettings()
        type("学期开始日期", "2026-09-01")
        type("最大周数", "45")
        click("保存课表设置")
        // 45 weeks is cut to the 30-week maximum.
        waitStored { it.maxCourseWeek == 30 }
        val start = LocalDate.of(2026, 9, 1)
        // The start date is stored as the epoch millis of local midnight in the system zone, so
        // the expected value is built the same way.
        assertEquals(start.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), stored.semesterStartDateMillis)

        // Whole weeks since the start plus one, held in 1..30. For example, 20 days after the
        // start gives 20 / 7 + 1 = 3. Ten days before the start gives -10 / 7 + 1 = 0, which
        // coerceIn lifts to 1.
        val week = (ChronoUnit.DAYS.between(start, LocalDate.now()) / 7 + 1).coerceIn(1, 30)
        app.compose.onNodeWithContentDescription("课表", useUnmergedTree = true).performClick()
        // The schedule tab must print this same number, so the app's week count has to agree with
        // the formula above.
        app.waitForText("第 $week 周")
    }

    @Test
    fun blankAndBadTextSaveNothingAndNumbersClampAtBothEnds() {
        app.acceptPrivacy()
        openSettings()
        type("专注（分钟）", "999")
        type("短休息（分钟）", "99")
        type("长休息（分钟）", "0")
        click("保存时长")
        // 999 is cut to 180 and 99 is cut to 60, the focus and short-break maximums; 0 is raised
        // to 1.
        waitStored { it.focusDurationMinutes == 180 && it.shortBreakDurationMinutes == 60 && it.longBreakDurationMinutes == 1 }

        // Fields are written in order, so once the short break is stored a focus write is past.
        type("专注（分钟）", "")
        type("短休息（分钟）", "7")
        click("保存时长")
        waitStored { it.shortBreakDurationMinutes == 7 }
        // The blank focus field wrote nothing, so the 180 from the first save remains.
        assertEquals(180, stored.focusDurationMinutes)

        // A day that does not exist in the calendar is not stored, so the start millis stay 0; the
        // week count 0 is still saved, raised to 1.
        type("学期开始日期", "2026-02-30")
        type("最大周数", "0")
        click("保存课表设置")
        waitStored { it.maxCourseWeek == 1 }
        assertEquals(0L, stored.semesterStartDateMillis)
    }

    @Test
    fun clearingFocusHistoryEmptiesHistoryAndResetsProgress() {
        val repo = app.container.taskRepository
        val now = System.currentTimeMillis()
        runBlocking {
            val id = repo.addTask("阅读论文", TaskPriority.MEDIUM, null, 4, "")
            // A 1500-second session that started 1,500,000 ms before now, seeded before the UI
            // opens.
            repo.addFocusSession(id, 1500, now, now - 1_500_000, 0, FocusFeeling.FOCUSED, "", "快速专注", false)
        }
        app.acceptPrivacy()
        // Opening history first shows that the seeded session is listed before it is cleared.
        openMenu("历史记录", "阅读论文")
        openSettings()
        click("清空专注记录")
        app.compose.onNodeWithText("确认清空").performClick()
        app.compose.waitUntil(5_000) { runBlocking { repo.focusSessions.first().isEmpty() } }
        // Clearing history also sets the only task's pomodoro count back to 0.
        assertEquals(0, runBlocking { repo.tasks.first() }.single().completedPomodoros)

        // History now shows its empty-filter text.
        openMenu("历史记录", "当前筛选下没有专注记录")
    }

    @Test
    fun clearingAllTasksEmptiesTodoList() {
        val repo = app.container.taskRepository
        runBlocking { repo.addTask("写周报", TaskPriority.HIGH, null, 2, "") }
        app.acceptPrivacy()
        openMenu("待办任务", "写周报")
        openSettings()
        click("清空全部任务")
        app.compose.onNodeWithText("确认清空").performClick()
        app.compose.waitUntil(5_000) { runBlocking { repo.tasks.first().isEmpty() } }
        // The to-do list now shows its empty-filter text.
        openMenu("待办任务", "当前筛选下没有任务")
    }

    @Test
    fun privacyAndAboutEntriesOpenTheirPages() {
        app.acceptPrivacy()
        openSettings()
        click("隐私政策")
        // Under Robolectric the intent is recorded rather than run, so nextStartedActivity returns
        // the intent the click fired.
        val intent = shadowOf(app.compose.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component?.className)
        // The page address travels in the privacy_url extra and must equal the app's string
        // resource.
        assertEquals(app.compose.activity.getString(R.string.privacy_policy_url), intent.getStringExtra("privacy_url"))

        // The about entry, unlike the policy entry, opens a screen inside the app, recognised by
        // its policy link.
        click("关于")
        app.waitForText("查看《隐私政策》")
    }

    @Test
    fun aboutShowsNameAndOpensPrivacyPolicy() {
        app.acceptPrivacy()
        openMenu("关于", "查看《隐私政策》")
        // Kept in a local so that the shadow queried after the click belongs to the activity that
        // fired the intent.
        val activity = app.compose.activity
        app.compose.onNodeWithText("极致专注").assertExists()
        app.compose.onNodeWithText("离线使用的专注、待办与课表工具。").assertExists()
        // A substring match shows that no text containing the version word appears anywhere on the
        // about screen.
        app.compose.onNodeWithText("版本", substring = true).assertDoesNotExist()

        app.compose.onNodeWithText("查看《隐私政策》").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component?.className)
        assertEquals(activity.getString(R.string.privacy_policy_url), intent.getStringExtra("privacy_url"))
    }
}
