/*
 * Base for named tasks that a TaskQueue runs. A task may belong to only one queue, and subclasses
 * report their next delay in nanoseconds.
 */
package app.vpn

abstract class ScheduledTask(
    val name: String,
    val daemon: Boolean = true
) {
    internal var queue: TaskQueue? = null

    internal var nextRunNanos = -1L

    fun addToQueue(queue: TaskQueue) {
        if (this.queue === queue) return
        check(this.queue == null) { "task is in multiple queues" }
        this.queue = queue
    }

    abstract fun computeDelayNanos(): Long

    override fun toString(): String = name
}
