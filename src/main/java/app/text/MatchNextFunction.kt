package app.text

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Reference to the "next" operation of [MatchResult]: searches for the following match,
 * stepping one character further when the current match is empty.
 */
class MatchNextFunction(owner: Int, returnType: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(owner, returnType, name, signature, flags), (MatchResult) -> Any? {
override fun invoke(current: MatchResult): MatchResult? {
            val text = current.input
            val match = current.matcher
            // After an empty match, the search starts one character later so it never finds the
            // same empty match again. For example, an empty match at 3 searches from 4.
            val end = match.end() + (if (match.end() == match.start()) 1 else 0)
            // end may equal the length so a match at the very end can still be found. Matcher.find
            // throws for a start beyond the length.
            if (end <= text.length) {
                val next = match.pattern().matcher(text)
                if (next.find(end)) return MatchResult(next, text)
            }
            return null
        }
    companion object {
        val NEXT = MatchNextFunction(1, MatchResult::class.java, "next", "next()Lkotlin/text/MatchResult;", 0)
    }

}
