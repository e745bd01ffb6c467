/*
 * Draws the weekly course timetable screen from a CourseScheduleUiState and sends every user
 * action back through callback parameters. CourseScheduleScreen lays out the header, the overflow
 * menu, an empty-state card and the grid, plus a detail dialog for the selected course and a
 * delete confirmation. CourseGrid builds a fixed twelve-period by seven-day board. CourseBlock
 * places each course on that board by its period range. The only state kept here is whether the
 * menu and the delete confirmation are open. Which course is selected, and what each action does,
 * stays with the caller.
 */
package com.aries.focuslist.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.defaultCourseTimeSlots
import com.aries.focuslist.viewmodel.CourseScheduleUiState
import com.aries.focuslist.viewmodel.weekdayLabel

/**
 * Draws the screen only from uiState. It changes no course data itself: adding, selecting,
 * editing, deleting and starting focus all go out through the lambdas.
 */
@Composable
fun CourseScheduleScreen(
    uiState: CourseScheduleUiState,
    innerPadding: PaddingValues,
    onAddCourse: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenStats: () -> Unit,
    onOpenPlan: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenAbout: () -> Unit,
    onSelectCourse: (Long) -> Unit,
    onEditCourse: (Long) -> Unit,
    onDeleteCourse: () -> Unit,
    onDismissCourse: () -> Unit,
    onPreviewFocus: () -> Unit,
    onReviewFocus: () -> Unit,
    onStartCourseFocus: () -> Unit,
    onCreateReviewTask: () -> Unit
) {
    // Local to this composition. It stays true until the confirm or cancel button, or a dismiss of
    // that dialog, sets it back to false.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Drives the expanded flag of the DropdownMenu below. The menu button sets it to true, and
    // every menu item and an outside dismiss set it back to false.
    var moreExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = "第 ${uiState.currentWeek} 周",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "${uiState.todayDateText} · ${uiState.todayWeekdayText}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // Top alignment keeps the add and menu buttons level with the top of the two-line week
            // and date block on the left.
            Row(verticalAlignment = Alignment.Top) {
                IconButton(onClick = onAddCourse) {
                    Icon(Icons.Default.Add, contentDescription = "添加课程")
                }
                // The Box gives the DropdownMenu an anchor, so the menu opens next to the menu
                // button rather than somewhere else in the row.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { moreExpanded = true }) {
                        Icon(Icons.Default.Menu, contentDescription = "更多")
                    }
                    DropdownMenu(
                        expanded = moreExpanded,
                        onDismissRequest = { moreExpanded = false }
                    ) {
                        // Each menu item closes the menu before it calls its callback. If it did
                        // not, the menu would still be open when the user came back to this
                        // screen.
                        DropdownMenuItem(
                            text = { Text("任务") },
                            onClick = {
                                moreExpanded = false
                                onOpenTasks()
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("历史") },
                            onClick = {
                                moreExpanded = false
                                onOpenHistory()
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("统计") },
                            onClick = {
                                moreExpanded = false
                                onOpenStats()
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("任务规划") },
                            onClick = {
                                moreExpanded = false
                                onOpenPlan()
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("设置") },
                            onClick = {
                                moreExpanded = false
                                onOpenSettings()
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("隐私说明") },
                            onClick = {
                                moreExpanded = false
                                onOpenPrivacy()
                            }
                        )
                        DropdownMenuItem(
                            text = { Text("关于") },
                            onClick = {
                                moreExpanded = false
                                onOpenAbout()
                            }
                        )
                    }
                }
            }
        }

        // The check uses all courses, while the grid below shows visibleCourses. So the card
        // appears only when there are no courses at all, not when the current week merely has
        // none.
        if (uiState.courses.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("还没有课程", fontWeight = FontWeight.Bold)
                    Text("点击右上角 + 添加课程。新安装不会内置课表。")
                }
            }
        }

        // The grid is drawn even when the list is empty, so the time and weekday frame is always
        // visible.
        CourseGrid(
            courses = uiState.visibleCourses,
            currentDayOfWeek = uiState.todayDayOfWeek,
            onSelectCourse = onSelectCourse
        )
    }

    // Copied to a local val so that the null check smart-casts it for the dialog lambdas below.
    val selectedCourse = uiState.selectedCourse
    if (selectedCourse != null) {
        // The dialog shows whenever the caller's selectedCourse is non-null. Closing it is left to
        // onDismissCourse, which must clear that selection.
        AlertDialog(
            onDismissRequest = onDismissCourse,
            confirmButton = {
                TextButton(onClick = { onEditCourse(selectedCourse.id) }) { Text("编辑") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = true }) { Text("删除") }
            },
            title = { Text(selectedCourse.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // For example, a course on day 3 with periods 3 to 4 shows the weekday label
                    // for day 3, followed by 3-4.
                    Text("时间：${weekdayLabel(selectedCourse.dayOfWeek)} 第 ${selectedCourse.startPeriod}-${selectedCourse.endPeriod} 节")
                    Text("周数：第 ${selectedCourse.startWeek}-${selectedCourse.endWeek} 周 · ${selectedCourse.weekType.label}")
                    // Blank location, teacher and note fields get a placeholder here. CourseBlock
                    // instead falls back from location to teacher.
                    Text("地点：${selectedCourse.location.ifBlank { "未填写" }}")
                    Text("教师：${selectedCourse.teacher.ifBlank { "未填写" }}")
                    Text("备注：${selectedCourse.note.ifBlank { "无" }}")
                    // The four focus and planning buttons take no course id. They act on whatever
                    // selection the caller holds.
                    OutlinedButton(
                        onClick = onPreviewFocus,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("预览专注") }
                    OutlinedButton(
                        onClick = onReviewFocus,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("复习现在的选择") }
                    OutlinedButton(
                        onClick = onStartCourseFocus,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("直接专注这堂课") }
                    OutlinedButton(
                        onClick = onCreateReviewTask,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("添加到任务规划") }
                }
            }
        )
    }

    // Drawn after the detail dialog, so while a course is selected both dialogs can be open at the
    // same time.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDeleteCourse()
                        showDeleteConfirm = false
                    }
                ) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) { Text("取消") }
            },
            title = { Text("删除课程") },
            text = { Text("确认删除这堂课程吗？删除后本地数据会同步刷新。") }
        )
    }
}

