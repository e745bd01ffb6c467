/*
 * Drives the course schedule screen by merging the stored course list with the settings into one
 * state flow, and handles the add, edit, select, delete and task-creation actions. Each emission
 * from either repository flow rebuilds the whole state through combine, carrying over the open
 * form and looking the selected course up again by id. User actions patch that same state with
 * atomic updates. Writes go through the task repository on viewModelScope. Starting focus on a
 * course is announced once through a separate event flow.
 */
package com.aries.focuslist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.TaskPriority
import com.aries.focuslist.domain.model.WeekType
import com.aries.focuslist.domain.model.defaultCourseTimeSlots
import com.aries.focuslist.domain.repository.SettingsRepository
import com.aries.focuslist.domain.repository.TaskRepository
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Palette for new courses, picked by cycling through it with the current course count.
 */
val CourseColors = listOf(
    "#DCEBE4",
    "#E8E1D4",
    "#DADDEA",
    "#EADCDC",
    "#DDE8EE",
    "#E5E8D8"
)

/**
 * Weeks outside startWeek..endWeek are hidden whatever the week type. Example: a course with weeks
 * 1..16 and ODD is shown in week 5 (5 % 2 == 1) but not in week 6 or week 17.
 */
fun Course.isVisibleInWeek(week: Int): Boolean {
    if (week > endWeek || startWeek > week) return false

    return when (weekType) {
        WeekType.EVERY -> true
        WeekType.ODD -> week % 2 == 1
        WeekType.EVEN -> week % 2 == 0
    }
}

/**
 * Uses the same Monday = 1 numbering as toChineseDayOfWeek. Any value other than 1..6, including 0
 * or 8, falls through to the Sunday label.
 */
fun weekdayLabel(dayOfWeek: Int): String {
    return when (dayOfWeek) {
        1 -> "周一"
        2 -> "周二"
        3 -> "周三"
        4 -> "周四"
        5 -> "周五"
        6 -> "周六"
        else -> "周日"
    }
}

/**
 * Returns null instead of throwing on malformed input, and the value is read as local midnight in
 * the default time zone.
 */
fun parseDateMillis(value: String): Long? {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
        // With strict parsing, a day or month that does not exist is rejected instead of being
        // rolled into the next month.
        isLenient = false
    }
    return try {
        formatter.parse(value.trim())?.time
    } catch (_: ParseException) {
        null
    }
}

fun formatDateMillis(millis: Long): String {
    // Zero or negative millis stand for an unset date here, matching the 0L default of
    // semesterStartDateMillis, so the result is blank instead of a date near the epoch.
    if (millis <= 0L) return ""
    return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis)
}

