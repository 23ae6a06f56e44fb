/*
 * A refresh callback whose two move-offset hooks default to doing nothing.
 */
package app.pick.callback

interface RefreshListener {
    fun onRefresh()

    fun onMoveTarget(offset: Int) {}

    fun onMoveRefreshView(offset: Int) {}
}
