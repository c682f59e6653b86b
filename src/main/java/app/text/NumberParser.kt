/*
 * Parses decimal strings into Int or Long and returns null instead of throwing on empty input, a
 * lone sign, any non-digit or overflow. Both parsers build the value as a negative number so that
 * MIN_VALUE, whose magnitude is one more than MAX_VALUE, can be reached. The sign is flipped at
 * the end for input that is not negative. throwInvalidNumber is a separate helper that always
 * throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.text

import kotlin.text.checkRadix

abstract class NumberParser {
companion object {
        @JvmStatic
        @Throws(NumberFormatException::class)
        fun throwInvalidNumber(number: String) {
            throw NumberFormatException("Invalid number format: '$number'")
        }

        @JvmStatic
        fun parseInt(string: String): Int? {
            checkRadix(10)
            val length = string.length
            if (length == 0) return null

            // For unsigned or "+" input the most negative value allowed is -MAX_VALUE, so negating
            // it at the end cannot overflow.
            var limitBeforeMul = -2147483647
            var start = 0
            var isNegative = false
            val limit: Int // Includes sign, if present.

            val firstChar = string[0]
            // Only characters below '0' are treated as a possible sign; letters and other
            // characters fail later at Character.digit.
            if (firstChar < '0') {
                start = 1
                if (length == 1) return null
                when (firstChar) {
                    '-' -> {
                        isNegative = true
                        limitBeforeMul = Integer.MIN_VALUE
                        limit = Integer.MIN_VALUE
                    }
                    '+' -> {
                        limitBeforeMul = -2147483647
                        limit = -2147483647
                    }
                    else -> {
                        return null
                    }
                }
            } else {
                limit = -2147483647
            }

            // This is the lowest value that can still be multiplied by 10 without overflow,
            // -214748364 in both cases because division truncates.
            val limitBeforeMulTmp = limitBeforeMul / 10
            var result = 0
            while (start < length) {
                // Character.digit also accepts non-ASCII Unicode decimal digits.
                val digit = Character.digit(string[start], 10)
                if (digit < 0) return null
                if (result < limitBeforeMulTmp) {
                    return null
                }
                result *= 10
                // This checks that subtracting the digit stays at or above limit. For "2147483648"
                // the result is -2147483640 after the last multiply, and -2147483640 < -2147483647
                // + 8, so null is returned. For "-2147483648" the limit is MIN_VALUE, so
                // -2147483648 is reached.
                if (result < limit + digit) {
                    return null
                }
                result -= digit
                start++
            }
            // The value was built negated, so only input without a minus sign is negated back.
            return if (isNegative) result else -result
        }

        @JvmStatic
        fun parseLong(string: kotlin.String): Long? {
            checkRadix(10)
            val length = string.length
            if (length == 0) return null

            var limitBeforeMul = -9223372036854775807L
            var start = 0
            var isNegative = false
            val limit: Long // Includes sign, if present.

            val firstChar = string[0]
            if (firstChar < '0') {
                start = 1
                if (length == 1) return null
                when (firstChar) {
                    '-' -> {
                        isNegative = true
                        limitBeforeMul = Long.MIN_VALUE
                        limit = Long.MIN_VALUE
                    }
                    '+' -> {
                        limitBeforeMul = -9223372036854775807L
                        limit = -9223372036854775807L
                    }
                    else -> {
                        return null
                    }
                }
            } else {
                limit = -9223372036854775807L
            }

            // Overflow is detected the same way with Long bounds, so "9223372036854775808" gives
            // null, while "-9223372036854775808" gives Long.MIN_VALUE.
            val limitBeforeMulTmp = limitBeforeMul / 10
            var result = 0L
            while (start < length) {
                val digit = Character.digit(string[start], 10)
                if (digit < 0) return null
                if (result < limitBeforeMulTmp) {
                    return null
                }
                result *= 10
                if (result < limit + digit) {
                    return null
                }
                result -= digit
                start++
            }
            return if (isNegative) result else -result
        }
    }
}
