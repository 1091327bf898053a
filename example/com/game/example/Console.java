/*
 * The host example's console: it runs GameActivity under Robolectric against the back-end
 * stand-in, takes one script call per line from standard input and prints what each returns. The
 * engine stand-in's script bridge prints each invokedByNative event the script receives.
 *
 * A line is a GameSupportLib entry and its arguments, split at spaces, the last one taking the
 * rest of the line ("protocolInvoke sdk_md5_of_string some text"), or a public method of any class
 * by its full name ("com.zaltavik.sdk.ALYAnalysis.getUserId"): a static one is called as the
 * engine's script bridge calls it, another on the class's getInstance(). An int or boolean
 * argument is a number (0 is false); a Context or Activity argument is the word activity, and the
 * game's Activity is passed. The other lines:
 * pause (the game goes to the background), resume (and comes back), quit (the Activity is
 * destroyed; the input's end quits too), tap WORD (clicks the first view whose text starts with
 * WORD, on the showing dialog, else on the top screen), back (presses back on the top screen),
 * screen (prints the top screen's views), wait SECONDS (runs the loopers and the clock that long),
 * push JSON (an FCM message with that object's fields as its data), install PACKAGE (an app that
 * takes shared text) and network wifi|mobile|none (the device's active network).
 *
 * After each line, and while it waits for the next, the console does Android's part with each
 * activity the game started: it prints the intent; one of the app's own classes is created on top
 * and its views' texts are printed, as are those of each dialog that shows; a screen that finishes
 * is destroyed and hands its result back to the activity that started it.
 */
