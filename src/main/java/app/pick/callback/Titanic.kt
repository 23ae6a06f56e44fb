package app.pick.callback

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import cn.brilelix.lsrefresh.TitanicTextView

/**
 * Runs the wave of a TitanicTextView: the wave moves sideways while the water rises and falls,
 * until cancel.
 */
class Titanic {

    private var animator: Animator? = null

    /** Starts the wave on the view; a wave already running goes on. */
    fun animate(textView: TitanicTextView) {
        if (animator?.isRunning == true) return
        val waveX = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { textView.maskX = it.animatedValue as Float }
        }
        val waveY = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 4000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { textView.maskY = it.animatedValue as Float }
        }
        animator = AnimatorSet().apply {
            playTogether(waveX, waveY)
            start()
        }
    }

    fun cancel() {
        animator?.cancel()
        animator = null
    }
}
