/*
 * Tests small app parts one by one against the Robolectric application: codec setup, id
 * generation, preference editing and saving, flow collectors, a suspend mutex, an array-map
 * iterator, retries and simple wrappers. Several parts are indexed lambdas or adapters whose
 * integer argument picks the behaviour, and the tests check each index separately. All tests share
 * one "test" preferences file.
 */
package unnamed

import android.content.Context
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import androidx.collection.ArraySet
import androidx.collection.SimpleArrayMap
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import java.time.Duration
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    val context: Context = RuntimeEnvironment.getApplication()
    val preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE)
    /**
     * A continuation that ignores its result, so suspend lambdas can be invoked directly from
     * plain code.
     */
    val done = Continuation<Any?>(EmptyCoroutineContext) {}
    val a = Key("a")

    @Test
    fun aacCodecDescribesFormatsAndPicksDecoders() {
        val codec = AacCodec()
        val profiles = listOf(AacProfile.AacLc, AacProfile.AacEld, AacProfile.AacHe, null).map {
            val format = codec.createMediaFormat(EncoderConfig(48000, 1, 64000, it))
            if (format.containsKey("aac-profile")) format.getInteger("aac-profile") else null
        }
        // The profiles set aac-profile to 2, 39 and 5 in turn. With no profile the key is absent.
        assertEquals(listOf(2, 39, 5, null), profiles)
        val lc = codec.createMediaFormat(EncoderConfig(48000, 2, 64000, AacProfile.AacLc))
        // An LC stereo format with no codec name yields the app's AacAudioDecoder, which carries
        // the sample rate, channel count and profile 2.
        assertEquals(listOf(48000, 2, 2), (codec.createDecoder(lc, null) as AacAudioDecoder).let { listOf(it.sampleRate, it.channelCount, it.profile) })
        // HE, or no profile at all, gives no decoder without a codec name.
        assertNull(codec.createDecoder(codec.createMediaFormat(EncoderConfig(48000, 2, 64000, AacProfile.AacHe)), null))
        assertNull(codec.createDecoder(codec.createMediaFormat(EncoderConfig(48000, 2, 64000, null)), null))
        // A codec name wins over the format: even an empty format yields a CodecDecoder by that
        // name.
        assertEquals("c2.aac", (codec.createDecoder(MediaFormat(), "c2.aac") as CodecDecoder).name)
    }

    @Test
    fun randomIdsAreShortUrlSafeAndNew() {
        val ids = List(50) { RandomIdGenerator.nextId() }
        // Each id is 22 URL-safe characters, and the first is limited to c through f.
        assertTrue(ids.all { it.matches(Regex("[c-f][A-Za-z0-9_-]{21}")) })
        assertEquals(50, ids.toSet().size)
    }

    @Test
    fun booleansAreSavedIntoPreferencesAndEditors() = runBlocking {
        val registrar = SharedPreferencesAsyncApiRegistrar(PrefsRepository(preferences))
        // setBool is a suspend function, called here with the coroutine's own continuation. It
        // answers true and writes the value to the preferences file.
        val saved = suspendCoroutineUninterceptedOrReturn<Any?> { registrar.setBool("dark", true, null, it) }
        assertEquals(listOf(true, true), listOf(saved, preferences.getBoolean("dark", false)))

        val editor = PrefsEditor(mutableMapOf(), false)
        SaveBooleanAction(a, true, null).invoke(editor, done)
        // SaveBooleanAction writes its value under its key into the editor's map.
        assertEquals(mapOf(a to true), editor.map())
    }

    @Test
    fun editorsFreezeAndCopies() = runBlocking {
        val input = RequestParams(mapOf(a to 1))
        // Block index 0 copies the input into an editor built with false, and that editor then
        // refuses put with IllegalStateException.
        val frozen = SuspendBlockLambda({ PrefsEditor(it.map().toMutableMap(), false) }, 0).invoke(input) as PrefsEditor
        assertThrows(IllegalStateException::class.java) { frozen.put(a, 2) }
        // Block index 1 treats the input as an editor and puts into a copy, so the input's map
        // keeps 1.
        val copy = SuspendBlockLambda({ (it as PrefsEditor).put(a, 2) }, 1).invoke(input)
        assertEquals(listOf(mapOf(a to 2), mapOf(a to 1)), listOf(copy.map(), input.map()))
    }

    @Test
    fun collectorsHandOnPersistAndStop() = runBlocking {
        val seen = ArrayList<Any?>()
        // Adapter index 0 hands each emitted value to the Consumer.
        CollectorAdapter(Consumer<Any?> { seen.add(it) }, 0).emit("x")
        // Each params becomes its value for key a, or null where the key is absent.
        assertEquals(listOf(1, null), IndexedFlowCollector(flowOf(RequestParams(mapOf(a to 1)), RequestParams(emptyMap())), a, 0).toList())

        val persister = Persister(preferences, RequestParams(mapOf(Key("volume") to 3)))
        // Adapter index 1 writes the persister's current values to preferences. After close, a
        // later emit writes nothing, so volume stays 3.
        CollectorAdapter(persister, 1).emit(Unit)
        persister.values = RequestParams(mapOf(Key("volume") to 4))
        persister.close()
        CollectorAdapter(persister, 1).emit(Unit)
        assertEquals(3, preferences.getInt("volume", 0))

        val first = Ref.ObjectRef<Any?>()
        val adapter = CollectorAdapter(first, 2)
        // Adapter index 2 stores the first value in the ref, then aborts the flow, so "y" is never
        // seen.
        val stop = assertThrows(AbortException::class.java) { runBlocking { flow { emit("x"); emit("y") }.collect(adapter) } }
        assertEquals(listOf("x", "x"), listOf(first.element, seen.single()))
        assertSame(adapter, stop.owner)
    }

    @Test
    fun mutexSlotIsTakenOnceAndWaitersPark() = runBlocking {
        val mutex = SuspendMutex()
        mutex.acquire()
        val owner = object : SlotOwner {}
        // With the mutex held, the slot goes to an owner once and a second try fails.
        assertEquals(listOf(true, false), listOf(mutex.tryAcquire(owner), mutex.tryAcquire(owner)))
        var resumed = false
        // UNDISPATCHED runs the waiter to its suspension at once, so the mutex state already holds
        // a CancellableWaiter on the next line.
        val waiter = launch(start = CoroutineStart.UNDISPATCHED) { mutex.acquire(); resumed = true }
        assertTrue(mutex.state.get() is CancellableWaiter<*>)
        // Cancelling the parked waiter ends it without it ever getting the lock.
        waiter.cancel()
        waiter.join()
        assertFalse(resumed)
    }

    @Test
    fun elementIteratorWalksAndRemoves() {
        val map = SimpleArrayMap<String, String>().apply { put("k1", "v1"); put("k2", "v2") }
        // Index 1 walks the map's values, and index 0 walks its keys.
        val values = ElementIterator(map, 1)
        assertEquals("v1", values.next())
        values.remove()
        // A second remove with no next in between throws.
        assertThrows(IllegalStateException::class.java) { values.remove() }
        assertEquals(listOf("v2"), values.asSequence().toList())
        assertThrows(NoSuchElementException::class.java) { values.next() }
        // The removal reached the map itself, so only k2 is left.
        assertEquals(listOf("k2"), ElementIterator(map, 0).asSequence().toList())

        val set = ArraySet(listOf("a", "b", "c"))
        val all = ElementIterator(set)
        // Removing during the walk over an ArraySet keeps only "b".
        while (all.hasNext()) if (all.next() != "b") all.remove()
        assertEquals(listOf(1, "b"), listOf(set.size, set.valueAt(0)))
    }

    @Test
    fun retriesDispatchOnlineAndScheduleTheNextAttempt() {
        var runs = 0
        var callbacks = 0
        val dispatcher = RetryDispatcher(context, RetryPolicy(3, 1000))
        // Each attempt wraps the work in a RetryRequest inside a PdfPreviewTask and counts
        // completion callbacks.
        fun attempt(work: () -> Unit) = PdfPreviewTask(dispatcher, RetryRequest { runs++; work() }, 0, Runnable { callbacks++ }, 1).run()
        attempt {}
        // Online, the work runs once, the callback fires and the policy records one attempt.
        assertEquals(listOf(1, 1, 1), listOf(runs, callbacks, dispatcher.policy.attempts))

        // Offline, the attempt waits; back online, the scheduled one runs.
        val network = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val online = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the attempt is not run but scheduled.
        network.setActiveNetworkInfo(null)
        attempt {}
        assertEquals(1, runs)
        network.setActiveNetworkInfo(online)
        // The scheduled attempt runs within 1000 ms of the network coming back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(2, runs)

        // A RetryException is tried again until the policy's attempts are used up.
        attempt { throw RetryException("busy") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000))
        // Runs rise from 2 to 5, which is three tries of the throwing work, one for each attempt
        // the policy allows.
        assertEquals(5, runs)
        // Any other exception propagates to the caller instead of being retried.
        assertThrows(IllegalStateException::class.java) { attempt { throw IllegalStateException() } }
        assertEquals(4, callbacks)
    }

    @Test
    fun plainPartsRunAsWritten() = runBlocking {
        // These calls only show that each wrapper passes through: the package name, a zero flag,
        // null node info and a suspend lambda that returns.
        assertEquals(context.packageName, ContextHolder(ContextSource(context)).packageName)
        assertEquals(0, CoroutineStackTraceSupport.DEBUG_FLAG)
        assertNull(NodeInfoProviderWrapper(object : NodeInfoDelegate {}).createAccessibilityNodeInfo(0))
        noopSuspendLambda(object : j00 {})
    }
}
