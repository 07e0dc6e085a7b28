/*
 * Drives IDexGuardClient's static calls against a dexguard service that registerRom sets up, or
 * leaves absent when given null. Every test but systemProperties calls registerRom first. The
 * tests cover the device and ROM facts read from the service's modules, the fallbacks when no
 * service exists, and module invokes routed by name. They also cover the event hub, including
 * delivery on a callback's own Handler, and the device config editor with its per-module change
 * events.
 */
package com.android.server.dexguard

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.android.launcher3.registerRom
import com.android.server.dexguard.utils.DgEvents
import com.android.server.dexguard.utils.EventCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The SDK's static facade against the ROM's stand-in. */
@RunWith(RobolectricTestRunner::class)
class DexGuardClientTest {

    @Test
    fun deviceAndRomInfo() {
        registerRom()
        // Each expected value appears in RomHostApplication.ROM_MODULES; for example, versionCode
        // 420 under base comes back from getRomVersion as 420L.
        assertEquals("pod-0001", IDexGuardClient.getDeviceCode())
        assertEquals("pod-0001-b", IDexGuardClient.getDeviceCode2())
        assertEquals("127.0.0.1", IDexGuardClient.getDeviceIp())
        assertEquals(420L, IDexGuardClient.getRomVersion())
        assertEquals("4.2.0", IDexGuardClient.getRomVersionName())
        assertEquals(16L, IDexGuardClient.getProtocolVersion())
        assertEquals(listOf("xposed.demo"), IDexGuardClient.getXModulesList())
        assertEquals(1700000000000L, IDexGuardClient.getXModuleLastUpdate())
        // An auth key present in the module returns its number ("market" is 1). An absent one
        // returns -1, the same value the no-service test gets.
        assertEquals(1, IDexGuardClient.getAuthState("market"))
        assertEquals(-1, IDexGuardClient.getAuthState("unknown"))
        // A null filter returns every module the service has, five here.
        assertEquals(setOf("base", "device", "system", "auth", "xm"), IDexGuardClient.dumpModules(null).keys)
        // With a filter, the result keeps the requested order and drops names the service lacks:
        // ["xm", "none", "device"] yields keys xm, then device.
        assertEquals(listOf("xm", "device"), IDexGuardClient.dumpModules(arrayOf("xm", "none", "device")).keys.toList())
    }

    @Test
    fun withoutTheServiceNothingThrows() {
        // With no service, each call returns a fallback instead of throwing: null for strings and
        // invokes, -1 for numbers and auth state, empty for dumps and lists, and false for posts
        // and commits.
        registerRom(null)
        assertNull(IDexGuardClient.getDeviceCode())
        assertNull(IDexGuardClient.getRomVersionName())
        assertEquals(-1L, IDexGuardClient.getRomVersion())
        assertEquals(-1L, IDexGuardClient.getProtocolVersion())
        assertEquals(0, IDexGuardClient.dumpModule("base").length())
        assertTrue(IDexGuardClient.dumpModules(null).isEmpty())
        assertTrue(IDexGuardClient.getXModulesList().isEmpty())
        assertEquals(-1, IDexGuardClient.getAuthState("market"))
        assertNull(IDexGuardClient.invoke("eventhub.post", Bundle()))
        assertFalse(IDexGuardClient.postEvent("e", null))
        // The editor is still handed out, so chained update calls work; only commit reports the
        // failure.
        assertFalse(IDexGuardClient.deviceConfig().update("a.b", 1).commit())
        assertNull(IDexGuardClient.getConfig("a.b"))
    }

    @Test
    fun invokeModuleMethod() {
        registerRom()
        // A module written in the test. Its invoke echoes the method and the "x" argument, so one
        // string shows that both reached it.
        val module = object : IDexGuard.Stub() {
            override fun dump(modules: Array<String>?) = "{}"
            override fun invoke(method: String, args: Bundle?) = Bundle().apply { putString("answer", "$method ${args?.getString("x")}") }
        }
        // Registration goes through the generic invoke with method "plugin.register" and a Bundle
        // holding the module's name and its binder under "service". A non-null reply means it was
        // accepted.
        val registration = Bundle().apply { putString("name", "demo"); putBinder("service", module) }
        assertTrue(IDexGuardClient.invoke("plugin.register", registration) != null)

        val args = Bundle().apply { putString("x", "1") }
        assertEquals("hello 1", IDexGuardClient.invokeModule("demo", "hello", args)?.getString("answer"))
        // The dotted form "demo.hello" names module and method in one string and reaches the same
        // module as invokeModule("demo", "hello").
        assertEquals("hello 1", IDexGuardClient.invokeThrow("demo.hello", args)?.getString("answer"))
        // An empty module name gets null.
        assertNull(IDexGuardClient.invokeModule("", "hello", args))
        // an unknown module: the swallowing forms give null, the throwing forms throw
        assertNull(IDexGuardClient.invokeModule("none", "hello", args))
        assertNull(IDexGuardClient.invoke("none.hello", args))
        assertThrows(IllegalArgumentException::class.java) { IDexGuardClient.invokeModuleThrow("none", "hello", args) }
    }

