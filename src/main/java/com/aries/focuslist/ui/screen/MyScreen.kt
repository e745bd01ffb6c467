/*
 * Renders the 我的 tab as a summary card built from DashboardUiState, followed by a fixed column of
 * navigation cards, each wired to one of the callbacks passed in. Nothing is held here: the
 * figures are read from the dashboard state on every recomposition, and each tap is forwarded to
 * the caller unchanged. The entries list sets the order in which the cards appear, top to bottom.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.aries.focuslist.viewmodel.DashboardUiState

/**
 * The 我的 tab: a short summary of today from the dashboard state, then one card per entry. Each
 * card only calls its callback; where it leads is decided by the caller.
 */
@Composable
fun MyScreen(
    dashboardUiState: DashboardUiState,
    innerPadding: PaddingValues,
    onOpenTodoManager: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenStatistics: () -> Unit,
    onOpenPomodoro: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onOpenAbout: () -> Unit
) {
    // Title, subtitle and callback of each entry, in display order.
    val entries = listOf(
        Triple("待办任务", "添加、筛选和完成任务", onOpenTodoManager),
        Triple("历史记录", "查看每一次专注记录", onOpenHistory),
        Triple("统计分析", "今日、本周与课程统计", onOpenStatistics),
        Triple("规划中心", "专注计划与今日概览", onOpenPomodoro),
        Triple("设置", "专注、提醒与课表设置", onOpenSettings),
        Triple("隐私政策", "数据只保存在本设备", onOpenPrivacyPolicy),
        Triple("关于", "应用信息", onOpenAbout)
    )

    // innerPadding goes outside verticalScroll, so the scaffold insets stay fixed. The 16.dp
    // padding goes inside it and scrolls with the cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SettingsCard("专注概览") {
            // Integer division floors the seconds to whole minutes. For example, 150 s shows as 2
            // 分钟, and any total under 60 s shows as 0.
            Text("今日专注 ${dashboardUiState.todayFocusSeconds / 60} 分钟 · ${dashboardUiState.todayCompletedPomodoros} 个番茄")
            Text("已连续专注 ${dashboardUiState.consecutiveFocusDays} 天")
            // planStatusText is shown as given, in the muted small style, under the two figure
            // lines.
            Text(
                text = dashboardUiState.planStatusText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Each Triple is destructured into title, subtitle and callback. The Card's own onClick
        // runs the callback, so the whole card is the tap target and no other element handles
        // clicks.
        entries.forEach { (title, subtitle, onClick) ->
            Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(title, style = MaterialTheme.typography.titleMedium)
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
