package pool

/**
 * Sliding-window retry limiter for on-demand and catch-up reconnects: [allow] records an attempt
 * and answers true while fewer than [maxAttempts] attempts fall within the last [windowMs].
 * [queue] holds the attempt times; clearing it starts afresh (new item).
 */
class RetryLimiter(val maxAttempts: Int, val windowMs: Long = 60_000L) {
    val queue = ArrayDeque<Long>()

    fun allow(now: Long): Boolean {
        while (queue.isNotEmpty() && now - queue.first() > windowMs) queue.removeFirst()
        if (queue.size >= maxAttempts) return false
        queue.addLast(now)
        return true
    }
}
