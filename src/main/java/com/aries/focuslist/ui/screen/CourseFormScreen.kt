/*
 * Renders the add-or-edit course form with its cancel and save buttons, and holds no state apart
 * from the number fields' local text. Each field reads one property of CourseFormState and sends
 * edits out through its own callback, so the caller updates the state and this screen redraws from
 * it. Day and week type use ChoiceChips, colours come from the CourseColors list, and the four
 * numeric fields go through NumberField, which forwards only parsed integers.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.viewmodel.CourseColors
import com.aries.focuslist.viewmodel.CourseFormState
import com.aries.focuslist.viewmodel.weekdayLabel

/**
 * Stateless form for adding or editing a course. Every value comes from form; the range rules are
 * checked by the view model on save, and its message is shown from form.error.
 */
@Composable
fun CourseFormScreen(
    form: CourseFormState,
    innerPadding: PaddingValues,
    onNameChange: (String) -> Unit,
    onLocationChange: (String) -> Unit,
    onTeacherChange: (String) -> Unit,
    onDayChange: (Int) -> Unit,
    onStartPeriodChange: (Int) -> Unit,
    onEndPeriodChange: (Int) -> Unit,
    onStartWeekChange: (Int) -> Unit,
    onEndWeekChange: (Int) -> Unit,
    onWeekTypeChange: (WeekType) -> Unit,
    onColorChange: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit
) {
    // The buttons sit inside the scrolling column, so on a short screen they follow the last field
    // instead of staying pinned in view.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedTextField(
                    value = form.name,
                    onValueChange = onNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("课程名称") },
                    isError = form.error != null && form.name.isBlank(),
                    singleLine = true
                )
                OutlinedTextField(
                    value = form.location,
                    onValueChange = onLocationChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("上课地点") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = form.teacher,
                    onValueChange = onTeacherChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("任课教师") },
                    singleLine = true
                )

                Text("星期", style = MaterialTheme.typography.labelLarge)
                // Day values run from 1 to 7, each labelled by weekdayLabel, with form.dayOfWeek
                // passed as the current choice.
                ChoiceChips((1..7).toList(), form.dayOfWeek, onDayChange, label = ::weekdayLabel)

                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // An end period below the start is not rejected here; each of the two fields
                    // forwards its own value independently.
                    NumberField("开始节次", form.startPeriod, onStartPeriodChange, Modifier.weight(1f))
                    NumberField("结束节次", form.endPeriod, onEndPeriodChange, Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    NumberField("起始周", form.startWeek, onStartWeekChange, Modifier.weight(1f))
                    NumberField("结束周", form.endWeek, onEndWeekChange, Modifier.weight(1f))
                }

                Text("单双周", style = MaterialTheme.typography.labelLarge)
                // The chips list every WeekType entry in declaration order, each labelled by its
                // label property.
                ChoiceChips(WeekType.entries, form.weekType, onWeekTypeChange) { it.label }

                Text("颜色", style = MaterialTheme.typography.labelLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The chosen colour gets a primary ring; the hex text is the node's description.
                    CourseColors.forEach { color ->
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(parseColor(color))
                                .border(
                                    width = if (form.color == color) 3.dp else 1.dp,
                                    color = if (form.color == color) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        MaterialTheme.colorScheme.outline
                                    },
                                    shape = CircleShape
                                )
                                .clickable { onColorChange(color) }
                                .semantics {
                                    contentDescription = color
                                    // Reports the chosen state to accessibility services, matching
                                    // the thicker ring drawn for the same condition.
                                    selected = form.color == color
                                }
                        )
                    }
                }

                OutlinedTextField(
                    value = form.note,
                    onValueChange = onNoteChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("备注") },
                    singleLine = false,
                    minLines = 2
                )

                // Shown only while the last save was rejected.
                if (form.error != null) {
                    Text(
                        text = form.error,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Cancel only calls onDismiss; nothing here clears or resets the form.
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("取消") }
            Button(onClick = onSave, modifier = Modifier.weight(1f)) { Text("保存") }
        }
    }
}

/**
 * Digits only; a blank or unparsable entry is kept locally and not passed up, so the form keeps
 * its last number until a new one is typed. The view model clamps what it receives.
 */
@Composable
private fun NumberField(label: String, value: Int, onValueChange: (Int) -> Unit, modifier: Modifier) {
    // Keyed on value, so the text is rebuilt whenever the incoming number changes. Example: typing
    // 99 sends 99, and if the state comes back with a different number, the key changes and the
    // field shows that number. While the field is blank, value does not change, so the blank text
    // survives recomposition.
    var text by remember(value) { mutableStateOf(value.toString()) }
    OutlinedTextField(
        value = text,
        onValueChange = { input ->
            text = input.filter { it.isDigit() }.take(2)
            text.toIntOrNull()?.let(onValueChange)
        },
        modifier = modifier,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true
    )
}
