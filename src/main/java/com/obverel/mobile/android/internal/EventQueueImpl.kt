/*
 * Holds tracker events in an in-memory map keyed by random UUID, mirrors that map as JSON to a
 * file under the app's files directory, and sends entries through EventSender. Each queue change,
 * send and save is handed to asyncManager.runAsync, so these steps are scheduled tasks, and their
 * order depends on that executor. Construction creates the cache directory, schedules loading of
 * saved events, and registers a remote-config listener. That listener either installs a process
 * lifecycle observer or stops the timer. On foreground start, expired events are sent and periodic
 * dispatch begins; on stop the timer halts.
 */
package com.obverel.mobile.android.internal

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.reflect.TypeToken
import com.obverel.mobile.android.Ope
import com.obverel.mobile.android.internal.misc.exceptions.OnePlusXException
import com.obverel.mobile.android.internal.tracker.Event
import com.obverel.mobile.android.internal.tracker.EventSender
import com.obverel.mobile.android.internal.utils.Logger
import com.obverel.mobile.android.internal.utils.ObjectToStringConverter
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.util.UUID

internal class EventQueueImpl(
    private val context: Context,
    private val eventSender: EventSender,
    private val asyncManager: AsyncManager,
    private val remoteConfigProvider: RemoteConfigProvider
) : EventQueue {

    companion object {
        private const val EVENT_CACHE_DIR = "OnePlusX_event_cache"

        private const val FILE_NAME = "event_queue"
    }

    /**
     * Shared by every scheduled task; each value carries a PENDING, IN_PROGRESS or FAILED state.
     * The queue property hands out this same map instance, not a copy.
     */
    private var queuedEvents: MutableMap<String, EventQueue.EventWrapper> = mutableMapOf()
    private val converter: ObjectToStringConverter = ObjectToStringConverter()

    private var cacheDir: File? = null

    /**
     * Loading is only scheduled here, so the map can still be empty right after construction.
     */
    init {
        runCatching {
            cacheDir = File(context.filesDir, EVENT_CACHE_DIR)
            if (cacheDir?.exists() == false) {
                cacheDir?.mkdirs()
            }
        }.onFailure {
            Logger.e(it)
        }
        loadPendingRequests()

        // When the config is ready, a trackable SDK gets lifecycle-driven dispatch; otherwise any
        // running timer is stopped.
        remoteConfigProvider.listeners.add(object : RemoteConfigProvider.ReadyListener {
            override fun onReady() {
                if (isSdkEnabled()) {
                    setupLifecycleListener()
                } else {
                    asyncManager.stopTimer()
                }
            }
        })
    }

    override val queue: Map<String, EventQueue.EventWrapper>
        get() = queuedEvents

    /**
     * A new event marked to send immediately is stored as IN_PROGRESS so sendPendingEvents skips
     * it. After it is sent, every FAILED entry is retried too.
     */
    override fun add(event: Event, sendImmediately: Boolean) {
        asyncManager.runAsync {
            val uuid = UUID.randomUUID().toString()
            Logger.d("EventQueue add event $uuid")
            val eventWrapper = EventQueue.EventWrapper(
                event,
                if (sendImmediately) EventQueue.State.IN_PROGRESS else EventQueue.State.PENDING
            )
            enqueue(uuid, eventWrapper)
            saveToDisk()
            if (sendImmediately) {
                send(uuid, eventWrapper)
                // filter returns a new map, so the send tasks below can change queuedEvents
                // without disturbing this iteration.
                val failedEvents = queuedEvents.filter { it.value.state == EventQueue.State.FAILED }
                if (failedEvents.isNotEmpty()) {
                    Logger.d("EventQueue send failed events ${failedEvents.size}")
                    failedEvents.forEach {
                        send(it.key, it.value)
                    }
                }
            }
        }
    }

    /**
     * Checks Ope.isEnabled here, while each send also checks Ope.canTrack.
     */
    override fun sendPendingEvents(skipCacheChecks: Boolean) {
        if (!Ope.isEnabled()) {
            Logger.d("SDK disabled. Event won't send")
            return
        }
        Logger.d("EventQueue will send ${queuedEvents.size} pending events")
        // Every entry is sent except IN_PROGRESS ones, whose send is already under way.
        queuedEvents.filter { it.value.state != EventQueue.State.IN_PROGRESS }.forEach {
            send(it.key, it.value, skipCacheChecks)
        }
    }

    /**
     * Returns without action when there is no config or maxSize. For example, with maxSize 50 and
     * 51 entries, everything not IN_PROGRESS is sent with skipCacheChecks true. This keeps the
     * saves after those sends from running this check again.
     */
    private fun checkExceedCacheSize() {
        val maxSize = remoteConfigProvider.remoteConfig?.queueDispatchConfig?.maxSize ?: return
        if (queuedEvents.size > maxSize) {
            sendPendingEvents(true)
        }
    }

    /**
     * Zero, negative or missing seconds turns expiry off. With seconds 60, an event 90 000 ms old
     * gives 90 > 60 and is sent. One 60 999 ms old gives 60 through integer division and stays.
     * Unlike sendPendingEvents, IN_PROGRESS entries are not skipped.
     */
    private fun checkTimeExpire() {
        val seconds = remoteConfigProvider.remoteConfig?.queueDispatchConfig?.seconds
        if (seconds == null || seconds <= 0) return
        runCatching {
            val now = System.currentTimeMillis()
            queuedEvents.forEach { event ->
                val diff = now - event.value.event.timeStamp
                if (diff / 1000 > seconds) {
                    send(event.key, event.value, true)
                }
            }
        }.onFailure {
            Logger.e(it, "check cache expire")
        }
    }

    /**
     * Appends '\n' after every line, including the last, and decodes with the platform default
     * charset.
     */
    private fun convertStreamToString(inputStream: InputStream): String {
        return StringBuilder().apply {
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                reader.lineSequence().forEach {
                    append(it)
                    append('\n')
                }
            }
        }.toString()
    }

    /**
     * Removal is scheduled, not immediate; the callback receives the removed wrapper, or null when
     * the UUID is absent.
     */
    private fun dequeue(uuid: String, callback: ((EventQueue.EventWrapper?) -> Unit)? = null) {
        asyncManager.runAsync {
            val eventWrapper = queuedEvents.remove(uuid)
            callback?.invoke(eventWrapper)
        }
    }

    private fun enqueue(uuid: String, event: EventQueue.EventWrapper) {
        asyncManager.runAsync {
            queuedEvents[uuid] = event
        }
    }

    /**
     * Creates an empty file when none exists, so a first read parses empty text.
     */
    private fun getFile(): File {
        val file = File(cacheDir, FILE_NAME)
        if (file.exists()) {
            return file
        } else {
            file.createNewFile()
            return file
        }
    }

    /**
     * putAll overwrites in-memory entries that share a UUID with saved ones. The expiry check then
     * sends anything already too old.
     */
    private fun loadPendingRequests() {
        asyncManager.runAsync {
            runCatching {
                loadEventsFromDisk()?.let {
                    queuedEvents.putAll(it)
                    checkTimeExpire()
                }
            }.onFailure {
                Logger.e(it, "EventQueue error loading saved events")
            }
        }
    }

    @VisibleForTesting
    internal fun loadEventsFromDisk(): Map<String, EventQueue.EventWrapper>? {
        return readFromFile()
    }

    /**
     * Any read or parse failure is logged and yields null, which loadPendingRequests treats as
     * nothing to load.
     */
    private fun readFromFile(): Map<String, EventQueue.EventWrapper>? {
        var returnValue: Map<String, EventQueue.EventWrapper>? = null
        runCatching {
            FileInputStream(getFile()).use { fileInputStream ->
                val json = convertStreamToString(fileInputStream)
                // Gson's TypeToken keeps the generic Map type so values deserialize as
                // EventWrapper.
                val type = object : TypeToken<Map<String, EventQueue.EventWrapper?>>() {}.type
                returnValue = converter.formString(json, type)
            }
        }.onFailure { Logger.e(it) }
        return returnValue
    }

    private fun writeToFile(data: MutableMap<String, EventQueue.EventWrapper>) {
        runCatching {
            val file = getFile()
            val json = converter.toString(data)
            // FileOutputStream truncates the file, so each save rewrites the whole queue.
            FileOutputStream(file).use { it.write(json.toByteArray()) }
        }.onFailure { Logger.e(it) }
    }

    /**
     * The enabled check runs on the caller's thread before scheduling. The state is not set to
     * IN_PROGRESS here, so a PENDING entry can be picked up again before its send finishes.
     */
    private fun send(uuid: String, eventWrapper: EventQueue.EventWrapper, skipCacheChecks: Boolean = false) {
        if (!isSdkEnabled()) {
            Logger.d("sdk disabled. Skip sending event: $uuid")
            return
        }
        asyncManager.runAsync {
            Logger.d("EventQueue send event $uuid")
            runCatching {
                eventSender.sendEventSync(eventWrapper.event)
            }.onFailure { failed ->
                // Events rejected with an HTTP error status are dropped instead of retried
                val errorCode = (failed as? OnePlusXException)?.errorCode
                // For example, errorCode 404 drops the event. A failure that is not an
                // OnePlusXException, or has no code, is kept as FAILED under the same UUID for a
                // later retry.
                if (errorCode != null && errorCode in 400..599) {
                    dequeue(uuid)
                    saveToDisk(skipCacheChecks)
                    return@runAsync
                }
                enqueue(uuid, eventWrapper.copy(state = EventQueue.State.FAILED))
                Logger.d("EventQueue error send event $uuid")
            }.onSuccess {
                Logger.d("EventQueue success send event $uuid")
                dequeue(uuid)
            }

            // Scheduled after the enqueue or dequeue task above, so the file write follows the
            // queue change.
            saveToDisk(skipCacheChecks)
        }
    }

    /**
     * Unless skipCacheChecks is set, an oversized queue triggers a forced send before the write.
     */
    private fun saveToDisk(skipCacheChecks: Boolean = false) {
        asyncManager.runAsync {
            runCatching {
                if (!skipCacheChecks) {
                    checkExceedCacheSize()
                }
                writeToFile(queuedEvents)
            }.onFailure {
                Logger.e(it, "EventQueue save to disk error")
            }
        }
    }

    private fun setupLifecycleListener() {
        // Lifecycle observers are added on the main thread; the handling itself moves back to
        // asyncManager.
        asyncManager.runOnMainThread {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    asyncManager.runAsync {
                        if (!isSdkEnabled()) return@runAsync
                        if (event == Lifecycle.Event.ON_START) {
                            checkTimeExpire()
                            setDispatchTime()
                        } else if (event == Lifecycle.Event.ON_STOP) {
                            asyncManager.stopTimer()
                        }
                    }
                }
            })
        }
    }

    /**
     * Stops any earlier timer first, so only this periodic dispatch stays scheduled; missing or
     * non-positive seconds leaves the timer untouched.
     */
    private fun setDispatchTime() {
        val seconds = remoteConfigProvider.remoteConfig?.queueDispatchConfig?.seconds
        if (seconds == null || seconds <= 0) return
        if (!isSdkEnabled()) return
        asyncManager.stopTimer()
        asyncManager.runPeriodically({
            sendPendingEvents()
        }, seconds)
    }

    /**
     * Uses Ope.canTrack, which is a separate check from Ope.isEnabled in sendPendingEvents.
     */
    private fun isSdkEnabled(): Boolean {
        return Ope.canTrack()
    }
}
