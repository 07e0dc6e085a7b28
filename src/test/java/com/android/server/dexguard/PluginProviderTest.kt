/*
 * Builds the DemoModule provider under Robolectric with a chosen authority and meta-data, then
 * calls its internal methods the way the ROM would. The make call returns a Bundle describing the
 * module (name, versionCode, flags, package) plus its binder, whose invoke and dump reach
 * DemoModule. The boot call is checked against the ROM's protocol version. An authority outside
 * the plugin prefix gives a reply with no module.
 */
package com.android.server.dexguard

import android.content.pm.ProviderInfo
import android.os.Bundle
import com.android.launcher3.registerRom
import com.android.server.dexguard.plugin.api.PluginConfig
import com.android.server.dexguard.plugin.api.PluginModule
import com.android.server.dexguard.plugin.api.PluginProvider
import com.blankj.utilcode.util.Utils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A plug-in: the provider class DemoModule$Provider names DemoModule as the module. */
class DemoModule : PluginModule() {
    /**
     * Echoes the method and the "who" argument, so one string shows that both arrived.
     */
    override fun onInvoke(method: String, args: Bundle?) = Bundle().apply { putString("answer", "$method ${args?.getString("who")}") }

    class Provider : PluginProvider()
}

@RunWith(RobolectricTestRunner::class)
class PluginProviderTest {
    private val who = Bundle().apply { putString("who", "rom") }

    /**
     * The same ProviderInfo is registered with the shadow package manager and passed to create(),
     * so both see one authority and one set of meta-data.
     */
    private fun provider(authority: String, meta: Bundle = Bundle()): PluginProvider {
        val app = Utils.getApp()
        val info = ProviderInfo().apply {
            this.authority = authority
            name = DemoModule.Provider::class.java.name
            packageName = app.packageName
            applicationInfo = app.applicationInfo
            metaData = meta
        }
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        return Robolectric.buildContentProvider(DemoModule.Provider::class.java).create(info).get()
    }

    @Test
    fun makePlugin() {
        registerRom()
        val meta = Bundle().apply { putInt(PluginConfig.META_VERSION, 3); putString(PluginConfig.META_CRITICAL, "true") }
        val provider = provider("com.android.launcher3.plugin.demo", meta)
        // The module name is the part of the authority after "com.android.launcher3.plugin.", so
        // ".plugin.demo" gives "demo". META_VERSION 3 becomes versionCode 3L, META_CRITICAL given
        // as the string "true" reads as true, and pkg is the app's own package.
        val made = provider.call(PluginProvider.METHOD_INTERNAL_MAKE_PLUGIN, null, null)!!
        assertEquals("demo", made.getString("name"))
        assertEquals(3L, made.getLong("versionCode"))
        assertEquals(true, made.getBoolean("isCritical"))
        assertEquals(false, made.getBoolean("isConfig"))
        assertEquals("com.android.launcher3", made.getString("pkg"))

        // The service binder is an IDexGuard: its invoke reaches onInvoke, and dump(null) returns
        // JSON keyed by the module name.
        val module = IDexGuard.Stub.asInterface(made.getBinder("service"))
        assertEquals("greet rom", module.invoke("greet", who)?.getString("answer"))
        assertEquals(3L, JSONObject(module.dump(null)).getJSONObject("demo").getLong("versionCode"))

        // a live module is made once; one the ROM destroyed is made anew
        assertSame(made.getBinder("service"), provider.call("makePlugin", null, null)!!.getBinder("service"))
        // METHOD_DESTROY travels through the same invoke as ordinary methods.
        module.invoke(PluginModule.METHOD_DESTROY, null)
        assertNotSame(made.getBinder("service"), provider.call("makePlugin", null, null)!!.getBinder("service"))
    }

    @Test
    fun versionFromThePackageWithoutMetaData() {
        registerRom()
        val made = provider("com.android.launcher3.plugin.plain").call("makePlugin", null, null)!!
        // Without META_VERSION, the versionCode comes back as 1.
        assertEquals(1L, made.getLong("versionCode"))
    }

    @Test
    fun bootOnlyBeforeProtocol14() {
        registerRom()
        // The default ROM reports protocol 16, and there boot returns null.
        assertNull(provider("com.android.launcher3.plugin.demo").call(PluginProvider.METHOD_INTERNAL_BOOT, null, null))

        // A ROM reporting protocolVersion 13 accepts boot and returns a reply.
        registerRom("""{"base": {"versionCode": 300, "protocolVersion": 13}}""")
        assertNotNull(provider("com.android.launcher3.plugin.booted").call(PluginProvider.METHOD_INTERNAL_BOOT, null, null))
        // the booted module registered itself with the service, which routes its invokes to it
        assertEquals("greet rom", IDexGuardClient.invokeModule("booted", "greet", who)?.getString("answer"))
    }

    @Test
    fun authorityWithoutPluginPrefixMakesNoModule() {
        registerRom()
        val made = provider("com.android.launcher3.demo").call("makePlugin", null, null)!!
        // A reply Bundle still comes back, but it holds neither a binder nor a name.
        assertNull(made.getBinder("service"))
        assertFalse(made.containsKey("name"))
    }
}
