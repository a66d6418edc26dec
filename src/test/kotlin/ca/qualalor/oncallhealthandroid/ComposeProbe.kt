/*
 * Holds the Compose roots seen while installed and reads them through semantics; install must come
 * before the activity is built and uninstall after the test, or roots go uncaptured or the patched
 * hooks reach later tests. Every query reads only roots still attached.
 */
package ca.qualalor.oncallhealthandroid

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.cancellation.CancellationException

/**
 * Stand-in for ui-test-junit4 (not served here). Install before the activity is built:
 *  - ViewRootForTest.onViewCreatedCallback hands over every Compose root (activity content,
 *    dialogs, bottom sheets, popups);
 *  - a window Recomposer whose context carries an InfiniteAnimationPolicy that cancels infinite
 *    animations, as ui-test does (a tooltip Popup polls its position forever: idling never ends);
 *  - texts and clicks go through each root's unmerged semantics tree.
 */
class ComposeProbe {
    /**
     * Filled only by the install callback and emptied only by uninstall; liveRoots skips roots
     * already detached.
     */
    private val roots = mutableListOf<ViewRootForTest>()

    private object NoInfiniteAnimations : InfiniteAnimationPolicy {
        // CancellationException ends just the infinite animation's coroutine, so idling can
        // finish.
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R =
            throw CancellationException("infinite animations are disabled in tests")
    }

    @OptIn(InternalComposeUiApi::class)
    fun install() = apply {
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        WindowRecomposerPolicy.setFactory { root -> root.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations) }
    }

    @OptIn(InternalComposeUiApi::class)
    fun uninstall() {
        ViewRootForTest.onViewCreatedCallback = null
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
        roots.clear()
    }

    private fun liveRoots() = roots.filter { it.view.isAttachedToWindow }

    /** Runs recomposition, effects, animation frames (paused main looper) and layout for [millis]. */
    fun idle(millis: Long = 1000) {
        // idle(1000) runs 63 frames, since 1000 - 62 × 16 leaves 8 and one more round goes below
        // zero; idle(0) still runs one frame.
        var left = millis
        do {
            // Pushes snapshot writes made outside composition to the recomposer before each frame.
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // position-only changes (offset lambdas, sheet animations) are laid out while drawing,
            // and Robolectric does not draw: lay out every root as ui-test does
            liveRoots().forEach { it.measureAndLayoutForTest() }
            left -= 16
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pre-order, a node before its children, so among nested nodes showing the same text click
     * takes the outer one.
     */
    private fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }

    /**
     * Unmerged, so a child's text is its own node and click climbs to the clickable parent itself.
     */
    fun nodes(): List<SemanticsNode> = liveRoots().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * Text and content description together, so an icon found by description can be clicked like a
     * label.
     */
    fun textsOf(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /** Every text in the composition, also of parts composed but placed off screen. */
    fun texts(): List<String> = nodes().flatMap { textsOf(it) }

    /** Texts of nodes lying at least partly inside their window (a hidden sheet is composed below it). */
    fun visibleTexts(): List<String> = liveRoots().flatMap { root ->
        walk(root.semanticsOwner.unmergedRootSemanticsNode).filter { n ->
            val b = n.boundsInWindow
            // Skips zero-size nodes and those wholly above or below the window; e.g. a sheet at
            // top 2000 in a 1920-tall root is hidden.
            b.width > 0 && b.height > 0 && b.bottom > 0 && b.top < root.view.height
        }.flatMap { textsOf(it) }
    }

    /** Clicks the nearest node carrying an OnClick action at or above the node showing [text]. */
    fun click(text: String) {
        val target = nodes().firstOrNull { text in textsOf(it) } ?: error("no node '$text' in ${texts()}")
        var n: SemanticsNode? = target
        // A Text inside a clickable Row clicks the Row.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        val action = n?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("'$text' is not clickable")
        action.invoke()
        // Idles the default second so the click's effects settle before the next check.
        idle()
    }
}
