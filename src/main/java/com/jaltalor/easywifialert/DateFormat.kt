package com.jaltalor.easywifialert

import java.text.DateFormat

/**
 * Formats the epoch millis shown on screen (first/last seen, last scan) as a date and time in the
 * device's locale.
 */
val dateFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
