package streams

import jd.Initializer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * False until runInitialization() runs; a subscriber that comes later still sees true.
 */
class InitializationStream : Initializer {
    private val state = MutableStateFlow(false)

    override val flow: Flow<Boolean>
        get() = state

    suspend fun runInitialization() {
        state.emit(true)
    }
}
