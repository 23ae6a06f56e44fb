/*
 * Returns the lower target position: current Y minus the scroll-up distance, or current Y minus
 * half of scroll-up plus half of total move. For example, Y 100, scroll 40 and total 60 give
 * min(60, 50) = 50.
 */
package app.pick.callback

import cn.brilelix.lsrefresh.LSPullRefreshLayout
import kotlin.math.min

class RefreshOffsetCalculator : LSPullRefreshLayout.OffsetCalculator {
    override fun calculateOffset(
        refreshViewH: Int,
        disPlayH: Int,
        scrollUpDistance: Int,
        currentTargetY: Int,
        offset: Int,
        targetTotalMoveY: Int
    ): Int =
                min(currentTargetY - scrollUpDistance, currentTargetY - (targetTotalMoveY / 2 + scrollUpDistance / 2))

}
