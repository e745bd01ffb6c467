/*
 * Drives the home screen after seeding tasks, focus sessions and courses through the repository.
 * It checks the daily figures, the streak, the course card and the buttons that lead to the focus,
 * task and schedule screens. The plan form is filled through its text fields, and the stored
 * FocusPlan is read back from the repository's currentPlan flow and compared with the screen,
 * including after the activity is recreated. Blank and out-of-range goals check the defaults and
 * the clamping that saving applies.
 */
package com.aries.focuslist

import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.FocusPlan
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.WeekType
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val app = FocusAppRule()

    /**
     * One day in milliseconds, used to place sessions on earlier days.
     */
    private val day = 86_400_000L

    private fun session(completedAt: Long, seconds: Int) = runBlocking {
        // Sessions have no task and a FOCUSED feeling, and start the given seconds before
        // completedAt; the 1000L keeps that product a Long.
        app.container.taskRepository.addFocusSession(
            null, seconds, completedAt, completedAt - seconds * 1000L, 0, FocusFeeling.FOCUSED, "", "快速专注", false
        )
    }

    private fun course(name: String, dayOfWeek: Int, startWeek: Int) = runBlocking {
        // Periods span 00:00 to 23:59, so the course counts as in progress at any time of day,
        // from startWeek through week 20.
        app.container.taskRepository.addCourse(
            name, "A101", "", dayOfWeek, 1, 2, "00:00", "23:59", startWeek, 20, WeekType.EVERY, "#DCEBE4", ""
        )
    }

    private fun click(text: String) = app.compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Clears the field first; an empty text leaves it blank, which the blank-plan test relies on.
     */
    private fun type(field: String, text: String) =
        app.compose.onNodeWithText(field).performScrollTo().performTextClearance().also {
            if (text.isNotEmpty()) app.compose.onNodeWithText(field).performTextInput(text)
        }

    /**
     * First value of the plan flow, null while no plan has been saved.
     */
    private fun storedPlan(): FocusPlan? = runBlocking { app.container.taskRepository.currentPlan.first() }

    /**
     * Passes once at least count nodes carry the text, within five seconds.
     */
    private fun waitUntilCount(text: String, count: Int) = app.compose.waitUntil(5_000) {
        app.compose.onAllNodesWithText(text).fetchSemanticsNodes().size >= count
    }

    /** Bottom-bar tab: the only clickable node with that text (the title is not clickable). */
    private fun tab(label: String) = app.compose.onAllNodesWithText(label).filterToOne(hasClickAction()).performClick()

    @Test
    fun homeShowsTodayFiguresAndLinksOut() {
        app.acceptPrivacy()
        val now = System.currentTimeMillis()
        val repo = app.container.taskRepository
        runBlocking {
            // 低优先任务 is due tomorrow, while 高优先任务 has no due date but high priority and is the one
            // the home screen must show.
            repo.addTask("低优先任务", TaskPriority.LOW, now + day, 2, "")
            repo.addTask("高优先任务", TaskPriority.HIGH, null, 4, "")
            // Newest and high, but completed: counted as done today, never recommended.
            repo.updateTaskCompleted(repo.addTask("已完成任务", TaskPriority.HIGH, null, 1, ""), true)
        }
        // Two today, one yesterday, none the day before: the streak is 2 and only today counts.
        session(now, 1500)
        // Two 1500-second sessions today give 50 minutes and 2 pomodoros.
        session(now - 1_000, 1500)
        session(now - day, 1500)
        session(now - 3 * day, 1500)
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (2) gives (2+5)%7+1 =
        // 1 and Sunday (1) gives 6%7+1 = 7.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        course("高等数学", today, 1)
        // today % 7 + 1 is tomorrow's number, wrapping Sunday 7 to Monday 1, so 线性代数 never falls
        // on today.
        course("线性代数", today % 7 + 1, 1)
        // This course starts in week 5, so 今天共 1 节课 expects it not to be counted today.
        course("后半学期课", today, 5)

        app.waitForText("高优先任务")
        app.waitForText("当前课程：高等数学")
        // 1 项 is the completed task; no plan was saved, hence 暂无专注计划.
        listOf(
            "50 分钟", "2 个", "1 项", "2 天", "已完成 2 次专注，继续保持",
            "今天共 1 节课", "00:00-23:59", "暂无专注计划"
        ).forEach { app.waitForText(it) }

        click("去专注")
        // The focus screen shows 专注 twice, as its title and as the bottom tab's label.
        waitUntilCount("专注", 2)
        tab("首页")
        click("查看待办")
        app.waitForText("待办任务")
        tab("首页")
        click("查看课表")
        // The schedule has replaced home once the home summary 今日概览 is gone.
        app.compose.waitUntil(5_000) {
            app.compose.onAllNodesWithText("今日概览").fetchSemanticsNodes().isEmpty()
        }
        app.compose.onNodeWithContentDescription("添加课程").assertExists()
    }

    @Test
    fun savedPlanShowsProgressAndSurvivesRestart() {
        app.acceptPrivacy()
        type("计划名称", "考研冲刺")
        type("每日分钟", "90")
        type("每日番茄", "3")
        // The 7 天 chip sets the plan's periodDays.
        click("7 天")
        click("保存计划")

        app.waitForText("今日目标 90 分钟 / 3 个番茄")
        app.compose.onNodeWithText("周期 7 天").assertExists()
        app.compose.onNodeWithText("今日进度 0%").assertExists()
        val plan = storedPlan()!!
        // The repository holds exactly what was typed and chosen.
        assertEquals(listOf("考研冲刺", 90, 3, 7), listOf(plan.name, plan.dailyGoalMinutes, plan.dailyGoalPomodoros, plan.periodDays))

        // Recreating the activity rebuilds the screen from stored data, so the plan text must come
        // back.
        app.compose.activityRule.scenario.recreate()
        app.waitForText("今日目标 90 分钟 / 3 个番茄")
        waitUntilCount("考研冲刺", 1)
    }

    @Test
    fun blankPlanSavesDefaultsAndGoalsAreClamped() {
        app.acceptPrivacy()
        type("每日分钟", "")
        type("每日番茄", "")
        click("保存计划")
        app.waitForText("今日目标 120 分钟 / 4 个番茄")
        var plan = storedPlan()!!
        // Blank goals fall back to 120 minutes and 4 pomodoros, with the default name and a 30-day
        // period.
        assertEquals(listOf("我的专注计划", 120, 4, 30), listOf(plan.name, plan.dailyGoalMinutes, plan.dailyGoalPomodoros, plan.periodDays))

        // Only four digits are kept, then 9999 is clamped to a day's 1440 minutes; 0 is raised to 1.
        type("每日分钟", "99999")
        type("每日番茄", "0")
        click("保存计划")
        app.waitForText("今日目标 1440 分钟 / 1 个番茄")
        plan = storedPlan()!!
        assertEquals(listOf(1440, 1), listOf(plan.dailyGoalMinutes, plan.dailyGoalPomodoros))

        // One hour today meets the pomodoro goal though not the minutes goal.
        session(System.currentTimeMillis(), 3600)
        app.waitForText("今日目标已完成")
        app.compose.onNodeWithText("今天已累计专注 60 分钟").assertExists()
        // 60 of 1440 minutes is about 4.2%, shown as 4%.
        app.compose.onNodeWithText("今日进度 4%").assertExists()
    }
}
