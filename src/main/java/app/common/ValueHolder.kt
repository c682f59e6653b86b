package app.common

/** Holds one captured value, [target] (for [app.mapper.ArrayIterable] an array). */
class ValueHolder(@JvmField val target: Any?)