/**
 * Lays out a header row of weekday labels above a scrollable body. The body is a column of period
 * times followed by one column per day of week 1 to 7.
 */
@Composable
private fun CourseGrid(
    courses: List<Course>,
    currentDayOfWeek: Int,
    onSelectCourse: (Long) -> Unit
) {
    // rowHeight must match the value CourseBlock receives, because both the background cells and
    // the course blocks compute their y offsets from it.
    val rowHeight = 68.dp
    val columnWidth = 92.dp
    val timeColumnWidth = 62.dp
    // Twelve periods at 68dp make the day columns 816dp tall. Periods beyond 12 fall outside these
    // cells.
    val gridHeight = rowHeight * 12
    val horizontalScrollState = rememberScrollState()
    val verticalScrollState = rememberScrollState()

    // The horizontal scroll wraps both the header and the body, so the weekday labels move
    // sideways together with their columns.
    Column(modifier = Modifier.fillMaxSize().horizontalScroll(horizontalScrollState)) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // An empty spacer as wide as the time column, so that each weekday label lines up over
            // its day column.
            Spacer(modifier = Modifier.width(timeColumnWidth).height(34.dp))
            (1..7).forEach { day ->
                Box(
                    modifier = Modifier
                        .width(columnWidth)
                        .height(34.dp)
                        .padding(horizontal = 2.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(
                            if (day == currentDayOfWeek) {
                                // The column for todayDayOfWeek gets a light primary tint and a
                                // bold label. If the value is outside 1 to 7, no column is
                                // highlighted.
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
                            } else {
                                Color.Transparent
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        weekdayLabel(day),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = if (day == currentDayOfWeek) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }

        // Only this body row scrolls vertically. The weekday header above therefore stays in place
        // while the periods scroll.
        Row(
            modifier = Modifier.verticalScroll(verticalScrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier.width(timeColumnWidth)) {
                // Each slot takes one rowHeight. The labels line up with the cells only if
                // defaultCourseTimeSlots lists exactly twelve periods, in order.
                defaultCourseTimeSlots.forEach { slot ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(rowHeight)
                            .padding(end = 6.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("${slot.period}", style = MaterialTheme.typography.labelLarge)
                        Text(
                            "${slot.startTime}\n${slot.endTime}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            (1..7).forEach { day ->
                Column(modifier = Modifier.width(columnWidth)) {
                    // Every child of this Box is placed with a y offset from the top, not stacked
                    // in sequence. This lets background cells and course blocks share the same
                    // coordinate space.
                    Box(modifier = Modifier.fillMaxWidth().height(gridHeight)) {
                        // Twelve background cells, one per period. For example, index 3 is offset
                        // by 3 × 68 = 204dp.
                        repeat(12) { index ->
                            Box(
                                modifier = Modifier
                                    .offset(y = index * rowHeight)
                                    .height(rowHeight)
                                    .fillMaxWidth()
                                    .padding(2.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.28f))
                            )
                        }

                        // Courses whose dayOfWeek is outside 1 to 7 are never drawn. Courses that
                        // overlap on the same day are drawn on top of each other, with later ones
                        // in the list on top.
                        courses.filter { it.dayOfWeek == day }.forEach { course ->
                            CourseBlock(
                                course = course,
                                rowHeight = rowHeight,
                                onClick = { onSelectCourse(course.id) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Positions one course inside its day column. It uses the start period for the y offset and the
 * period range for the height.
 */
@Composable
private fun CourseBlock(course: Course, rowHeight: Dp, onClick: () -> Unit) {
    // The span counts both end periods. Periods 3 to 4 give a span of 2. If endPeriod is below
    // startPeriod, the result is clamped to 1, so a block never gets zero or negative height.
    val span = (course.endPeriod - course.startPeriod + 1).coerceAtLeast(1)
    // Periods 3 to 4 give an offset of 2 × 68 = 136dp and a height of 136dp. The outer padding
    // comes before clip and background, which leaves a 3dp gap around the colored block. The inner
    // padding comes after clickable, so the whole colored area can be tapped.
    Column(
        modifier = Modifier
            .offset(y = (course.startPeriod - 1) * rowHeight)
            .height(rowHeight * span)
            .fillMaxWidth()
            .padding(3.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(parseColor(course.color))
            .clickable(onClick = onClick)
            .padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(
            course.name,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // Shows the location, or the teacher when the location is blank. If both are blank, this
        // line is empty.
        Text(
            course.location.ifBlank { course.teacher },
            style = MaterialTheme.typography.labelSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Turns a stored color string into a Compose Color. Any string that Android's parser rejects gets
 * the fixed fallback color instead.
 */
internal fun parseColor(hex: String): Color {
    // runCatching absorbs the exception that android.graphics.Color.parseColor throws for text it
    // cannot parse, so a bad course color never crashes the grid.
    return runCatching { Color(android.graphics.Color.parseColor(hex)) }
        .getOrDefault(Color(0xFFDCEBE4))
}
