/*
 * Renders the break page from PomodoroUiState, branching on restFinished. While the break runs, it
 * shows the phase label, a large countdown, and skip and extend buttons. Once the break has
 * finished, it shows a closing message instead. The message column is centred in a Box, and the
 * action column is pinned to the Box's bottom, so the buttons keep their place whatever the
 * clock's size. Every action goes out through a callback, and nothing is stored here.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aries.focuslist.viewmodel.PomodoroUiState

/**
 * The break page: the break's countdown with skip and +5 minutes, or, once the break has run out,
 * the finished state; "next focus" is offered in both.
 */
@Composable
fun RestScreen(
    state: PomodoroUiState,
    contentPadding: PaddingValues,
    onSkipRest: () -> Unit,
    onExtendFiveMinutes: () -> Unit,
    onNextFocus: () -> Unit,
) {
    // contentPadding comes first so the scaffold insets are respected. The extra 24.dp by 20.dp
    // margin then keeps the centred text and the bottom buttons off the edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(horizontal = 24.dp, vertical = 20.dp)
    ) {
        // Both columns are children of the same Box with different alignments, so on a short
        // screen the centred text and the bottom buttons can overlap.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // A finished break has already re-armed the timer for the next focus, so its
            // remaining time is not shown as break time.
            if (state.restFinished) {
                Text("休息结束", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                Text("准备好了就开始下一轮专注吧。", color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // currentPhase.label names the running phase, which the flow tests see as 短休息
                // after a short break starts.
                Text(state.currentPhase.label, style = MaterialTheme.typography.titleMedium)
                // The 88.sp bold override makes this clock larger than the 56.sp one on the
                // prepare page. It uses the same mm:ss formatter.
                Text(
                    text = formatMinimalFocusSeconds(state.remainingSeconds),
                    style = MaterialTheme.typography.displayLarge.copy(fontSize = 88.sp, fontWeight = FontWeight.Bold)
                )
                Text("放松一下，起来走走、喝点水。", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only a running break offers skip and extend. After it ends, these buttons disappear
            // and only the next-focus button is left.
            if (!state.restFinished) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each button takes weight(1f), so the two split the row's width evenly, less
                    // the 12.dp gap.
                    OutlinedButton(onClick = onSkipRest, modifier = Modifier.weight(1f)) {
                        Text("跳过休息")
                    }
                    OutlinedButton(onClick = onExtendFiveMinutes, modifier = Modifier.weight(1f)) {
                        Text("+5 分钟")
                    }
                }
            }
            // Shown in both states. During a running break it lets the user leave for the next
            // focus without skipping first.
            Button(onClick = onNextFocus, modifier = Modifier.fillMaxWidth()) {
                Text("下一轮专注")
            }
        }
    }
}
