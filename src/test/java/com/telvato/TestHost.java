/*
 * Puts the SDK back into a clean state between Robolectric tests and starts the example's
 * GameActivity. reset uses reflection to null the static singletons of TelvaToSDK,
 * TelvaToScriptWrapper, BuglyBase and DemoChannelSDK, and empties FileProvider's static cache, so
 * one test's instances and folders do not carry into the next. Tests call reset before start. logs
 * returns the messages recorded under one tag.
 */
package com.telvato;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.telvato.ExtendHeader.BuglyBase;
import com.telvato.channel.DemoChannelSDK;
import com.telvato.example.GameActivity;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.wrapper.TelvaToScriptWrapper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The game's side for the tests: a fresh SDK and the example's activity. */
public class TestHost {
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{TelvaToSDK.class, TelvaToScriptWrapper.class, BuglyBase.class}) {
            set(c, "_instance");
        }
        set(DemoChannelSDK.class, "instance");
        // FileProvider keeps the folders it resolved, and each test has folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void set(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static GameActivity start() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, running main-looper tasks after each
        // pause so that callbacks posted from worker threads get delivered. On timeout it returns
        // quietly, and callers assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
