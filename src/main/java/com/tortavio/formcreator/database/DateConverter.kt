package com.tortavio.formcreator.database

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores a Date as its milliseconds; null stays null.
 */
class DateConverter {
    @TypeConverter
    fun toDate(time: Long?): Date? = time?.let { Date(it) }

    @TypeConverter
    fun toTime(date: Date?): Long? = date?.time
}
