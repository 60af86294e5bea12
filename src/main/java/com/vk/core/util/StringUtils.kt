/*
 * Formats numbers and text for display. Counts are abbreviated with K or M suffixes or grouped
 * with spaces, plural and string resources are filled through AppContextHolder, and HTML entities
 * are decoded into plain text. The DecimalFormat instances and the regex Pattern are kept in
 * object fields, and the grouped format and the pattern are built on first use and then reused.
 */
package com.vk.core.util

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.IllegalFormatConversionException
import java.util.regex.Pattern

object StringUtils {

    /**
     * "#.#" with RoundingMode.DOWN keeps at most one decimal and truncates, so 1550 prints "1.5K"
     * and 999999 prints "999.9K" rather than rounding up.
     */
    private val shortFormat = DecimalFormat("#.#").apply { roundingMode = RoundingMode.DOWN }
    private var groupedFormat: DecimalFormat? = null

    @JvmStatic
    fun formatCount(count: Int): String {
        return when {
            count >= 1000000 -> shortFormat.format((count / 1000000f).toDouble()) + "M"
            count >= 1000 -> shortFormat.format((count / 1000f).toDouble()) + "K"

            else -> "$count"
        }
    }

    private val suffixes = arrayOf("", "K", "M", "G", "T", "P")

    @JvmStatic
    fun formatLongShort(value: Long): CharSequence {
        var v = value
        var i = 0
        // Each step divides by 1000 and moves one suffix on, stopping at "P". For example, 1234567
        // becomes 1234, then 1, giving "1M" with the remainder dropped, and negative values never
        // enter the loop.
        while (v >= 1000 && i < suffixes.size - 1) {
            v /= 1000
            i++
        }
        return v.toString() + suffixes[i]
    }

    private var entityPattern: Pattern? = null

    @JvmStatic
    fun decodeHtmlEntities(source: String?): String {
        if (source == null) return ""

        // "<br>" becomes a backslash followed by n, not a real line break.
        val text = source.replace("<br>", "\\n")

        val sb = StringBuffer()    // Decoded message string

        if (entityPattern == null) entityPattern = Pattern.compile("&([a-zA-Z0-9#]+);")

        val matcher = entityPattern!!.matcher(text)

        while (matcher.find()) {
            val entity = matcher.group(1)
            val actual: String

            // The digits after "#" are parsed as a decimal number and cast to a single char.
            if (entity.startsWith("#")) {
                val c = Integer.parseInt(entity.substring(1)).toChar()

                // appendReplacement treats a backslash as an escape, so the four-backslash literal
                // emits two backslashes, and the quote cases emit a backslash followed by a quote.
                if (c == '\\')
                    actual = "\\\\\\\\"
                else if (c == '"')
                    actual = "\\\\\""
                else if (Character.isISOControl(c))
                    actual = ""
                else
                    actual = Character.toString(c)
            } else if ("gt".equals(entity, ignoreCase = true)) {
                actual = ">"
            } else if ("lt".equals(entity, ignoreCase = true)) {
                actual = "<"
            } else if ("amp".equals(entity, ignoreCase = true)) {
                actual = "&"
            } else if ("quot".equals(entity, ignoreCase = true)) {
                actual = "\\\\\""
            } else if ("ndash".equals(entity, ignoreCase = true)) {
                actual = "-"
            } else
                actual = "?"

            matcher.appendReplacement(sb, actual)
        }
        matcher.appendTail(sb)

        return sb.toString()
    }

    @JvmStatic
    fun isAtLeastThousand(count: Int): Boolean {
        return count >= 1000
    }

    @JvmStatic
    fun formatCountWithResource(
        count: Int,
        @PluralsRes pluralsRes: Int,
        @StringRes stringRes: Int,
        numberAsString: Boolean = true
    ): String {
        val context = AppContextHolder.context

        return when {
            count >= 1000000 ->
                context.getString(stringRes, "${shortFormat.format((count / 1000000f).toDouble())}M")
            count >= 1000 -> context.getString(
                stringRes,
                shortFormat.format((count / 1000f).toDouble()) + "K"
            )

            else -> {
                // Below 1000 the plural form is chosen by count, and numberAsString decides
                // whether the format argument is a String or an Int. If that type doesn't match
                // the resource's placeholder, the exception is rethrown with a hint.
                try {
                    context.resources.getQuantityString(
                        pluralsRes, count,
                        if (numberAsString) count.toString() else count
                    )
                } catch (e: IllegalFormatConversionException) {
                    throw IllegalArgumentException(
                        "Put false to numberAsString or just replace %d by %s in strings",
                        e
                    )
                }
            }
        }
    }

    @JvmStatic
    fun formatWithSpaces(value: Int): String {
        var fmt = groupedFormat
        if (fmt == null) {
            fmt = DecimalFormat()
            val syms = fmt.decimalFormatSymbols
            syms.groupingSeparator = ' '
            fmt.decimalFormatSymbols = syms
            groupedFormat = fmt
        }
        // In a locale whose pattern groups by three, 1234567 prints "1 234 567".
        return fmt.format(value.toLong())
    }

    /**
     * Formats the plural and replaces the count in it with its space-grouped form
     */
    @JvmStatic
    fun formatPluralCount(count: Int, @PluralsRes pluralRes: Int): String {
        val context = AppContextHolder.context
        val pluralsResult = context.getPlural(pluralRes, count)

        // Every occurrence of the plain number text is swapped, so a plural "12345 views" becomes
        // "12 345 views".
        return pluralsResult.replace(count.toString(), formatWithSpaces(count), false)
    }
}
