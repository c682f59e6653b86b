/*
 * Reflective property reference whose get reads numero from an EpisodeRef receiver; the shared
 * INSTANCE describes that getter by class, name and JVM signature.
 */
package app.ui

import kotlin.jvm.internal.PropertyReference1Impl

class NumeroPropertyRef(
    owner: Class<*>?,
    name: String?,
    signature: String?
) : PropertyReference1Impl(owner, name, signature, 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EpisodeRef).numero
    }

    companion object {
        @JvmField
        val INSTANCE: NumeroPropertyRef = NumeroPropertyRef(
            EpisodeRef::class.java,
            "numero",
            "getNumero()I"
        )
    }
}
