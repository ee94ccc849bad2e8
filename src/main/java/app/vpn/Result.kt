/*
 * Holds either a plain value or a Failure wrapping a Throwable in one untyped field, and tells the
 * two apart by checking whether that field is a Failure.
 */
package app.vpn

import java.io.Serializable

inline class Result<out T> internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {
    val isFailure: Boolean get() = value is Failure
    /**
     * A null value counts as success, because only a Failure instance marks failure.
     */
    val isSuccess: Boolean get() = value !is Failure

    companion object

    internal class Failure(@JvmField val exception: Throwable) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    fun exceptionOrNull(): Throwable? = (value as? Failure)?.exception

    override fun toString(): String = if (value is Failure) value.toString() else "Success($value)"
}
