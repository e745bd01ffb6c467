/*
 * Exercises the schedule tab through MainActivity: adding, editing, focusing on and deleting a
 * course via its form and detail view, the overflow menu's links, the form's validation messages,
 * and which seeded courses appear in a given teaching week. Results are checked both on screen and
 * in the repository's courses and tasks flows. The activity's PomodoroViewModel is fetched to see
 * which task and duration the focus buttons selected. Week numbers are moved by changing the
 * semester start date in the settings repository.
 */
package com.aries.focuslist

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.viewmodel.FocusViewModelFactory
import com.aries.focuslist.viewmodel.PomodoroViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 课表 and the course form, driven from MainActivity on a tall screen so the grid fits. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleTest {
    @get:Rule
    val app = FocusAppRule()

    private val compose get() = app.compose

    private companion object {
        // Generous, since the shared build machine is slow
        const val TIMEOUT = 20_000L
    }

    /**
     * First emission of the courses flow, read synchronously for assertions.
     */
    private fun courses(): List<Course> = runBlocking { app.container.taskRepository.courses.first() }

    private fun waitFor(text: String) = app.waitForText(text, TIMEOUT)

    /**
     * Polls until no node carries the text, used to tell that a form or screen has closed.
     */
    private fun waitUntilGone(text: String) = compose.waitUntil(TIMEOUT) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Robolectric's main looper runs only while the test idles it, so each check idles first. */
    private fun waitUntilIdleAnd(condition: () -> Boolean) = compose.waitUntil(TIMEOUT) {
        compose.waitForIdle()
        condition()
    }

    /**
     * The add-course button's content description marks the schedule as shown.
     */
    private fun waitForSchedule() = compose.waitUntil(TIMEOUT) {
        compose.onAllNodes(hasContentDescription("添加课程")).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openSchedule() {
        // Matching the Tab role clicks the bottom tab rather than another node also reading 课表.
        compose.onNode(hasText("课表") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        waitForSchedule()
    }

    /**
     * Replaces the field's whole text rather than appending to it.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    private fun save() = compose.onNodeWithText("保存").performScrollTo().performClick()

    /** Saves a valid form and waits until it has closed, so the schedule is shown again. */
    private fun saveAndLeave() {
        save()
        waitUntilGone("课程名称")
    }

    /**
     * The detail's 编辑 button appearing means the course detail is open.
     */
    private fun openCourse(name: String) {
        compose.onNodeWithText(name).performClick()
        waitFor("编辑")
    }

    @Test
    fun coursesAreAddedShownEditedFocusedAndDeleted() {
        app.acceptPrivacy()
        openSchedule()
        waitFor("还没有课程")

        compose.onNodeWithContentDescription("添加课程").performClick()
        waitFor("添加课程")
        type("课程名称", "高等数学")
        // Choosing 周二 stores dayOfWeek 2.
        compose.onNodeWithText("周二").performClick()
        type("开始节次", "3")
        type("结束节次", "4")
        type("起始周", "1")
        type("结束周", "16")
        saveAndLeave()
        waitFor("高等数学")
        compose.onAllNodesWithText("还没有课程").assertCountEquals(0)
        val stored = courses().single()
        assertEquals(listOf(2, 3, 4, 1, 16), listOf(stored.dayOfWeek, stored.startPeriod, stored.endPeriod, stored.startWeek, stored.endWeek))
        // No times were typed; periods 3 to 4 are stored with times 09:55 to 11:30.
        assertEquals("09:55" to "11:30", stored.startTime to stored.endTime)

        openCourse("高等数学")
        compose.onNodeWithText("时间：周二 第 3-4 节").assertExists()
        compose.onNodeWithText("编辑").performClick()
        waitFor("编辑课程")
        type("上课地点", "教一 101")
        saveAndLeave()
        waitFor("教一 101")
        assertEquals("教一 101", courses().single().location)

        openCourse("高等数学")
        compose.onNodeWithText("添加到任务规划").performClick()
        // Polls the repository until 复习《高等数学》 exists.
        waitUntilIdleAnd { runBlocking { app.container.taskRepository.tasks.first() }.any { it.title == "复习《高等数学》" } }

        // Each focus button creates its task and opens 专注 with that task and its minutes
        val pomodoro = ViewModelProvider(compose.activity, FocusViewModelFactory(app.container))[PomodoroViewModel::class.java]
        // The preview button gives a 15-minute 预习 task, and the other two give 25-minute tasks.
        for ((button, expected) in listOf("预览专注" to ("预习《高等数学》" to 15), "复习现在的选择" to ("复习《高等数学》" to 25), "直接专注这堂课" to ("专注《高等数学》" to 25))) {
            // Ids taken before the click. The button's task is the single new id, even though a
            // 复习《高等数学》 task already exists from the step above.
            val before = runBlocking { app.container.taskRepository.tasks.first() }.map { it.id }.toSet()
            openCourse("高等数学")
            compose.onNodeWithText(button).performClick()
            // before + null also excludes null, so the wait ends only when a newly created task is
            // selected.
            waitUntilIdleAnd { pomodoro.uiState.value.selectedTaskId !in before + null }
            val task = runBlocking { app.container.taskRepository.tasks.first() }.single { it.id !in before }
            assertEquals(expected.first, task.title)
            compose.waitForIdle()
            assertEquals(task.id, pomodoro.uiState.value.selectedTaskId)
            assertEquals(expected.second, pomodoro.uiState.value.selectedDurationMinutes)
            // the top bar's title and the tab's own label
            compose.onAllNodesWithText("专注").assertCountEquals(2)
            // prepare sits on top of the schedule, so back returns to it
            compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitForSchedule()
        }

        openCourse("高等数学")
        compose.onNodeWithText("删除").performClick()
        waitFor("确认删除这堂课程吗？删除后本地数据会同步刷新。")
        // Both the detail and the confirmation dialog show 删除; onLast clicks the later node.
        compose.onAllNodesWithText("删除").onLast().performClick()
        waitFor("还没有课程")
        assertTrue(courses().isEmpty())
    }

    @Test
    fun scheduleMenuOpensEachScreen() {
        app.acceptPrivacy()
        // Each menu entry is paired with a title only its target screen shows; 任务规划 leads to 首页.
        for ((entry, title) in listOf("任务" to "待办任务", "历史" to "历史记录", "统计" to "统计分析", "设置" to "设置", "关于" to "关于", "任务规划" to "首页")) {
            openSchedule()
            compose.onNodeWithContentDescription("更多").performClick()
            compose.onNodeWithText(entry).performClick()
            // 第 1 周 heads the schedule, so its disappearance means the schedule has been left.
            waitUntilGone("第 1 周")
            compose.waitForIdle()
            // the top bar's title; 首页 also has the tab's own label
            if (title == "首页") compose.onAllNodesWithText(title).assertCountEquals(2) else compose.onAllNodesWithText(title)[0].assertExists()
        }
        openSchedule()
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("隐私说明").performClick()
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, started.component?.className)
    }

    @Test
    fun formRejectsBlankNameAndReversedRangesAndStoresNothing() {
        app.acceptPrivacy()
        openSchedule()
        compose.onNodeWithContentDescription("添加课程").performClick()
        waitFor("添加课程")
        // A whitespace-only name is rejected like an empty one.
        type("课程名称", "   ")
        save()
        waitFor("请输入课程名称")

        type("课程名称", "高等数学")
        type("开始节次", "5")
        // A start period after the end period is rejected.
        type("结束节次", "2")
        save()
        waitFor("开始节次不能大于结束节次")

        type("结束节次", "6")
        type("起始周", "10")
        // A start week after the end week is rejected.
        type("结束周", "3")
        save()
        waitFor("起始周不能大于结束周")

        compose.onNodeWithText("\u53d6\u6d88").performScrollTo().performClick()
        // After the three rejected saves, the schedule is still empty on screen and in the
        // repository.
        waitFor("还没有课程")
        assertTrue(courses().isEmpty())
    }

    @Test
    fun coursesShowOnlyInTheirWeeks() {
        val repo = app.container.taskRepository
        runBlocking {
            // One course per day from Monday to Thursday, so each name appears at most once in the
            // grid: odd weeks, even weeks, weeks 1-2 and weeks 3-8.
            repo.addCourse("单周课", "", "", 1, 1, 2, "08:00", "09:35", 1, 16, WeekType.ODD, "#DCEBE4", "")
            repo.addCourse("双周课", "", "", 2, 1, 2, "08:00", "09:35", 1, 16, WeekType.EVEN, "#DCEBE4", "")
            repo.addCourse("前两周课", "", "", 3, 1, 2, "08:00", "09:35", 1, 2, WeekType.EVERY, "#DCEBE4", "")
            repo.addCourse("三到八周课", "", "", 4, 1, 2, "08:00", "09:35", 3, 8, WeekType.EVERY, "#DCEBE4", "")
        }
        // The courses are stored before the UI is used, so the schedule shows them on first
        // opening.
        app.acceptPrivacy()
        openSchedule()
        val day = 24L * 60 * 60 * 1000
        // Ten and seventeen days back are weeks 2 and 3, an hour of clock change either way
        for ((daysBack, week, shown) in listOf(
            Triple(10, 2, listOf("双周课", "前两周课")),
            Triple(17, 3, listOf("单周课", "三到八周课")),
            Triple(0, 1, listOf("单周课", "前两周课"))
        )) {
            // The current week is the days back divided by 7, plus one: 10 gives week 2, 17 gives
            // week 3 and 0 gives week 1.
            runBlocking { app.container.settingsRepository.setSemesterStartDateMillis(System.currentTimeMillis() - daysBack * day) }
            waitFor("第 $week 周")
            compose.waitForIdle()
            for (name in listOf("单周课", "双周课", "前两周课", "三到八周课")) {
                // Week 2 shows the even-week and weeks 1-2 courses, week 3 the odd-week and weeks
                // 3-8 courses, and week 1 the odd-week and weeks 1-2 courses.
                compose.onAllNodesWithText(name).assertCountEquals(if (name in shown) 1 else 0)
            }
        }
    }
}
