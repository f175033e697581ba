/*
 * Spaces out work so that each unit takes at least a given interval, one minute by default, either
 * for a single suspending call or for each item of a Flow. Both measure the work's wall time with
 * the system clock and then suspend for whatever part of the interval is left.
 */
package org.dralavio.datetime

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Clock

suspend fun <T> rateLimit(
    timeBetweenEvents: Duration = 1.toDuration(DurationUnit.MINUTES),
    function: suspend () -> T
): T {
    val startTime = Clock.System.now()
    val t = function()
    val elapsedTime = Clock.System.now().minus(startTime)
    // For example, a 60000 ms interval with 12500 ms of work leaves a 47500 ms delay, while work
    // that runs past the interval leaves a negative value and no delay.
    val remainingDelayMillis = timeBetweenEvents.inWholeMilliseconds - elapsedTime.inWholeMilliseconds
    if (remainingDelayMillis > 0) {
        delay(remainingDelayMillis)
    }
    return t
}

fun <T> Flow<T>.rateLimit(
    timeBetweenEvents: Duration = 1.toDuration(DurationUnit.MINUTES),
): Flow<T> {
    return flow {
        collect {
            val startTime = Clock.System.now()
            // emit suspends while downstream handles the item, so that time counts toward the
            // interval, and the pause comes after each item rather than before the first.
            emit(it)
            val elapsedTime = Clock.System.now().minus(startTime)
            val remainingDelayMillis = timeBetweenEvents.inWholeMilliseconds - elapsedTime.inWholeMilliseconds

            if (remainingDelayMillis > 0) {
                delay(remainingDelayMillis)
            }
        }
    }
}
