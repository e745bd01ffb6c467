package com.aries.focuslist.viewmodel

import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.WeekType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

val CourseColors = listOf(
    "#DCEBE4",
    "#E8E1D4",
    "#DADDEA",
    "#EADCDC",
    "#DDE8EE",
    "#E5E8D8"
)

fun Course.isVisibleInWeek(week: Int): Boolean {
    // Both bounds are inclusive: a course running weeks 3–8 shows in week 3 and week 8.
    if (week > endWeek || startWeek > week) return false

    return when (weekType) {
        WeekType.EVERY -> true
        WeekType.ODD -> week % 2 == 1
        WeekType.EVEN -> week % 2 == 0
    }
}

/**
 * Any value outside 1..6 gets the last label.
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

fun parseDateMillis(value: String): Long? {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply {
        // Strict parsing: month 13 or day 32 yields null instead of rolling over.
        isLenient = false
    }
    return try {
        formatter.parse(value.trim())?.time
    } catch (_: ParseException) {
        null
    }
}

fun formatDateMillis(millis: Long): String {
    // Zero or negative means unset and formats as empty text.
    if (millis <= 0L) return ""
    return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis)
}
