/*
 * Seeds a task pair, a course, four focus sessions (notes 笔记A to 笔记D), one interruption and a plan
 * through the repository, then opens the history and statistics screens from the overflow menu.
 * The tests check list order, which filter chips keep which sessions, and the figures shown.
 * Several expected values switch on whether today is Monday, because session C completes exactly
 * at this week's Monday midnight. The last test builds HistoryUiState directly from made-up
 * records to pin the day and week boundaries without the UI.
 */
package com.aries.focuslist

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.aries.focuslist.domain.model.FocusFeeling
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.viewmodel.HistoryFilter
import com.aries.focuslist.viewmodel.HistoryRecordUiState
import com.aries.focuslist.viewmodel.HistoryUiState
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * 历史记录 and 统计分析 on sessions stored through the repository: two today, one on this week's
 * Monday (today when it is Monday) and one forty days ago.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1000dp")
class HistoryStatsTest {
    @get:Rule
    val app = FocusAppRule()

    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.now()
    /**
     * On a Monday, C's completion at mondayStart is also today's midnight, so C counts for today
     * as well as for the week.
     */
    private val mondayIsToday = today.dayOfWeek == DayOfWeek.MONDAY
    private fun startOf(day: LocalDate) = day.atStartOfDay(zone).toInstant().toEpochMilli()
    /**
     * previousOrSame keeps today when today is already Monday, so mondayStart is never in the
     * future.
     */
    private val mondayStart = startOf(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)))

    private fun seed() = runBlocking {
        val repo = app.container.taskRepository
        // Just after midnight the seeded minutes would fall on yesterday: start them an hour into today.
        val now = maxOf(System.currentTimeMillis(), startOf(today) + 3_600_000)
        val paper = repo.addTask("写论文", TaskPriority.HIGH, null, 4, "")
        val dayOfWeek = today.dayOfWeek.value
        val courseId = repo.addCourse("高数", "", "", dayOfWeek, 1, 2, "08:00", "09:35", 1, 16, WeekType.EVERY, "#DCEBE4", "")
        val review = repo.addTask("复习《高数》", TaskPriority.MEDIUM, null, 1, "course:$courseId:高数")
        // Arguments run task, seconds, completedAt, startedAt, interruptions, feeling, note, mode,
        // ended early. A and B finish one and two seconds before now, so A is the newest.
        repo.addFocusSession(paper, 1500, now - 1_000, now - 1_501_000, 0, FocusFeeling.FOCUSED, "笔记A", "深度专注", false)
        repo.addFocusSession(review, 600, now - 2_000, now - 602_000, 2, FocusFeeling.NORMAL, "笔记B", "快速专注", true)
        // C runs 20 minutes and ends exactly at Monday midnight, so it falls inside this week and,
        // on a Monday, inside today.
        repo.addFocusSession(paper, 1200, mondayStart, mondayStart - 1_200_000, 1, FocusFeeling.FOCUSED, "笔记C", "快速专注", false)
        val lastMonth = now - 40L * 24 * 3600 * 1000
        // Forty days back is outside today and this week, so D is kept only by 全部 and 很专注; it has
        // no task.
        repo.addFocusSession(null, 1800, lastMonth, lastMonth - 1_800_000, 0, FocusFeeling.FOCUSED, "笔记D", "快速专注", false)
        // This single interruption recorded today is what 今日中断：1 次 expects.
        repo.recordFocusInterruption(now - 602_000, review, InterruptionReason.PHONE, now - 300_000)
        // A 100-minute daily goal makes the plan percentage equal today's minutes, for example 35
        // minutes gives 35%.
        repo.saveCurrentPlan("期末", 100, 10, 7, now)
    }

    private fun open(menuItem: String, waitFor: String) {
        app.acceptPrivacy()
        app.compose.onNodeWithContentDescription("更多").performClick()
        // Restricting the match to a node inside the popup clicks the menu entry rather than
        // another node with the same text.
        app.compose.onNode(hasText(menuItem) and hasAnyAncestor(isPopup())).performClick()
        app.waitForText(waitFor)
    }

    private fun exists(text: String) = app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Y position in root coordinates of the first node with that text, used to compare on-screen
     * order.
     */
    private fun top(text: String) = app.compose.onAllNodesWithText(text)[0].fetchSemanticsNode().positionInRoot.y

    @Test
    fun historyListsNewestFirstFiltersAndShowsDetail() {
        seed()
        // Waits for the oldest session's note, which is listed last.
        open("历史记录", "笔记D")
        val notes = listOf("笔记A", "笔记B", "笔记C", "笔记D")
        // Sorting the notes by height must give A, B, C, D, newest completion first.
        assertEquals(notes, notes.sortedBy { top(it) })
        // D shows 未关联任务. B's summary line reflects its NORMAL feeling, its two interruptions and
        // its early end.
        assertTrue(exists("未关联任务") && exists("写论文") && exists("感受：一般 · 中断 2 次 · 提前结束"))

        val expected = mapOf(
            "今天" to if (mondayIsToday) setOf("笔记A", "笔记B", "笔记C") else setOf("笔记A", "笔记B"),
            "本周" to setOf("笔记A", "笔记B", "笔记C"),
            "有中断" to setOf("笔记B", "笔记C"),
            "很专注" to setOf("笔记A", "笔记C", "笔记D"),
            "全部" to notes.toSet()
        )
        // Chips are clicked in map order and each replaces the previous filter; 全部 comes last and
        // restores all four. The chip name serves as the assertion message.
        expected.forEach { (chip, kept) ->
            app.compose.onNodeWithText(chip).performClick()
            app.compose.waitForIdle()
            assertEquals(chip, kept, notes.filter { exists(it) }.toSet())
        }

        // Opens B's detail; its 600 seconds show as 10 minutes and its task as 复习《高数》.
        app.compose.onNodeWithText("笔记B").performClick()
        app.waitForText("专注详情")
        assertTrue(exists("关联任务：复习《高数》") && exists("中断次数：2 次") && exists("专注感受：一般") &&
            exists("提前结束：是") && exists("专注时长：10 分钟") && exists("专注模式：快速专注"))
        app.compose.onNodeWithText("关闭").performClick()
        app.compose.waitForIdle()
        assertTrue(!exists("专注详情"))
    }

    @Test
    fun statsShowTodayWeekDaysFeelingsTasksAndCourses() {
        seed()
        // The week total 25 + 10 + 20 = 55 minutes comes from A, B and C, so seeing it means the
        // stats have loaded.
        open("统计分析", "本周专注：55 分钟")
        // Today holds A and B (25 + 10 = 35 minutes), plus C's 20 minutes on a Monday.
        val todayMinutes = if (mondayIsToday) 55 else 35
        // Feelings count all four sessions: A, C and D are focused and B is normal, so 3 of 4
        // gives 75%. 写论文 sums A and C to 45 minutes. The course figures come from B's review task,
        // which is linked to 高数.
        listOf(
            "今日专注：$todayMinutes 分钟", "今日番茄：${if (mondayIsToday) 3 else 2} 个", "今日中断：1 次",
            "今日计划完成 $todayMinutes%", "完成度 $todayMinutes%",
            "很专注：3 次 · 75%", "一般：1 次 · 25%", "容易分心：0 次 · 0%",
            "1. 写论文 · 45 分钟", "2. 复习《高数》 · 10 分钟",
            "本周课程：1 节", "今日课程：1 节", "复习/预习任务：1 个", "课程相关专注：10 分钟", "1. 高数 · 10 分钟"
        ).forEach { assertTrue(it, exists(it)) }

        // Seven day rows, oldest first; today's row holds today's minutes.
        val format = SimpleDateFormat("MM/dd", Locale.CHINA)
        // Labels for the six days before today and then today, in the MM/dd form the rows use,
        // oldest first.
        val labels = (6 downTo 0).map { format.format(Date(startOf(today.minusDays(it.toLong())))) }
        assertEquals(labels, labels.sortedBy { top(it) })
        // Matching heights ties the minutes text to today's label without relying on how the nodes
        // are nested.
        assertEquals(top(labels.last()), top("$todayMinutes 分钟"))
    }

    @Test
    fun filtersKeepTheirRecordsAndRangesRunFromMidnightAndMonday() {
        val todayStart = startOf(today)
        // Boundary times are tomorrow's midnight, today's midnight and the millisecond before it,
        // this Monday's midnight and the millisecond before it, and next Monday's midnight.
        val times = listOf(
            startOf(today.plusDays(1)), todayStart, todayStart - 1, mondayStart, mondayStart - 1,
            startOf(today.with(TemporalAdjusters.next(DayOfWeek.MONDAY)))
        )
        // Id equals index. Interruptions alternate 0 and 1, and feelings cycle FOCUSED, null,
        // NORMAL, so odd ids are interrupted and ids 0 and 3 are FOCUSED.
        val records = times.mapIndexed { i, time ->
            HistoryRecordUiState(i.toLong(), time, 60, null, i % 2, listOf(FocusFeeling.FOCUSED, null, FocusFeeling.NORMAL)[i % 3], "", "", false)
        }
        // Builds the state with the given filter and returns the surviving ids in their order.
        fun kept(filter: HistoryFilter) = HistoryUiState(records, filter).records.map { it.id }
        assertEquals(listOf(0L, 1L, 2L, 3L, 4L, 5L), kept(HistoryFilter.ALL))
        // On a Monday this week's start is today's; on a Sunday tomorrow is next week.
        assertEquals(listOfNotNull(1L, 3L.takeIf { mondayIsToday }), kept(HistoryFilter.TODAY))
        val sunday = today.dayOfWeek == DayOfWeek.SUNDAY
        // The week runs from this Monday's midnight up to next Monday's midnight, exclusive: 4 is
        // one millisecond early and 5 already belongs to next week.
        assertEquals(listOfNotNull(0L.takeIf { !sunday }, 1L, 2L.takeIf { !mondayIsToday }, 3L), kept(HistoryFilter.WEEK))
        // Interrupted keeps the odd ids, whose interruption count is 1.
        assertEquals(listOf(1L, 3L, 5L), kept(HistoryFilter.INTERRUPTED))
        // Focused keeps i % 3 == 0, the FOCUSED records.
        assertEquals(listOf(0L, 3L), kept(HistoryFilter.FOCUSED))
    }
}
