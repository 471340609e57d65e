package jd

import kotlinx.coroutines.flow.Flow

/**
 * Emits true once the clients may start publishing.
 */
interface Initializer {
    val flow: Flow<Boolean>
}
