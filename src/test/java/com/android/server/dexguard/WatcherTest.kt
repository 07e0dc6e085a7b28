/*
 * Checks three helpers against real files in a temporary folder and Robolectric's main looper.
 * FileWatcher reports on the looper it is given, so settle() gives the watch threads real time and
 * also moves that looper's clock. PropertyWatcher layers a file over defaults, reloads it on
 * change and tracks which keys changed; its static helpers save, fetch and parse typed values.
 * InvokerHelper reads Bundle values of mismatched types, falling back to defaults.
 */
package com.android.server.dexguard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.server.dexguard.utils.FileWatcher
import com.android.server.dexguard.utils.InvokerHelper
import com.android.server.dexguard.utils.PropertyWatcher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.Properties

/** FileWatcher, PropertyWatcher and InvokerHelper. */
@RunWith(RobolectricTestRunner::class)
class WatcherTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** Lets the watch threads report, and the main looper's clock pass the debounce. */
    private fun settle() = repeat(20) {
        // Twenty rounds of a 50 ms sleep and a 100 ms idle give about 1 s of real time and 2 s of
        // looper time. Working in steps means a report that lands late is still run.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun fileWatcherCallsBackOnceForAChange() {
        val file = File(folder.root, "watched.conf").apply { writeText("a") }
        var changes = 0
        val watcher = FileWatcher(file.path, { changes++ }, Looper.getMainLooper())
        // A second startWatching on a running watcher returns false.
        assertTrue(watcher.startWatching())
        assertFalse(watcher.startWatching())
        file.appendText("b")
        // Two appends before one settle give a single callback.
        file.appendText("c")
        settle()
        assertEquals(1, changes)
        watcher.stopWatching()
        // After stopWatching, a change gives no callback.
        file.appendText("d")
        settle()
        assertEquals(1, changes)

        // two watchers of one file both hear a change while a third starts during its dispatch
        val shared = File(folder.root, "shared.conf").apply { writeText("a") }
        val heard = IntArray(2)
        (0..1).forEach { i -> FileWatcher(shared.path, { heard[i]++ }, Looper.getMainLooper()).startWatching() }
        // The swapped stream starts a third watcher of shared.conf on the first log line naming
        // that file's event, which comes during the first two watchers' dispatch. joined limits it
        // to one start.
        val log = ShadowLog.stream
        ShadowLog.stream = object : PrintStream(OutputStream.nullOutputStream()) {
            var joined = false
            override fun println(line: String?) {
                if (!joined && line.orEmpty().contains("onEvent() event = 2, path = shared.conf")) {
                    joined = true
                    FileWatcher(shared.path, {}, Looper.getMainLooper()).startWatching()
                }
                // Each line is still passed on to the previous stream, so the log output is
                // unchanged.
                log?.println(line)
            }
        }
        try {
            shared.appendText("b")
            settle()
        } finally {
            // The previous stream is restored even if the append or settle throws, so later tests
            // log normally.
            ShadowLog.stream = log
        }
        // Starting the third watcher neither lost nor repeated the first two callbacks: each ran
        // once.
        assertArrayEquals(intArrayOf(1, 1), heard)
    }

    @Test
    fun propertyWatcherReloadsAndReads() {
        // The dg folder does not exist yet; saveProp returning true shows that it creates the
        // folder.
        val file = File(folder.root, "dg/module.prop")
        val defaults = Properties().apply { setProperty("level", "1"); setProperty("name", "default") }
        var updates = 0
        val watcher = PropertyWatcher(file.path, defaults, Handler(Looper.getMainLooper())) { updates++ }
        assertTrue(PropertyWatcher.saveProp(Properties().apply { setProperty("level", "2") }, file, "test"))
        watcher.startWatch()
        settle()
        // Keys in the file override the defaults, and keys only in the defaults remain: level
        // reads 2 and name reads "default".
        assertEquals("2", watcher.get().getProperty("level"))
        assertEquals("default", watcher.get().getProperty("name"))

        // The counter is reset after the first load, so the count below covers only the second
        // save.
        updates = 0
        assertTrue(PropertyWatcher.saveProp(Properties().apply { setProperty("level", "3"); setProperty("on", "true") }, file))
        settle()
        assertEquals(1, updates)
        assertEquals("3", watcher.get().getProperty("level"))
        // level changed from 2 to 3 and on is new. name, which only the defaults hold, is not
        // listed.
        assertEquals(setOf("level", "on"), watcher.changedPropKeys())
        watcher.stopWatch()

        // typed readers
        val props = PropertyWatcher.fetchProp(file)!!
        assertEquals(3, PropertyWatcher.getIntProp(props, "level", 0))
        assertTrue(PropertyWatcher.getBooleanProp(props, "on", false))
        assertEquals(7L, PropertyWatcher.getLongProp(props, "missing", 7L))
        props.setProperty("list", " a, ,b ")
        props.setProperty("blank", " , ")
        props.setProperty("nums", "1,x")
        // List entries are trimmed and blank ones dropped: " a, ,b " gives a and b. A value with
        // no entries left gives null.
        assertArrayEquals(arrayOf("a", "b"), PropertyWatcher.getStringArrayProp(props, "list", ","))
        assertNull(PropertyWatcher.getStringArrayProp(props, "blank", ","))
        // One entry that is not a number makes the whole long array null. getIntProp on a
        // non-number returns its default.
        assertNull(PropertyWatcher.getLongArrayProp(props, "nums", ","))
        assertEquals(0, PropertyWatcher.getIntProp(props, "list", 0))
        // A missing file fetches as null, and saving to a bare relative name with no parent folder
        // returns false.
        assertNull(PropertyWatcher.fetchProp(File(folder.root, "none.prop")))
        assertFalse(PropertyWatcher.saveProp(props, File("bare.prop")))

        // keys and values with the format's special characters read back as saved
        val special = Properties().apply { setProperty("a key=x:y", " C:\\dir\\new\nline #1") }
        assertTrue(PropertyWatcher.saveProp(special, file))
        assertEquals(special, PropertyWatcher.fetchProp(file))
    }

    @Test
    fun invokerHelperReadsLeniently() {
        val bundle = Bundle().apply {
            putString("int", "42")
            putLong("long", 5L)
            putString("bad", "1.5")
            putString("bool", "yes")
            putStringArray("array", arrayOf("a", "b"))
            putStringArrayList("list", arrayListOf("c", "d"))
            putString("joined", "e,f,")
            putInt("number", 3)
        }
        // Numbers stored as strings or as other number types convert: "42" reads as 42 and the
        // Long 5 as 5. "1.5" fails as an int and returns the default, but reads as the double 1.5.
        assertEquals(42, InvokerHelper.getInt(bundle, "int", 0))
        assertEquals(5, InvokerHelper.getInt(bundle, "long", 0))
        assertEquals(-1, InvokerHelper.getInt(bundle, "bad", -1))
        assertEquals(1.5, InvokerHelper.getDouble(bundle, "bad", 0.0), 0.0)
        // The string "yes" reads as false rather than the default true. The default comes back for
        // a missing key or a null bundle.
        assertFalse(InvokerHelper.getBoolean(bundle, "bool", true))
        assertTrue(InvokerHelper.getBoolean(bundle, "missing", true))
        assertEquals(-1, InvokerHelper.getInt(null, "int", -1))
        // getString does not turn the Int 3 into text; it returns null.
        assertNull(InvokerHelper.getString(bundle, "number"))

        // getStringArray accepts a String array, a String ArrayList, or one comma-joined string;
        // for "e,f," the empty last entry is dropped.
        assertArrayEquals(arrayOf("a", "b"), InvokerHelper.getStringArray(bundle, "array"))
        assertArrayEquals(arrayOf("c", "d"), InvokerHelper.getStringArray(bundle, "list"))
        assertArrayEquals(arrayOf("e", "f"), InvokerHelper.getStringArray(bundle, "joined"))
        assertEquals(listOf("e", "f"), InvokerHelper.getStringArrayList(bundle, "joined"))

        val props = Properties().apply { setProperty("k", "v") }
        // Properties stored in a Bundle read back equal, and a missing key gives null.
        InvokerHelper.putProperties(bundle, "props", props)
        assertEquals(props, InvokerHelper.getProperties(bundle, "props"))
        assertNull(InvokerHelper.getProperties(bundle, "missing"))
    }
}
