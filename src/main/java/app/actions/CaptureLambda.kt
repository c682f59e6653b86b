package app.actions

import app.session.Session
import kotlin.jvm.internal.Lambda

/** Lambda of arity 4 that captures a [Session]. */
class CaptureLambda(@JvmField val target: Session) : Lambda<Any?>(4), kotlin.Function<Any?>