class CourseScheduleViewModel(
    private val taskRepository: TaskRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CourseScheduleUiState())
    val uiState: StateFlow<CourseScheduleUiState> = _uiState.asStateFlow()
    /**
     * The single extra buffer slot lets tryEmit succeed without suspending while a collector is
     * briefly behind; events are not replayed to collectors that subscribe later.
     */
    private val _focusEvents = MutableSharedFlow<CourseFocusEvent>(extraBufferCapacity = 1)
    val focusEvents: SharedFlow<CourseFocusEvent> = _focusEvents.asSharedFlow()

    init {
        viewModelScope.launch {
            // Today's date and the current week are worked out again only when courses or settings
            // emit.
            combine(taskRepository.courses, settingsRepository.settings) { courses, settings ->
                val todayCalendar = Calendar.getInstance()
                CourseScheduleUiState(
                    courses = courses,
                    currentWeek = calculateCurrentWeek(settings.semesterStartDateMillis, settings.maxCourseWeek),
                    maxWeek = settings.maxCourseWeek,
                    semesterStartDateMillis = settings.semesterStartDateMillis,
                    todayDayOfWeek = toChineseDayOfWeek(todayCalendar),
                    todayDateText = SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(todayCalendar.time),
                    todayWeekdayText = weekdayLabel(toChineseDayOfWeek(todayCalendar)),
                    selectedCourse = _uiState.value.selectedCourse?.let { selected -> courses.firstOrNull { it.id == selected.id } },
                    form = _uiState.value.form
                )
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    fun startAddCourse() {
        val current = _uiState.value
        _uiState.update {
            it.copy(
                form = CourseFormState(
                    dayOfWeek = current.todayDayOfWeek,
                    startWeek = current.currentWeek,
                    endWeek = current.maxWeek,
                    color = CourseColors[current.courses.size % CourseColors.size]
                )
            )
        }
    }

    fun startEditCourse(courseId: Long) {
        // An unknown id leaves the state unchanged.
        val course = _uiState.value.courses.firstOrNull { it.id == courseId } ?: return
        _uiState.update {
            it.copy(
                selectedCourse = null,
                form = CourseFormState(
                    editingCourseId = course.id,
                    name = course.name,
                    location = course.location,
                    teacher = course.teacher,
                    dayOfWeek = course.dayOfWeek,
                    startPeriod = course.startPeriod,
                    endPeriod = course.endPeriod,
                    startWeek = course.startWeek,
                    endWeek = course.endWeek,
                    weekType = course.weekType,
                    color = course.color,
                    note = course.note
                )
            )
        }
    }

    fun selectCourse(courseId: Long) {
        _uiState.update { state ->
            state.copy(selectedCourse = state.courses.firstOrNull { it.id == courseId })
        }
    }

    fun dismissCourseDetail() {
        _uiState.update { it.copy(selectedCourse = null) }
    }

    /**
     * Text fields are cut to a fixed length and numeric fields are clamped. Start and end values
     * are not checked against each other here; saveCourse does that.
     */
    fun onNameChange(value: String) = updateForm { it.copy(name = value.take(40)) }
    fun onLocationChange(value: String) = updateForm { it.copy(location = value.take(40)) }
    fun onTeacherChange(value: String) = updateForm { it.copy(teacher = value.take(24)) }
    fun onDayOfWeekChange(value: Int) = updateForm { it.copy(dayOfWeek = value.coerceIn(1, 7)) }
    fun onStartPeriodChange(value: Int) = updateForm { it.copy(startPeriod = value.coerceIn(1, 12)) }
    fun onEndPeriodChange(value: Int) = updateForm { it.copy(endPeriod = value.coerceIn(1, 12)) }
    /**
     * Weeks are clamped to 1..30 no matter what maxWeek is.
     */
    fun onStartWeekChange(value: Int) = updateForm { it.copy(startWeek = value.coerceIn(1, 30)) }
    fun onEndWeekChange(value: Int) = updateForm { it.copy(endWeek = value.coerceIn(1, 30)) }
    fun onWeekTypeChange(value: WeekType) = updateForm { it.copy(weekType = value) }
    fun onColorChange(value: String) = updateForm { it.copy(color = value) }
    fun onNoteChange(value: String) = updateForm { it.copy(note = value.take(160)) }

    fun saveCourse(onSaved: () -> Unit) {
        val form = _uiState.value.form
        val name = form.name.trim()
        // The checks run in order and only the first failure is written to the form; on any
        // failure nothing is saved and onSaved is not called.
        when {
            name.isBlank() -> return setFormError("请输入课程名称")
            form.startPeriod > form.endPeriod -> return setFormError("开始节次不能大于结束节次")
            form.startWeek > form.endWeek -> return setFormError("起始周不能大于结束周")
        }

        // The course's time span runs from the start of its first period to the end of its last.
        // Example: periods 3..4 take the start time of slot 3 and the end time of slot 4.
        val startTime = defaultCourseTimeSlots.first { it.period == form.startPeriod }.startTime
        val endTime = defaultCourseTimeSlots.first { it.period == form.endPeriod }.endTime
        viewModelScope.launch {
            if (form.editingCourseId == null) {
                taskRepository.addCourse(
                    name = name,
                    location = form.location.trim(),
                    teacher = form.teacher.trim(),
                    dayOfWeek = form.dayOfWeek,
                    startPeriod = form.startPeriod,
                    endPeriod = form.endPeriod,
                    startTime = startTime,
                    endTime = endTime,
                    startWeek = form.startWeek,
                    endWeek = form.endWeek,
                    weekType = form.weekType,
                    color = form.color,
                    note = form.note.trim()
                )
            } else {
                // Copying the stored course keeps its id and any fields the form does not hold. If
                // the course was deleted meanwhile, the save stops here and onSaved is not called.
                val current = _uiState.value.courses.firstOrNull { it.id == form.editingCourseId } ?: return@launch
                taskRepository.updateCourse(current.copy(
                    name = name,
                    location = form.location.trim(),
                    teacher = form.teacher.trim(),
                    dayOfWeek = form.dayOfWeek,
                    startPeriod = form.startPeriod,
                    endPeriod = form.endPeriod,
                    startTime = startTime,
                    endTime = endTime,
                    startWeek = form.startWeek,
                    endWeek = form.endWeek,
                    weekType = form.weekType,
                    color = form.color,
                    note = form.note.trim()
                ))
            }
            // Runs only after the repository call returns, inside the coroutine.
            onSaved()
        }
    }

    fun deleteSelectedCourse() {
        // The course is captured before launching, so the delete targets the course that was
        // selected when the call was made.
        val course = _uiState.value.selectedCourse ?: return
        viewModelScope.launch {
            taskRepository.deleteCourse(course.id)
            dismissCourseDetail()
        }
    }

    fun createReviewTaskForSelected() {
        val course = _uiState.value.selectedCourse ?: return
        viewModelScope.launch {
            // The last argument is built from the course id and name, in the form
            // course:<id>:<name>.
            taskRepository.addTask(
                "复习《${course.name}》",
                TaskPriority.MEDIUM,
                null,
                1,
                "course:${course.id}:${course.name}"
            )
            dismissCourseDetail()
        }
    }

    fun createFocusTaskForSelected(prefix: String, durationMinutes: Int) {
        val course = _uiState.value.selectedCourse ?: return
        viewModelScope.launch {
            val taskId = taskRepository.addTask(
                "$prefix《${course.name}》",
                TaskPriority.MEDIUM,
                null,
                1,
                "course:${course.id}:${course.name}"
            )
            dismissCourseDetail()
            // The new task id is passed with the duration, so a collector can start focusing on
            // exactly this task.
            _focusEvents.tryEmit(CourseFocusEvent(taskId, durationMinutes))
        }
    }

    private fun updateForm(transform: (CourseFormState) -> CourseFormState) {
        // Applies the transform inside update, so concurrent edits to other state fields are not
        // lost.
        _uiState.update { it.copy(form = transform(it.form)) }
    }

    private fun setFormError(error: String) {
        _uiState.update { it.copy(form = it.form.copy(error = error)) }
    }

    /**
     * With no start date set, every day counts as week 1.
     */
    private fun calculateCurrentWeek(semesterStartDateMillis: Long, maxWeek: Int): Int {
        if (semesterStartDateMillis <= 0L) return 1
        // Both ends are cut to midnight so the time of day does not matter. Example: 15 days after
        // the start gives 15 / 7 = 2, plus 1, so week 3. Before the start the day count is
        // negative: -3 truncates to week 1, and -10 gives 0, which is raised to 1. Half a day is
        // added before dividing, so a 23-hour daylight-saving day still counts as a whole day.
        val daysPassed = ((startOfDay(System.currentTimeMillis()) - startOfDay(semesterStartDateMillis) + DAY_MILLIS / 2) / DAY_MILLIS).toInt()
        // Example: 200 days gives 200 / 7 = 28, plus 1 is 29, capped to maxWeek, for instance 20.
        // A maxWeek of 0 or less is raised to 1 so the range stays valid.
        return ((daysPassed / 7) + 1).coerceIn(1, maxWeek.coerceAtLeast(1))
    }

    private fun startOfDay(millis: Long): Long {
        // Uses the default time zone, the same one that parseDateMillis parses in.
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * Turns Calendar's numbering, which starts on Sunday, into Monday = 1 through Sunday = 7, the
     * range that onDayOfWeekChange allows.
     */
    private fun toChineseDayOfWeek(calendar: Calendar): Int = when (calendar[Calendar.DAY_OF_WEEK]) {
        Calendar.MONDAY -> 1
        Calendar.TUESDAY -> 2
        Calendar.WEDNESDAY -> 3
        Calendar.THURSDAY -> 4
        Calendar.FRIDAY -> 5
        Calendar.SATURDAY -> 6
        else -> 7
    }

    private companion object {
        /**
         * 86,400,000 ms, one calendar day without a daylight-saving shift.
         */
        const val DAY_MILLIS = 24L * 60L * 60L * 1000L
    }
}
