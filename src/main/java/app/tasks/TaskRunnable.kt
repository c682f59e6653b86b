/*
 * Packs many unrelated Runnable bodies into one class, selected by kind, and each branch casts
 * target to the type it expects. The branches cover back-press handling, thread priority, a Glide
 * reference-cleanup loop, the OkHttp task runner worker loop, list auto-scroll and fast-scroll
 * fade steps, a home-screen hero carousel and a guide reload check. Several branches post this
 * same instance again, to the task backend, the next animation frame or a handler, so one object
 * carries a recurring loop. The file-level suppression lets the code reach library members that
 * are not normally visible.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.tasks

import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.load.engine.ActiveResources.ResourceWeakReference as TrackedReference
import okhttp3.internal.concurrent.TaskRunner as TaskScheduler
import it.sylavan.app.HomeActivity
import it.sylavan.app.OraInTvActivity
import androidx.core.view.ViewCompat as ViewAnimations
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import androidx.appcompat.widget.DropDownListView as DropDownList
import com.bumptech.glide.load.engine.ActiveResources as ReferenceTracker
import androidx.core.widget.ListViewAutoScrollHelper as ListAutoScroller
import androidx.core.widget.ListViewCompat as ListViewScroller
import okhttp3.internal.concurrent.formatDuration
import okhttp3.internal.concurrent.log
import androidx.recyclerview.widget.FastScroller as FastScrollbar
import androidx.fragment.app.FragmentManager as StateUpdater

class TaskRunnable(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Back presses that arrive after the state is saved, or while the fragment host is
                // gone, are dropped. They are recognised only by these exact messages, and every
                // other exception is rethrown.
                try {
                    (target as androidx.activity.ComponentActivity).onBackPressed()
                } catch (e: IllegalStateException) {
                    if (!TextUtils.equals(e.message, "Can not perform this action after onSaveInstanceState")) {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    if (!TextUtils.equals(e.message, "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e
                    }
                }
            }
            1 -> {
                // Nothing here restores the priority, so it stays lowered on this thread after the
                // wrapped task returns.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                (target as Runnable).run()
            }
            2 -> {
                val tracker = target as ReferenceTracker
                // Blocks on Glide's reference queue and hands each dequeued weak reference to
                // cleanupActiveReference, both reached by reflection. The loop has no exit of its
                // own, and an interrupt only sets the thread's interrupt flag again.
                while (true) {
                    try {
                        ReferenceTracker::class.java.getDeclaredMethod("cleanupActiveReference", TrackedReference::class.java).apply { isAccessible = true }.invoke(tracker, (ReferenceTracker::class.java.getDeclaredField("resourceReferenceQueue").apply { isAccessible = true }.get(tracker) as java.lang.ref.ReferenceQueue<*>).remove() as TrackedReference)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            3 -> {
                val manager = target as com.bumptech.glide.RequestManager
                manager.lifecycle.addListener(manager)
            }
            4 -> {
                val scheduler = target as TaskScheduler
                while (true) {
                    // awaitTaskToRun is called under the scheduler's lock, and a null result ends
                    // this worker.
                    val task = synchronized(scheduler) { scheduler.awaitTaskToRun() } ?: break
                    val taskQueue = task.queue!!
                    // FINE logging is checked once per task, so the start, failure and finish
                    // messages share one start time.
                    val logTasks = TaskScheduler.logger.isLoggable(Level.FINE)
                    var startNs = -1L
                    if (logTasks) {
                        startNs = System.nanoTime()
                        log(task, taskQueue, "starting")
                    }
                    try {
                        scheduler.runTask(task)
                    } catch (e: Throwable) {
                        // Hand the loop to another thread before propagating the failure
                        try {
                            // Posting this runnable to the backend first keeps the queue served by
                            // another worker while this thread ends with the rethrown error. The
                            // finally block still logs the failure time.
                            scheduler.backend.execute(this)
                            throw e
                        } finally {
                            if (logTasks) {
                                log(task, taskQueue, "failed a run in " + formatDuration(System.nanoTime() - startNs))
                            }
                        }
                    }
                    if (logTasks) {
                        log(task, taskQueue, "finished run in " + formatDuration(System.nanoTime() - startNs))
                    }
                }
            }
            5 -> {
                val list = target as DropDownList
                list.mResolveHoverRunnable = null
                list.drawableStateChanged()
            }
            6 -> {
                // Nothing happens if the toolbar has no menu view or its menu view has no
                // presenter.
                val presenter = (target as Toolbar).mMenuView?.mPresenter
                if (presenter != null) {
                    presenter.showOverflowMenu()
                }
            }
            7 -> {
                val autoScroller = target as ListAutoScroller
                val view = autoScroller.mTarget
                val scroller = autoScroller.mScroller
                if (autoScroller.mAnimating) {
                    // A reset restarts the ramp from now. A stop time of -1 skips the ramp-down
                    // check below, and mDeltaTime starts at the start time, so the first delta is
                    // measured from it.
                    if (autoScroller.mNeedsReset) {
                        autoScroller.mNeedsReset = false
                        scroller.mStartTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.mStopTime = -1L
                        scroller.mDeltaTime = scroller.mStartTime
                        scroller.mStopValue = 0.5f
                    }
                    // The animation ends once a requested stop plus the ramp-down time has passed,
                    // or when shouldAnimate() returns false; in that case the runnable stops
                    // reposting itself.
                    if (scroller.mStopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.mStopTime + scroller.mEffectiveRampDown || !autoScroller.shouldAnimate()) {
                        autoScroller.mAnimating = false
                    } else {
                        // The list gets one synthetic ACTION_CANCEL, and only while mNeedsCancel
                        // is set.
                        if (autoScroller.mNeedsCancel) {
                            autoScroller.mNeedsCancel = false
                            val uptime = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            view.onTouchEvent(event)
                            event.recycle()
                        }
                        if (scroller.mDeltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val nowMs = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.getValueAt(nowMs)
                        val elapsedMs = nowMs - scroller.mDeltaTime
                        scroller.mDeltaTime = nowMs
                        // The factor is 4v - 4v², which is 0 at v = 0 and at v = 1, and 1 at v =
                        // 0.5. For example, 16 ms elapsed, v = 0.5 and a target velocity of 0.5
                        // scroll the list by 16 × 1 × 0.5 = 8 pixels.
                        val epsilon = value * 4 + -4 * value * value
                        ListViewScroller.scrollListBy(autoScroller.mTarget, (elapsedMs * epsilon * scroller.mTargetVelocityY).toInt())
                        // Reposting on the next animation frame repeats this step until the check
                        // above ends the animation.
                        ViewAnimations.postOnAnimation(view, this)
                    }
                }
            }
            8 -> {
                val scrollbar = target as FastScrollbar
                val animator = scrollbar.mShowHideAnimator
                // A fade-in still running is cancelled, then fades out like a shown bar
                when (scrollbar.mAnimationState) {
                    1 -> animator.cancel()
                    2 -> {}
                    else -> return
                }
                // The fade runs from the animator's current value to 0 over 500 ms, so a bar that
                // was only partly faded in fades out from where it stopped.
                scrollbar.mAnimationState = 3
                animator.setFloatValues(animator.animatedValue as Float, 0f)
                animator.setDuration(500)
                animator.start()
            }
            9 -> (target as StaggeredGridLayoutManager).checkForGaps()
            10 -> {
                val home = target as HomeActivity
                // With one or no featured items there is nothing to rotate.
                if (home.featured.size > 1) {
                    if (!home.heroWatch.hasFocus() && !home.heroFavorite.hasFocus()
                        && !home.heroDetailsButton.hasFocus() && !home.heroPrevious.hasFocus()
                        && !home.heroNext.hasFocus()) {
                        // The carousel advances only while none of the five hero controls has
                        // focus, so the shown item does not change under a focused control. The
                        // index wraps: with 3 items, index 2 becomes 0.
                        home.heroIndex = (home.heroIndex + 1) % home.featured.size
                        home.showHero(home.featured[home.heroIndex], true)
                    }
                }
                // This is reposted every 8 seconds whether or not it advanced, so rotation resumes
                // once focus leaves the hero controls.
                home.handler.postDelayed(this, 8_000L)
            }
            11 -> {
                val now = System.currentTimeMillis()
                val guide = target as OraInTvActivity
                // Loads only if nothing was requested, at least 30 seconds have passed since
                // inizioCaricamento, and idCanale is 0. Rechecked every minute.
                if (!guide.sessioneCaricata && now - guide.inizioCaricamento >= 30_000L && guide.idCanale == 0) {
                    guide.caricaElenco()
                }
                guide.handler.postDelayed(this, 60_000L)
            }
            12 -> {
                val updater = target as StateUpdater
                updater.execPendingActions(true)
            }
            else -> (target as Runnable).run()
        }
    }
}
