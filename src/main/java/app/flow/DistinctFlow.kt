/*
 * Wraps an upstream flow so that each value equal to the one before it is dropped, handing the
 * comparison to DistinctCollector.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.flow

import kotlinx.coroutines.flow.internal.NULL
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow che scarta i valori ripetuti consecutivi.
 */
internal class DistinctFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect call gets a new cell, so separate collections never share a last value.
        val last = Ref.ObjectRef<Any?>().apply { element = NULL }
        upstream.collect(DistinctCollector(last, collector))
    }
}
