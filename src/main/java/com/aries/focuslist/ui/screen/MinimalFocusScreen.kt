/*
 * Renders a distraction-reduced focus view of a Pomodoro session from a PomodoroUiState snapshot
 * and forwards every user action to the caller's callbacks, so the screen itself only owns whether
 * the interruption dialog is open. A Box layers an exit button in the top end corner, a centred
 * column with the mode name, optional task title, large countdown, interruption count and paused
 * marker, and a bottom column of controls. Tapping the interruption button opens a dialog whose
 * chips report the chosen InterruptionReason and then close it. While composed, the screen also
 * drives the hosting view's keep-screen-on flag.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aries.focuslist.domain.model.InterruptionReason
import com.aries.focuslist.viewmodel.PomodoroUiState

/**
 * The opt-in is needed for FlowRow, which lays out the interruption reason chips in the dialog.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MinimalFocusScreen(
    uiState: PomodoroUiState,
    innerPadding: PaddingValues,
    onPauseOrResume: () -> Unit,
    onEnd: () -> Unit,
    onRecordInterruption: (InterruptionReason) -> Unit,
    onBackToRegular: () -> Unit
) {
    // The hosting Android view is read so its keepScreenOn flag can be set and restored below.
    val view = LocalView.current
    // Held with remember, so the dialog's open state lasts across recompositions but starts closed
    // again if this screen leaves composition.
    val showInterruptionDialog = remember { mutableStateOf(false) }

    // Apply the keep-screen-on preference while this screen is shown and restore the previous value afterwards.
    DisposableEffect(view, uiState.keepScreenOnInFocus) {
        // Captured before overwriting, so the effect can put back whatever value the view had.
        // When the preference key changes, onDispose restores first and the new run captures that
        // restored value.
        val previousKeepScreenOn = view.keepScreenOn
        view.keepScreenOn = uiState.keepScreenOnInFocus
        onDispose {
            view.keepScreenOn = previousKeepScreenOn
        }
    }

    // Alignment inside the Box keeps the three groups independent: the exit button top end, the
    // status column centred and the controls pinned to the bottom, both columns filling the padded
    // width.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 24.dp, vertical = 20.dp)
    ) {
        TextButton(
            onClick = onBackToRegular,
            modifier = Modifier.align(Alignment.TopEnd)
        ) {
            Icon(Icons.Default.FullscreenExit, contentDescription = null)
            Text("\u9000\u51fa")
        }

        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Text(
                text = uiState.currentModeName,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The title row appears only when a task is selected and its title is not blank. Long
            // titles are cut to two lines with an ellipsis.
            uiState.selectedTask?.title?.takeIf { it.isNotBlank() }?.let { title ->
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center
                )
            }
            // The countdown is drawn at a fixed 88 sp bold size on top of displayLarge, using the
            // mm:ss string from formatMinimalFocusSeconds.
            Text(
                text = formatMinimalFocusSeconds(uiState.remainingSeconds),
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 88.sp,
                    fontWeight = FontWeight.Bold
                ),
                textAlign = TextAlign.Center
            )
            Text(
                text = "\u672c\u6b21\u4e2d\u65ad ${uiState.interruptionCount} \u6b21",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The paused marker is added only while paused, so the centred column grows by one
            // line and shifts slightly when pausing.
            if (uiState.isPaused) {
                Text(
                    text = "\u5f53\u524d\u5df2\u6682\u505c",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // This button records nothing directly. It only opens the reason dialog, and
            // onRecordInterruption fires from there.
            OutlinedButton(
                onClick = { showInterruptionDialog.value = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Default.Report, contentDescription = null)
                Text("\u8bb0\u5f55\u4e2d\u65ad")
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Equal weights split the row evenly between pause/resume and end. The same
                // onPauseOrResume callback serves both states, and only the label switches on
                // isPaused.
                FilledTonalButton(onClick = onPauseOrResume, modifier = Modifier.weight(1f)) {
                    Text(if (uiState.isPaused) "\u7ee7\u7eed" else "\u6682\u505c")
                }
                OutlinedButton(onClick = onEnd, modifier = Modifier.weight(1f)) {
                    Icon(Icons.Default.Stop, contentDescription = null)
                    Text("\u7ed3\u675f")
                }
            }
        }
    }

    if (showInterruptionDialog.value) {
        // confirmButton is left empty because tapping a reason chip both records and closes.
        // Dismissing or cancelling just closes without calling onRecordInterruption.
        AlertDialog(
            onDismissRequest = { showInterruptionDialog.value = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showInterruptionDialog.value = false }) {
                    Text("\u53d6\u6d88")
                }
            },
            title = { Text("\u9009\u62e9\u4e2d\u65ad\u539f\u56e0") },
            text = {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One chip is built for each InterruptionReason entry in declaration order,
                    // labelled with its label property. selected stays false because a tap acts
                    // immediately rather than toggling a choice.
                    InterruptionReason.entries.forEach { reason ->
                        FilterChip(
                            selected = false,
                            onClick = {
                                onRecordInterruption(reason)
                                showInterruptionDialog.value = false
                            },
                            label = { Text(reason.label) }
                        )
                    }
                }
            }
        )
    }
}

/**
 * Integer division and remainder split the total into minutes and seconds, e.g. 125 gives 2 and 5,
 * formatted as "02:05". Minutes are not capped, since %02d sets only a minimum width: 6000 seconds
 * gives "100:00".
 */
internal fun formatMinimalFocusSeconds(totalSeconds: Int): String {
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%02d:%02d".format(minutes, seconds)
}