package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.GameSupportLib;
import com.game.sdk.firebase.JSGameFirebaseMessagingService;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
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
    /** The app's own screens shown over the game, the top one last. */
    private final List<Screen> screens = new ArrayList<>();
    /** The dialogs whose views were printed. */
    private final Set<Dialog> printedDialogs = Collections.newSetFromMap(new IdentityHashMap<>());

    /** A screen the game started, with the activity that started it and the start. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final IntentForResult start;

        Screen(ActivityController<? extends Activity> controller, Activity starter, IntentForResult start) {
            this.controller = controller;
            this.starter = starter;
            this.start = start;
        }
    }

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
        showStarted();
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
            showStarted();
        }
    }

    /**
     * The host starts: the device has an Android id (and a consent status of REQUIRED when the
     * system property consent is "required"), the advertising-id service and the back end are
     * there, the game's Activity is created and resumed.
     */
    public ActivityController<GameActivity> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        if ("required".equals(System.getProperty("consent"))) {
            ConsentInformation.setConsentStatus(app, ConsentInformation.ConsentStatus.REQUIRED);
        }
        TestHost.registerAdvertisingIdService(app);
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
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "pause":
                top().pause().stop();
                return null;
            case "resume":
                top().restart().resume();
                return null;
            case "quit":
                settle(1000);
                for (int i = screens.size() - 1; i >= 0; i--) {
                    (i == screens.size() - 1 ? screens.get(i).controller.pause().stop() : screens.get(i).controller).destroy();
                }
                (screens.isEmpty() ? game.pause().stop() : game).destroy();
                screens.clear();
                return ShadowProcess.wasKilled(Process.myPid()) ? "process killed" : "alive";
            case "tap":
                Dialog dialog = showingDialog();
                for (TextView view : texts(dialog != null ? dialog.getWindow().getDecorView() : top().get().findViewById(android.R.id.content))) {
                    if (view.getText().toString().startsWith(rest)) {
                        view.performClick();
                        return "tapped " + oneLine(view.getText());
                    }
                }
                return "nothing to tap starts with " + rest;
            case "back":
                if (screens.isEmpty()) {
                    return "no screen over the game";
                }
                top().get().onBackPressed();
                return null;
            case "screen":
                printScreen(top().get());
                return null;
            case "wait":
                settle((long) (Double.parseDouble(rest) * 1000));
                return null;
            case "push":
                JSONObject json = new JSONObject(rest);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                }
                ServiceController<JSGameFirebaseMessagingService> service = Robolectric.buildService(JSGameFirebaseMessagingService.class).create();
                FirebaseMessaging.deliver(service.get(), new RemoteMessage(data));
                service.destroy();
                return null;
            case "install":
                install(rest);
                return null;
            case "network":
                setNetwork(rest);
                return null;
            default:
                int dot = words[0].lastIndexOf('.');
                return dot < 0 ? invoke(GameSupportLib.class, words[0], rest)
                        : invoke(Class.forName(words[0].substring(0, dot)), words[0].substring(dot + 1), rest);
        }
    }

    /** Calls the type's public method of this name that the words fit, those with as many parameters as words first. */
    private String invoke(Class<?> type, String name, String rest) throws Exception {
        int count = rest.isEmpty() ? 0 : rest.split("\\s+").length;
        List<Method> methods = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && (type != GameSupportLib.class || Modifier.isStatic(method.getModifiers()))) {
                methods.add(method);
            }
        }
        methods.sort(Comparator.comparing((Method method) -> method.getParameterCount() != count).thenComparing(Method::toString));
        for (Method method : methods) {
            Object[] args = arguments(method.getParameterTypes(), rest);
            if (args != null) {
                Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                Object ret = method.invoke(target, args);
                return method.getReturnType() == void.class ? null : String.valueOf(ret);
            }
        }
        throw new IllegalArgumentException("no such call: " + type.getName() + "." + name + " " + rest);
    }

    /** The words as arguments of these types, the last taking the rest; null where a word doesn't fit its type. */
    private Object[] arguments(Class<?>[] types, String rest) {
        String[] words = rest.split("\\s+", Math.max(1, types.length));
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String word = i < words.length ? words[i] : "";
            if (types[i] == int.class || types[i] == boolean.class) {
                if (!word.matches("-?\\d+")) {
                    return null;
                }
                int value = Integer.parseInt(word);
                args[i] = types[i] == int.class ? (Object) value : (Object) (value != 0);
            } else if (types[i] == String.class) {
                args[i] = word;
            } else if (types[i].isInstance(game.get())) {
                if (!word.equals("activity")) {
                    return null;
                }
                args[i] = game.get();
            }
        }
        return args;
    }

    /** Installs an app with an activity that takes shared text, as a chat app has. */
    private void install(String packageName) throws Exception {
        ShadowPackageManager packages = shadowOf(game.get().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(share, filter);
    }

    /** Makes wifi, mobile (LTE) or no network the active one and sends the connectivity broadcast. */
    private void setNetwork(String kind) {
        boolean wifi = kind.equals("wifi");
        NetworkInfo info = kind.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (info == null) {
            broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        } else {
            broadcast.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, info.getType());
        }
        app.sendBroadcast(broadcast);
    }

    /**
     * Android's part with what was started and shown since the last call: each started activity's
     * intent is printed and one of the app's own classes is created on top; each dialog newly
     * showing is printed; each finished screen is destroyed and its result handed back.
     */
    private void showStarted() {
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next = shadowOf(game.get()).getNextStartedActivityForResult(); next != null;
                next = shadowOf(game.get()).getNextStartedActivityForResult()) {
            started.add(0, next);
        }
        shadowOf(game.get()).clearNextStartedActivities();
        for (IntentForResult start : started) {
            System.out.println("started: " + describe(start.intent));
            Class<? extends Activity> type = ownActivity(start.intent);
            if (type != null) {
                ActivityController<? extends Activity> below = top();
                below.pause();
                screens.add(new Screen(Robolectric.buildActivity(type, start.intent).setup(), below.get(), start));
                below.stop();
                printScreen(top().get());
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printedDialogs.add(dialog)) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).controller.get().isFinishing()) {
                finish(i);
            }
        }
    }

    /** Destroys a finished screen; the one below comes back, and the result goes to the starter. */
    private void finish(int index) {
        boolean onTop = index == screens.size() - 1;
        Screen screen = screens.remove(index);
        Activity activity = screen.controller.get();
        int resultCode = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("finished: " + activity.getClass().getName() + " result " + resultCode
                + (data == null ? "" : " " + describe(data)));
        if (onTop) {
            screen.controller.pause();
            top().restart();
        }
        if (screen.start.requestCode >= 0 && !screen.starter.isDestroyed()) {
            shadowOf(screen.starter).receiveResult(screen.start.intent, resultCode, data);
        }
        if (onTop) {
            top().resume();
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** The screen on top: the last one started, or the game. */
    private ActivityController<? extends Activity> top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).controller;
    }

    /** The intent's activity class when it is one of the app's own, else null. */
    private Class<? extends Activity> ownActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(game.get().getPackageName())) {
            return null;
        }
        try {
            Class<?> type = Class.forName(component.getClassName(), false, getClass().getClassLoader());
            return Activity.class.isAssignableFrom(type) ? type.asSubclass(Activity.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Dialog showingDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void printScreen(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(activity.findViewById(android.R.id.content));
    }

    /** Prints the visible views with text under this one, one a line. */
    private static void printTexts(View root) {
        for (TextView view : texts(root)) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + oneLine(view.getText()));
        }
    }

    /** The visible views with text under this one, in layout order. */
    private static List<TextView> texts(View view) {
        List<TextView> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String oneLine(CharSequence text) {
        return text.toString().replace('\n', ' ');
    }

    /** The intent on one line: action, data, type, component, package and extras, nested intents too. */
    private static String describe(Object value) {
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        if (!(value instanceof Intent)) {
            return String.valueOf(value);
        }
        Intent intent = (Intent) value;
        StringBuilder line = new StringBuilder("Intent {");
        if (intent.getAction() != null) {
            line.append(" act=").append(intent.getAction());
        }
        if (intent.getData() != null) {
            line.append(" dat=").append(intent.getData());
        }
        if (intent.getType() != null) {
            line.append(" typ=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            line.append(" cmp=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getPackage() != null) {
            line.append(" pkg=").append(intent.getPackage());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                line.append(' ').append(key).append('=').append(describe(extras.get(key)));
            }
        }
        return line.append(" }").toString().replace("\n", "\\n");
    }

    /** Lets the main and work loopers run for about this many milliseconds, the clock moving with them. */
    public void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 25) {
            TestHost.step(25, 25);
        }
    }
}
