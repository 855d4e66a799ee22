package app.media.thumbnail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

suspend fun observeAndRefreshSuspend(cacheManager: w.l0_2, offset: Long, scope: bc.d_2, manager: MutableState<x.o_2?>, job: x.l_2?) {
    scope.launch { pressStartSuspend(manager, offset, job) }
    // Suspends until the press ends; true when it was released normally
    val refreshedFlow = cacheManager.b()
    // Runs only after b() returns, and that result chooses between the two pending states.
    scope.launch { pendingStateSuspend(manager, refreshedFlow, job) }
}
