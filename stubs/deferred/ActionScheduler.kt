// Stand-in for a library's action queue (library code not in this project): the actions waiting
// for the current request to end.
package deferred

class ActionScheduler {
    val pendingActions = ArrayList<Any>()
    var currentRequest: Any? = null
}
