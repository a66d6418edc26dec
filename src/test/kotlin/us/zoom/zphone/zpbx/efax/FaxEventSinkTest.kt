/*
 * Tests the IPBXFaxEventSinkUI singleton: its init/release handle and how engine-style callbacks
 * fan out to registered listeners. listener() builds a dynamic proxy of FaxEventListener that
 * appends "tag.method(args)" to calls. fire() invokes the sink's own declared entry point, chosen
 * by name and argument count. The sink is shared across tests, so tearDown removes every listener
 * kept in added and restores the uncaught-exception handler that setUp swapped for one that
 * collects into uncaught.
 */
package us.zoom.zphone.zpbx.efax

import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.core.interfaces.IListener
import us.zoom.zphone.zpbx.efax.IPBXFaxEventSinkUI.FaxEventListener

@RunWith(RobolectricTestRunner::class)
class FaxEventSinkTest {
    private val sink = IPBXFaxEventSinkUI.getInstance()
    private val calls = mutableListOf<String>()
    private val uncaught = mutableListOf<Pair<Thread, Throwable>>()
    private val added = mutableListOf<IListener>()
    /**
     * This is read when the test instance is built, before setUp swaps the handler, so tearDown
     * restores the handler that was really installed.
     */
    private val savedHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before fun setUp() {
        System.loadLibrary("faxsink")
        Thread.setDefaultUncaughtExceptionHandler { t, e -> uncaught += t to e }
    }

    @After fun tearDown() {
        added.forEach(sink::removeListener)
        Thread.setDefaultUncaughtExceptionHandler(savedHandler)
    }

    /** A FaxEventListener that records each call as "tag.method(args)", or throws [failure]. */
    private fun listener(tag: String, failure: Throwable? = null): FaxEventListener {
        // equals, hashCode and toString are answered by identity so that removeListener can find
        // the proxy; in the recording branch, hashCode would return null for an int and throw.
        val l = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FaxEventListener::class.java)) { proxy, m, args ->
            when (m.name) {
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> tag
                else -> {
                    // A failing listener throws before it records, so it leaves nothing in calls.
                    failure?.let { throw it }
                    // Proxy passes a null array to no-argument methods, hence the empty fallback.
                    // Byte arrays print by content, so byteArrayOf(1) becomes [1], and a null
                    // argument prints as null.
                    calls += "$tag.${m.name}(" + (args ?: emptyArray()).joinToString {
                        if (it is ByteArray) it.contentToString() else "$it"
                    } + ")"
                    null
                }
            }
        } as FaxEventListener
        return l.also { add(it) }
    }

    private fun add(l: IListener) {
        sink.addListener(l)
        added += l
    }

    /** Fires an event through the protected entry point, as the engine does. */
    private fun fire(name: String, vararg args: Any?) {
        // The name alone is ambiguous for overloads such as OnFaxHistoryAdded(byte[]) and
        // OnFaxHistoryAdded(byte[], boolean), and single() throws if no method or several methods
        // match.
        val m = sink.javaClass.declaredMethods.single { it.name == name && it.parameterCount == args.size }
        // The entry points are not public, so reflection must be let past the access check.
        m.isAccessible = true
        m.invoke(sink, *args)
    }

    @Test fun initHandsOutHandleAndReleaseClearsItOnce() {
        assertFalse(sink.initialized())
        sink.init()
        assertTrue(sink.initialized())
        sink.release()
        assertFalse(sink.initialized())
        // The stand-in refuses a handle that is not live: a repeated or zero release would throw.
        sink.release()
        sink.init()
        assertTrue(sink.initialized())
        sink.release()
    }

    @Test fun eachEventShapeReachesEveryFaxListenerOnly() {
        listener("a")
        // A plain IListener placed between the two fax listeners must get nothing and must not
        // stop b from being called. The empty uncaught list checked below confirms that nothing
        // failed.
        add(object : IListener {})
        listener("b")
        fire("OnUnreadCountUpdated")
        fire("OnBlockFaxNumber", true, "r1")
        fire("OnFaxHistoryAdded", byteArrayOf(1))
        fire("OnFaxHistoryAdded", byteArrayOf(2), true)
        fire("OnDeleteFaxDone", false, null, "r2")
        fire("OnDownloadItemPreview", byteArrayOf(3), true, "/tmp/p")
        fire("OnFaxHistoryDeleted", listOf("f1", "f2"))
        fire("OnFileTransferUploadTimeout", "f3")
        fire("OnFileTransferDownloaded", "f4", false)
        fire("OnFileTransferProgress", "f5", 50, 1024, 8000)
        fire("OnSettingsUpdated", 7L)
        // Each event should reach a and then b, in the order they were added, so the expected list
        // pairs them per event: a.onUnreadCountUpdated(), b.onUnreadCountUpdated(),
        // a.onBlockFaxNumber(true, r1), and so on.
        val expected = listOf(
            "onUnreadCountUpdated()", "onBlockFaxNumber(true, r1)", "onFaxHistoryAdded([1])",
            "onFaxHistoryAdded([2], true)", "onDeleteFaxDone(false, null, r2)",
            "onDownloadItemPreview([3], true, /tmp/p)", "onFaxHistoryDeleted([f1, f2])",
            "onFileTransferUploadTimeout(f3)", "onFileTransferDownloaded(f4, false)",
            "onFileTransferProgress(f5, 50, 1024, 8000)", "onSettingsUpdated(7)"
        ).flatMap { listOf("a.$it", "b.$it") }
        assertEquals(expected, calls)
        assertEquals(emptyList<Any>(), uncaught)
    }

    @Test fun throwingListenerGoesToDefaultHandlerAndEntryPointReturns() {
        val failure = Error("listener failed")
        listener("bad", failure)
        fire("OnSendFaxDone", byteArrayOf(9))
        assertEquals(1, uncaught.size)
        // The same thread means the throwable reached the handler during fire itself, not later on
        // another thread.
        assertSame(Thread.currentThread(), uncaught[0].first)
        assertSame(failure, uncaught[0].second)
        // Without a default handler the throwable is dropped and the entry point still returns.
        Thread.setDefaultUncaughtExceptionHandler(null)
        fire("OnClearAllLocalHistory")
    }
}
