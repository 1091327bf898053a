/*
 * The host example's console: it runs GameActivity under Robolectric against the back-end
 * stand-in, takes one script call per line from standard input and prints what each returns. The
 * engine stand-in's script bridge prints each invokedByNative event the script receives.
 *
 * A line is a GameSupportLib entry and its arguments, split at spaces, the last one taking the
 * rest of the line ("protocolInvoke sdk_md5_of_string some text"), or one of pause (the game goes
 * to the background), resume (and comes back) and quit (the Activity is destroyed). The input's
 * end quits too.
 */
package com.game.example;

import android.os.Process;

import com.game.GameSupportLib;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class Console {
    /** The back-end stand-in, started once for the process. */
    public static BackendServer backend;
    public ActivityController<GameActivity> game;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        start();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("ready: one call per line, quit to end");
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                settle(50);
            } else if (!line.trim().isEmpty()) {
                System.out.println("> " + line.trim());
                try {
                    String ret = call(line);
                    System.out.println("-> " + (ret == null ? "ok" : ret));
                } catch (Exception e) {
                    System.out.println("-> failed: " + (e.getCause() != null ? e.getCause() : e));
                }
                if (line.trim().equals("quit")) {
                    return;
                }
                settle(500);
            }
        }
    }

    /** The host starts: the advertising-id service and the back end are there, the game's Activity is created and resumed. */
    public ActivityController<GameActivity> start() throws Exception {
        TestHost.registerAdvertisingIdService(RuntimeEnvironment.getApplication());
        if (backend == null) {
            backend = TestHost.startBackend();
        }
        game = Robolectric.buildActivity(GameActivity.class).setup();
        settle(300);
        return game;
    }

    /** Runs one line; returns what the entry returned, or null for none. */
    public String call(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 2);
        switch (words[0]) {
            case "pause":
                game.pause().stop();
                return null;
            case "resume":
                game.restart().start().resume();
                return null;
            case "quit":
                settle(1000);
                game.pause().stop().destroy();
                return ShadowProcess.wasKilled(Process.myPid()) ? "process killed" : "alive";
            default:
                return invoke(words[0], words.length > 1 ? words[1] : "");
        }
    }

    private static String invoke(String name, String rest) throws Exception {
        for (Method method : GameSupportLib.class.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                String[] words = rest.split("\\s+", Math.max(1, types.length));
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = i < words.length ? words[i] : "";
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(word)
                            : types[i] == String.class ? word : null;
                }
                Object ret = method.invoke(null, args);
                return method.getReturnType() == void.class ? null : String.valueOf(ret);
            }
        }
        throw new IllegalArgumentException("no such call: " + name);
    }

    /** Lets the main and work loopers run for about this many milliseconds, the clock moving with them. */
    public void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 25) {
            TestHost.step(25, 25);
        }
    }
}