    @Test
    fun eventHub() {
        registerRom()
        val received = mutableListOf<String>()
        val callback = object : EventCallback() {
            override fun onEvent(event: String, value: Bundle?) {
                received += "$event=${value?.getString("k")}"
            }
        }
        // subscribeEvent hands back the callback it registered, so a caller can keep it for
        // unsubscribing.
        assertSame(callback, IDexGuardClient.subscribeEvent("demo.changed", callback))
        assertTrue(IDexGuardClient.postEvent("demo.changed", Bundle().apply { putString("k", "v") }))
        // Posting an event nobody listens for still reports true, and the callback is not called
        // for it.
        assertTrue(IDexGuardClient.postEvent("other", null))
        // This callback was given no Handler, and its event has already been delivered when the
        // assert runs.
        assertEquals(listOf("demo.changed=v"), received)

        assertTrue(IDexGuardClient.unsubscribeEvent("demo.changed", callback))
        IDexGuardClient.postEvent("demo.changed", null)
        assertEquals(1, received.size)

        IDexGuardClient.subscribeEvent("a", callback)
        IDexGuardClient.subscribeEvent("b", callback)
        // unsubscribeEventCallbacks drops the callback from every event it was on, here both "a"
        // and "b", so neither post adds to the list.
        assertTrue(IDexGuardClient.unsubscribeEventCallbacks(callback))
        IDexGuardClient.postEvent("a", null)
        IDexGuardClient.postEvent("b", null)
        assertEquals(1, received.size)

        // bad arguments are refused before the service is asked
        assertNull(IDexGuardClient.subscribeEvent("", callback))
        assertNull(IDexGuardClient.subscribeEvent("a", null))
        assertFalse(IDexGuardClient.postEvent(null, null))
        assertFalse(IDexGuardClient.unsubscribeEvent("a", null))
        assertFalse(IDexGuardClient.unsubscribeEventCallbacks(null))
    }

    @Test
    fun eventCallbackRunsOnItsHandler() {
        registerRom()
        val thread = HandlerThread("events").apply { start() }
        // A queue of one hands the callback's thread back to the test thread. poll waits at most 5
        // seconds, so a missed delivery fails the test instead of hanging it.
        val ranOn = ArrayBlockingQueue<Thread>(1)
        val callback = object : EventCallback(Handler(thread.looper)) {
            override fun onEvent(event: String, value: Bundle?) {
                ranOn.put(Thread.currentThread())
            }
        }
        IDexGuardClient.subscribeEvent("demo.changed", callback)
        assertTrue(IDexGuardClient.postEvent("demo.changed", null))
        // The callback ran on the HandlerThread, not on the posting thread.
        assertSame(thread, ranOn.poll(5, TimeUnit.SECONDS))
        // quitSafely ends the thread's looper so the thread does not outlive the test.
        thread.quitSafely()
    }

    @Test
    fun deviceConfig() {
        registerRom()
        // Values go in as any type and come back as strings: the Int 7 reads as "7". Keys are
        // "module.key", so getConfigs("system") returns system.volume but not net.proxy.
        assertTrue(IDexGuardClient.deviceConfig().update("system.volume", 7).update("net.proxy", "on").commit())
        assertEquals("7", IDexGuardClient.getConfig("system.volume"))
        assertEquals(mapOf("system.volume" to "7"), IDexGuardClient.getConfigs("system"))
        assertTrue(IDexGuardClient.deviceConfig().remove("system.volume").commit())
        assertNull(IDexGuardClient.getConfig("system.volume"))
        // output() returns every stored key across all modules.
        assertEquals(mapOf("net.proxy" to "on"), IDexGuardClient.deviceConfig().output())
        assertTrue(IDexGuardClient.deviceConfig().clearAll().commit())
        assertTrue(IDexGuardClient.deviceConfig().output().isEmpty())

        // a commit tells each module it touched once, to that module's change event
        val heard = mutableListOf<String>()
        val listener = object : EventCallback() {
            override fun onEvent(event: String, value: Bundle?) {
                heard += event
            }
        }
        IDexGuardClient.subscribeEvent(DgEvents.getModuleChangedEvent("harbor"), listener)
        IDexGuardClient.subscribeEvent(DgEvents.getModuleChangedEvent("quay"), listener)
        // Two harbor keys in one commit give one harbor event. quay, which was not touched, gets
        // none.
        assertTrue(IDexGuardClient.deviceConfig().update("harbor.tugs", 2).update("harbor.nets", 5).commit())
        assertEquals(listOf("module_harbor_config_changed"), heard)

        // before protocol 2 the whole module is asked for, and a key needs its module
        registerRom("""{"base": {"versionCode": 100}}""")
        assertEquals(1L, IDexGuardClient.getProtocolVersion())
        IDexGuardClient.deviceConfig().update("system.volume", 3).update("volume", 4).commit()
        assertEquals("3", IDexGuardClient.getConfig("system.volume"))
        // A key with no module prefix reads back null, while system.volume from the same commit
        // reads back "3".
        assertNull(IDexGuardClient.getConfig("volume"))
    }

    @Test
    fun systemProperties() {
        assertTrue(IDexGuardClient.setSystemProp("persist.dg.test", "on"))
        // The stored "on" is returned rather than the default argument.
        assertEquals("on", IDexGuardClient.getSystemProp("persist.dg.test", "default"))
        IDexGuardClient.setSystemProp("a.b.x", "1")
        IDexGuardClient.setSystemProp("a.b.y", "2")
        IDexGuardClient.setSystemProp("a.c", "3")
        // getSystemProps matches by name prefix: "a.b" returns a.b.x and a.b.y but not a.c. A
        // prefix that no name starts with returns an empty map, not null.
        assertEquals(mapOf("a.b.x" to "1", "a.b.y" to "2"), IDexGuardClient.getSystemProps("a.b"))
        assertEquals(emptyMap<String, String>(), IDexGuardClient.getSystemProps("none."))
    }
}
