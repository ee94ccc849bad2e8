/*
 * Declares a context element that intercepts and releases Resumable continuations, plus helper
 * logic for key lookup and removal. A ContextKey matches when it is a sub-key of the interceptor's
 * key and tryCast accepts the interceptor; any other key matches only by identity with the
 * Interceptor companion.
 */
package app.vpn

interface Interceptor : Context.Element {

    /**
     * Key for [Interceptor] instance in the context.
     */
    companion object Key : Context.Key<Interceptor>

    fun releaseContinuation(continuation: Resumable<*>)

    fun <T> interceptContinuation(continuation: Resumable<T>): Resumable<T>
}

// Key lookup and key removal for an [Interceptor] element.
object InterceptorHelper {
    fun getElement(
        interceptor: Interceptor,
        key: Context.Key<*>
    ): Context.Element? {
        if (key is ContextKey<*>) {
            return if (key.isSubKey(interceptor.key))
                key.tryCast(interceptor)
            else
                null
        }
        return if (Interceptor === key)
            interceptor
        else
            null
    }

    fun minusElement(
        interceptor: Interceptor,
        key: Context.Key<*>
    ): Context {
        if (key is ContextKey<*>) {
            // Removal mirrors lookup: a failed cast leaves the interceptor in place.
            return if (key.isSubKey(interceptor.key) && key.tryCast(interceptor) != null)
                EmptyContext
            else
                interceptor
        }
        return if (Interceptor === key) EmptyContext else interceptor
    }
}
