package app.tls

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Invocation handler for a reflective protocol-negotiation proxy:
 *
 *   - supports() answers true, unsupported() records [unsupported]
 *   - protocols() returns [protocols]
 *   - selectProtocol(List) / select(List) pick the first peer protocol that is
 *     also in [protocols], falling back to the first of [protocols]
 *   - protocolSelected(String) / selected(String) record [selectedProtocol]
 */
class AlpnProtocolHandler(val protocols: ArrayList<String>) : InvocationHandler {
    var unsupported: Boolean = false
    var selectedProtocol: String? = null

    override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
        @Suppress("NAME_SHADOWING")
        val args = args ?: emptyArray<Any?>()
        val name = method.name
        val retType = method.returnType

        // The return-type check limits this branch to the boolean supports() method.
        if (name == "supports" && retType == Boolean::class.javaPrimitiveType) {
            return java.lang.Boolean.TRUE
        }

        if (name == "unsupported" && retType == Void::class.javaPrimitiveType) {
            unsupported = true
            return null
        }

        if (name == "protocols" && 0 == args.size) return protocols

        if ((name == "selectProtocol" || name == "select")
            && String::class.java == retType
            && 1 == args.size) {
            // A non-List argument falls through to the reflective call at the end.
            when (val sel = args[0]) {
                is List<*> -> {
                    for (o in sel) {
                        val proto = o as String
                        if (protocols.contains(proto)) {
                            return proto.also { selectedProtocol = it }
                        }
                    }
                    // With no common protocol, the first local one is chosen. An empty protocols
                    // list throws here.
                    selectedProtocol = protocols[0]
                    return selectedProtocol
                }
            }
        }

        if ((name == "protocolSelected" || name == "selected") && 1 == args.size) {
            selectedProtocol = args[0] as String
            return null
        }

        // Any other method, such as Object's toString, equals or hashCode, is invoked on this
        // handler itself.
        return method.invoke(this, *args)
    }
}
