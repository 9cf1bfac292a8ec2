package com.jaltalor.easywifialert

/**
 * True for a dotted-quad IPv4 address such as "192.168.1.20": four decimal parts of 0 to 255.
 */
fun String.isValidIPv4Address(): Boolean {
	val parts = split(".")
	return parts.size == 4 && parts.all { it.length in 1..3 && it.all(Char::isDigit) && it.toInt() <= 255 }
}
