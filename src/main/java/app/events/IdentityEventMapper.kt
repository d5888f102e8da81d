/*
 * Returns each event unchanged; all instances compare equal and share one hash code.
 */
package app.events

import mapping.EventMapper

class IdentityEventMapper<T : Any> : EventMapper<T> {
    override fun map(event: T): T = event

    override fun equals(other: Any?): Boolean = other is IdentityEventMapper<*>

    override fun hashCode(): Int = 0
}
