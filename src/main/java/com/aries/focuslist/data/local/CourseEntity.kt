/*
 * Defines the Room row for a course and maps it to the domain Course. Each field is copied
 * unchanged except weekType, which is stored as a WeekType name string and parsed back on read.
 */
package com.aries.focuslist.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.aries.focuslist.domain.model.Course
import com.aries.focuslist.domain.model.WeekType

/**
 * An id of 0 lets Room assign the key on insert. The color default here is the same hex string the
 * courses table's column default uses.
 */
@Entity(tableName = "courses")
data class CourseEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val location: String = "",
    val teacher: String = "",
    val dayOfWeek: Int,
    val startPeriod: Int,
    val endPeriod: Int,
    val startTime: String = "",
    val endTime: String = "",
    val startWeek: Int,
    val endWeek: Int,
    val weekType: String = WeekType.EVERY.name,
    val color: String = "#DCEBE4",
    val note: String = "",
    val createdAt: Long,
    val updatedAt: Long
)

fun CourseEntity.asExternalModel() = Course(
    id = id,
    name = name,
    location = location,
    teacher = teacher,
    dayOfWeek = dayOfWeek,
    startPeriod = startPeriod,
    endPeriod = endPeriod,
    startTime = startTime,
    endTime = endTime,
    startWeek = startWeek,
    endWeek = endWeek,
    // Unknown stored values fall back to EVERY
    weekType = runCatching { WeekType.valueOf(weekType) }.getOrDefault(WeekType.EVERY),
    color = color,
    note = note,
    createdAt = createdAt,
    updatedAt = updatedAt
)
