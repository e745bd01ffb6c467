/*
 * Lays out StatsUiState as a column of SettingsCard sections: today, this week, plan progress, a
 * seven-day bar chart, feeling shares, and task and course rankings. Nothing is computed here
 * beyond presentation. Seconds become whole minutes through formatMinutes, shares become
 * percentages through formatPercent, and the seven-day bars are scaled against the busiest day.
 * formatMinutes is internal, so other screens in the module can reuse it.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.aries.focuslist.viewmodel.StatsUiState
import com.aries.focuslist.viewmodel.TaskFocusStat
import kotlin.math.roundToInt

/**
 * Stateless screen showing every figure of StatsUiState; durations arrive in seconds and are
 * shown in whole minutes.
 */
@Composable
fun StatsScreen(
    uiState: StatsUiState,
    contentPadding: PaddingValues
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsCard("今日概览") {
            // formatMinutes floors the value, so 59 s of focus today shows as 0 分钟.
            Text("今日专注：${formatMinutes(uiState.todayFocusSeconds)}")
            Text("今日番茄：${uiState.todayCompletedPomodoros} 个")
            Text("今日中断：${uiState.todayInterruptions} 次")
            Text("连续专注：${uiState.consecutiveFocusDays} 天")
            Text("已完成任务：${uiState.completedTaskCount} 个")
        }

        SettingsCard("本周") {
            Text("本周专注：${formatMinutes(uiState.thisWeekFocusSeconds)}")
            Text("本周完成任务：${uiState.thisWeekCompletedTasks} 个")
        }

        SettingsCard("专注计划") {
            Text(uiState.planStatusText)
            // The bar clamps the rate to 0..1, but the percentage below uses the raw rate. A rate
            // of 1.2 therefore shows a full bar next to 完成度 120%.
            LinearProgressIndicator(
                progress = { uiState.planCompletionRate.coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                text = "完成度 ${formatPercent(uiState.planCompletionRate)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        SettingsCard("最近七天") {
            // Bars are scaled to the busiest day; an all-zero week shows empty bars.
            val maxSeconds = uiState.recentSevenDays.maxOfOrNull { it.focusSeconds }?.coerceAtLeast(1) ?: 1
            // Worked example: with day totals 1800, 900 and 0 s, maxSeconds is 1800, so the bars
            // read 1.0, 0.5 and 0. An empty list gives maxSeconds 1, and there are no rows to
            // draw.
            uiState.recentSevenDays.forEach { day ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 48.dp label width keeps every bar starting at the same x, whatever
                    // the label's length.
                    Text(day.dateLabel, modifier = Modifier.width(48.dp))
                    // No clamp is needed here: every day is at most maxSeconds, so the fraction
                    // stays within 0..1 as long as the totals are not negative.
                    LinearProgressIndicator(
                        progress = { day.focusSeconds.toFloat() / maxSeconds },
                        modifier = Modifier.weight(1f)
                    )
                    Text(formatMinutes(day.focusSeconds))
                }
            }
        }

        SettingsCard("专注感受") {
            // Each feeling gets a text line and a clamped bar. The percent in the text is
            // formatPercent of the same unclamped progress.
            uiState.feelingStats.forEach { feeling ->
                Text("${feeling.label}：${feeling.count} 次 · ${formatPercent(feeling.progress)}")
                LinearProgressIndicator(
                    progress = { feeling.progress.coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        SettingsCard("专注最多的任务") {
            // The ranking shows the list in the order it arrives. This screen does no sorting.
            FocusRanking(uiState.topFocusedTasks)
        }

        SettingsCard("课程专注") {
            Text("本周课程：${uiState.thisWeekCourseCount} 节")
            Text("今日课程：${uiState.todayCourseCount} 节")
            Text("复习/预习任务：${uiState.courseReviewTaskCount} 个")
            Text("课程相关专注：${formatMinutes(uiState.courseRelatedFocusSeconds)}")
            Text(
                text = "专注最多的课程",
                style = MaterialTheme.typography.titleSmall
            )
            // The course ranking reuses TaskFocusStat rows and the same 暂无数据 placeholder when
            // empty.
            FocusRanking(uiState.topFocusedCourses)
        }
    }
}

/** Numbered rows, most focused first as the list arrives; an empty list shows a placeholder. */
@Composable
private fun FocusRanking(stats: List<TaskFocusStat>) {
    if (stats.isEmpty()) {
        Text(
            text = "暂无数据",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    } else {
        // index + 1 numbers the rows from 1, so a two-item list reads "1. …" and "2. …".
        stats.forEachIndexed { index, stat ->
            Text("${index + 1}. ${stat.taskName} · ${formatMinutes(stat.focusSeconds)}")
        }
    }
}

/** Leftover seconds are dropped: 90 s shows as "1 分钟". */
internal fun formatMinutes(seconds: Int): String = "${seconds / 60} 分钟"

/** 0.5 shows as "50%"; the share is rounded to a whole percent. */
private fun formatPercent(share: Float): String = "${(share * 100).roundToInt()}%"
