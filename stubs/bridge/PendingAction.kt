// Stand-in for a library's queued action (library code not in this project).
package bridge

class PendingAction(val runnable: Runnable)
