package com.aries.focuslist

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.domain.model.Task
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.TaskStatus
import com.aries.focuslist.domain.model.TodoFilter
import com.aries.focuslist.viewmodel.TaskSortMode
import com.aries.focuslist.viewmodel.TodoUiState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** 待办任务 from MainActivity's ⋮ menu, stored through the app's repository. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1000dp")
class TodoTest {
    @get:Rule
    val app = FocusAppRule()

    private val compose get() = app.compose
    /**
     * Blocks for the flow's first emission, so each read is a fresh snapshot and can be polled
     * inside waitUntil.
     */
    private val storedTasks get() = runBlocking { app.container.taskRepository.tasks.first() }

    private fun openTodo() {
        compose.onNodeWithContentDescription("更多").performClick()
        // Matching only inside the popup makes the click land on the menu item and not on another
        // node with the same text.
        compose.onNode(hasText("待办任务") and hasAnyAncestor(isPopup())).performClick()
        app.waitForText("添加任务")
    }

    /**
     * Requiring the set-text action means a label on a plain text node never matches, only the
     * editable field that shows it.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun chip(label: String) {
        compose.onNodeWithText(label).performClick()
        compose.waitForIdle()
    }

    @Test
    fun addedTaskIsListedSurvivesRestartAndIsCheckedFilteredAndDeleted() {
        app.acceptPrivacy()
        openTodo()
        val todayText = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        field("任务名称").performTextInput("写实验报告")
        compose.onNodeWithText("优先级：高").performClick()
        field("截止日期").performTextInput(todayText)
        // Replacement, not input, so text the field already holds is not joined onto the 3.
        field("预计番茄").performTextReplacement("3")
        field("备注").performTextInput("第三章")
        compose.onNodeWithText("添加任务").performClick()
        // Expected meta line: priority, due date, done/estimated pomodoros, minutes spent and
        // status.
        val meta = "优先级：高 · 截止：$todayText · 0/3 番茄 · 0分钟 · 未开始"
        app.waitForText(meta)
        assertTrue(exists("写实验报告") && exists("第三章"))
        val task = storedTasks.single()
        assertEquals(listOf("写实验报告", TaskPriority.HIGH, 3, "第三章"), listOf(task.title, task.priority, task.estimatedPomodoros, task.note))
        // The stored due time must equal local midnight of today, as parsed from the same string.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(todayText)!!.time, task.dueDateMillis)

        compose.activityRule.scenario.recreate()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("更多").fetchSemanticsNodes().isNotEmpty() }
        // After recreation the app may come back on home or on the to-do screen, so the screen is
        // reopened only if its add button is missing.
        if (!exists("添加任务")) openTodo()
        app.waitForText(meta)

        chip("今日")
        assertTrue(exists("写实验报告"))
        // The task's checkbox is the only toggleable node, and the completion must reach the
        // repository before the filters are checked.
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(5_000) { storedTasks.single().completed }
        chip("未完成")
        assertTrue(exists("当前筛选下没有任务"))
        chip("已完成")
        assertTrue(exists("写实验报告"))

        compose.onNodeWithText("删除").performClick()
        compose.waitUntil(5_000) { storedTasks.isEmpty() }
        app.waitForText("当前筛选下没有任务")
    }

    @Test
    fun blankTitleAndBadDatesAreRejectedAndBlankEstimateIsFour() {
        app.acceptPrivacy()
        openTodo()
        compose.onNodeWithText("添加任务").performClick()
        app.waitForText("请输入任务内容")

        field("任务名称").performTextInput("复习")
        // Each string breaks yyyy-MM-dd in its own way: month 13, a day past February's end, and
        // no dashes.
        listOf("2026-13-40", "2026-02-30", "20260501").forEach { bad ->
            field("截止日期").performTextReplacement(bad)
            compose.onNodeWithText("添加任务").performClick()
            app.waitForText("截止日期格式应为 yyyy-MM-dd")
        }
        compose.waitForIdle()
        assertTrue(storedTasks.isEmpty())

        field("截止日期").performTextReplacement("")
        field("预计番茄").performTextReplacement("")
        compose.onNodeWithText("添加任务").performClick()
        compose.waitUntil(5_000) { storedTasks.isNotEmpty() }
        val task = storedTasks.single()
        assertEquals(listOf("复习", null, 4), listOf(task.title, task.dueDateMillis, task.estimatedPomodoros))
        app.waitForText("优先级：中 · 未设截止 · 0/4 番茄 · 0分钟 · 未开始")
        assertTrue(!exists("截止日期格式应为 yyyy-MM-dd"))
    }

    @Test
    fun filtersKeepTheirTasksAndEverySortPutsStatusFirst() {
        val day = 24 * 3600 * 1000L
        // Today at 12 o'clock local time, so subtracting or adding one day lands well inside
        // yesterday and tomorrow.
        val todayNoon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        fun task(id: Long, priority: TaskPriority, due: Long?, createdAt: Long, status: TaskStatus = TaskStatus.NOT_STARTED) =
            Task(id, "t$id", status == TaskStatus.COMPLETED, createdAt, priority, due, status = status)
        val tasks = listOf(
            task(1, TaskPriority.LOW, todayNoon - day, 1),
            task(2, TaskPriority.HIGH, todayNoon, 2),
            task(3, TaskPriority.MEDIUM, null, 3, TaskStatus.IN_PROGRESS),
            task(4, TaskPriority.HIGH, todayNoon, 4, TaskStatus.COMPLETED),
            task(5, TaskPriority.MEDIUM, null, 5),
            task(6, TaskPriority.MEDIUM, todayNoon + day, 0)
        )
        fun shown(filter: TodoFilter, sort: TaskSortMode = TaskSortMode.CREATED_TIME) =
            TodoUiState(tasks = tasks, filter = filter, sortMode = sort).displayedTasks.map { it.id }

        // Task 4 is also due today but is completed, so TODAY leaves it out.
        assertEquals(listOf(2L), shown(TodoFilter.TODAY))
        // In-progress 3 comes first. The not-started tasks follow by createdAt, newest first: 5,
        // 2, 1, then 6 at 0.
        assertEquals(listOf(3L, 5L, 2L, 1L, 6L), shown(TodoFilter.ACTIVE))
        assertEquals(listOf(4L), shown(TodoFilter.COMPLETED))
        assertEquals(listOf(3L, 5L, 2L, 1L, 6L, 4L), shown(TodoFilter.ALL))
        // Priority order HIGH 2, MEDIUM 6 and 5, then LOW 1. Task 6, due tomorrow, comes before 5,
        // which has no due date, even though 5 is newer.
        assertEquals(listOf(3L, 2L, 6L, 5L, 1L, 4L), shown(TodoFilter.ALL, TaskSortMode.PRIORITY))
        // Yesterday (1), today (2), tomorrow (6), then 5 with no due date. In-progress 3 still
        // leads and completed 4 still trails.
        assertEquals(listOf(3L, 1L, 2L, 6L, 5L, 4L), shown(TodoFilter.ALL, TaskSortMode.DUE_DATE))
        // In STATUS mode, the not-started tasks run HIGH 2, MEDIUM 5 then 6, and LOW 1.
        assertEquals(listOf(3L, 2L, 5L, 6L, 1L, 4L), shown(TodoFilter.ALL, TaskSortMode.STATUS))
    }
}
