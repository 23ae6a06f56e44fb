package com.pgyersdk.feedback

/**
 * Stand-in for Pgyer's feedback SDK (shake-to-report to Pgyer's service): the builder chain the
 * app calls, with nothing registered.
 */
class PgyerFeedbackManager private constructor() {

    fun register() {}

    class PgyerFeedbackBuilder {
        fun builder(): PgyerFeedbackManager = PgyerFeedbackManager()
    }
}
