/*
 * Runs the dexguard SDK end to end in one Robolectric test. It first registers a DexGuardService,
 * built from a JSON config, under the binder name "dexguard". Every IDexGuardClient call after
 * that goes through this service, so the registration must come first. The test then reads the
 * device and ROM values, sends an event to a subscribed callback, and writes and reads back a
 * config value. Last, it plays the ROM's part for a plug-in: it registers and creates
 * HelloModule's provider, asks it to make the plug-in, and invokes the plug-in through the binder
 * that comes back.
 */
package com.android.server.dexguard.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.android.server.dexguard.IDexGuard;
import com.android.server.dexguard.IDexGuardClient;
import com.android.server.dexguard.plugin.api.PluginModule;
import com.android.server.dexguard.plugin.api.PluginProvider;
import com.android.server.dexguard.rom.DexGuardService;
import com.android.server.dexguard.utils.EventCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * An example of the dexguard SDK under Robolectric. The ROM's part is done with its stand-in
 * (stubs/rom): its service, and the hosting of a plug-in's provider.
 * Run: mvn -q test -Dtest=DexGuardExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DexGuardExample {

    /** A plug-in: the provider HelloModule$Provider makes a HelloModule. */
    public static class HelloModule extends PluginModule {
        @Override
        protected Bundle onInvoke(String method, Bundle args) {
            Bundle result = new Bundle();
            // Joins the method name and the "name" argument, so invoke("hello") with name "ROM"
            // yields "hello, ROM".
            result.putString("greeting", method + ", " + args.getString("name"));
            return result;
        }

        /**
         * Declares no members; the test registers and creates this class as the plug-in's content
         * provider.
         */
        public static class Provider extends PluginProvider {
        }
    }

    @Test
    public void run() throws Exception {
        // The ROM's part: its dexguard service.
        ShadowServiceManager.addBinderService("dexguard", IDexGuard.class, new DexGuardService(new JSONObject(
                "{\"base\": {\"versionCode\": 420, \"versionName\": \"4.2.0\", \"protocolVersion\": 16},"
                        + " \"device\": {\"code\": \"pod-0001\"}}")));

        System.out.println("device " + IDexGuardClient.getDeviceCode() + ", ROM " + IDexGuardClient.getRomVersionName()
                + " (" + IDexGuardClient.getRomVersion() + "), protocol " + IDexGuardClient.getProtocolVersion());

        EventCallback callback = new EventCallback() {
            @Override
            public void onEvent(String event, Bundle value) {
                System.out.println("received " + event + ": state=" + value.getString("state"));
            }
        };
        // Subscribed before the post and unsubscribed after it, so the subscription brackets the
        // one event the test sends.
        IDexGuardClient.subscribeEvent("example.changed", callback);
        Bundle params = new Bundle();
        params.putString("state", "on");
        IDexGuardClient.postEvent("example.changed", params);
        IDexGuardClient.unsubscribeEvent("example.changed", callback);

        // The update is chained straight into commit before getConfig reads the same key back.
        IDexGuardClient.deviceConfig().update("example.volume", 7).commit();
        System.out.println("config example.volume = " + IDexGuardClient.getConfig("example.volume"));

        // The ROM's part: it finds the plug-in's provider and has it make the plug-in.
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        // The authority is derived from the app's package name, as in <package>.plugin.hello.
        info.authority = context.getPackageName() + ".plugin.hello";
        info.name = HelloModule.Provider.class.getName();
        info.packageName = context.getPackageName();
        info.applicationInfo = context.getApplicationInfo();
        // Registering the info with the shadow package manager lets the provider be resolved like
        // an installed one.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        PluginProvider provider = Robolectric.buildContentProvider(HelloModule.Provider.class).create(info).get();
        // The returned bundle carries the plug-in's "name" and its binder under "service", and
        // both are read below.
        Bundle made = provider.call(PluginProvider.METHOD_INTERNAL_MAKE_PLUGIN, null, null);

        Bundle args = new Bundle();
        args.putString("name", "ROM");
        Bundle answer = IDexGuard.Stub.asInterface(made.getBinder("service")).invoke("hello", args);
        System.out.println("plug-in " + made.getString("name") + " answers: " + answer.getString("greeting"));
    }
}
