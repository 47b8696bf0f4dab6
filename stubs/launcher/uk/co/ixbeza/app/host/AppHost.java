package uk.co.ixbeza.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.GameServer;
import uk.co.ixbeza.app.utils.ServerSettings;

/**
 * Stand-in for the device's part, under Robolectric: starts the stand-in game server and points
 * the app at it, launches the app through its manifest's launcher intent, follows the activities
 * it starts as the system would, and reads what is on screen.
 */
public final class AppHost {

    private static GameServer server;
    private static Application serverApp;
    /**
     * A single thread: jobs of different services run one after another here, where the system may
     * run them side by side.
     */
    private static final ExecutorService JOBS = Executors.newSingleThreadExecutor();
    private static final Map<String, Service> SERVICES = new HashMap<>();
    private static Application servicesApp;
    private static final Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new HashMap<>();
    private static final Map<Activity, Activity> CALLERS = new HashMap<>();
    private static final Map<Activity, Intent> STARTED_BY = new HashMap<>();

    private AppHost() {
    }

    public static synchronized GameServer server() {
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(ServerSettings.PROPERTY, server.baseUrl());
        }
        // Each test (a new application) starts with the sample games as shipped and no requests;
        // a relaunch within the test keeps what the server holds.
        if (serverApp != app()) {
            serverApp = app();
            try {
                server.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.clearRequests();
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process for each test: Robolectric gives each test a new application, so the app's
     * singletons, its in-game event flags, the shared database helper and the library statics
     * that held on to the previous one are dropped.
     */
    public static void reset() {
        // Work the previous test left running ends first, against that test's app and singletons,
        // and so does what it hands to the main thread, which may start more.
        java.util.concurrent.ThreadPoolExecutor pool = uk.co.ixbeza.app.utils.ThreadManager.getThreadPoolInstance();
        long end = System.currentTimeMillis() + 30000;
        java.util.function.BooleanSupplier busy = () -> System.currentTimeMillis() < end
                && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        do {
            try {
                JOBS.submit(() -> { }).get(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            while (busy.getAsBoolean()) sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (busy.getAsBoolean());
        mainThreadCallbacks();
        try {
            for (String name : new String[]{"uk.co.ixbeza.app.managers.GameManager",
                    "uk.co.ixbeza.app.managers.RealtimeSessionManager", "uk.co.ixbeza.app.utils.StringTranslator"}) {
                staticField(Class.forName(name), "instance").set(null, null);
            }
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                staticField(androidx.work.impl.WorkManagerImpl.class, name).set(null, null);
            }
            // A new process has no queue service mid-task (a task whose reply the last test never took).
            for (Class<?> queueService : new Class<?>[]{uk.co.ixbeza.app.services.ServerResponseTaskService.class,
                    uk.co.ixbeza.app.services.FileUploadTaskService.class}) {
                ((java.util.concurrent.atomic.AtomicBoolean) staticField(queueService, "processing").get(null)).set(false);
            }
            ((Map<?, ?>) staticField(androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
            ((Map<?, ?>) staticField(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
            staticField(com.j256.ormlite.android.apptools.OpenHelperManager.class, "helper").set(null, null);
            staticField(com.squareup.picasso.Picasso.class, "singleton").set(null, null);
            // A new process has no receivers left from the last test's activities.
            staticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Nor work the scheduler held for the last test's jobs.
        ShadowJobWork.WORK.clear();
        // The content providers the system creates at the app's start: the manifest's, and the
        // image loader's from its library's manifest.
        try {
            android.content.pm.ProviderInfo[] providers = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
            for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        CONTROLLERS.clear();
        CALLERS.clear();
        STARTED_BY.clear();
        io.ably.lib.realtime.ChannelBus.reset();
        uk.co.ixbeza.app.utils.CommonUtils.dismissOverlay();
        server();
        uk.co.ixbeza.app.utils.InGameEvents.reset();
        setBattery(80);
        // No app store on the device: its install service (asked for by the AR library) is absent.
        shadowOf(app()).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        // The device's media player: every sound or video the app plays lasts three seconds.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // The phone has Google Play Services for AR installed.
        android.content.pm.PackageInfo arCore = new android.content.pm.PackageInfo();
        arCore.packageName = "com.google.ar.core";
        arCore.setLongVersionCode(262080300);
        arCore.applicationInfo = new android.content.pm.ApplicationInfo();
        arCore.applicationInfo.packageName = arCore.packageName;
        shadowOf(app().getPackageManager()).installPackage(arCore);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The public folders (Pictures, ...) lie in the shared storage, as on a device.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        for (File dir : new File[]{android.os.Environment.getExternalStorageDirectory(), android.os.Environment.getDataDirectory()}) {
            org.robolectric.shadows.ShadowStatFs.registerStats(dir, 1 << 20, 1 << 19, 1 << 19);
        }
    }

    /** A static field of a class or library, made reachable. */
    private static java.lang.reflect.Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * On a device Retrofit hands the results of enqueued calls to the main thread; it chooses so
     * by the VM's name when its Platform class loads.
     */
    private static void mainThreadCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The device's battery, as the system reports it. */
    public static void setBattery(int percent) {
        // Only level and scale are sent; a device's battery broadcast also carries status, plugged
        // and temperature extras.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
    }

    /** Starts the app as the home screen does, and returns the activity it settles on. */
    public static Activity launch() {
        return launch(null);
    }

    /** Starts the app as a link to it does (the launcher intent with the link as its data). */
    public static Activity launch(android.net.Uri link) {
        reset();
        Application app = app();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(link));
    }

    public static Activity start(Intent intent) {
        return follow(build(intent), 3000);
    }

    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper while background work goes on, starting each activity the app asks
     * for (the one below is paused and stopped, or cleared as the intent's flags ask) and going
     * back to the one below when the top one finishes (its result delivered), until nothing
     * changes for quietMillis; returns the activity on top.
     */
    public static Activity follow(Activity current, long quietMillis) {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            runJobs();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            // An intent without a component is dropped here; Android would resolve such an
            // implicit intent to a matching activity.
            if (next != null && next.getComponent() != null) {
                Activity caller = clear(current, next);
                current = build(next);
                STARTED_BY.put(current, next);
                if (caller != null) {
                    CALLERS.put(current, caller);
                    leave(caller);
                }
                quietSince = System.currentTimeMillis();
            } else if (current.isFinishing() && CALLERS.containsKey(current)) {
                current = back(current);
                quietSince = System.currentTimeMillis();
            }
            sleep(50);
            // The device's clock goes on while it waits: what the app posted for later comes due.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /**
     * What the system does with the flags of a started intent, on the task below the top activity:
     * CLEAR_TASK with NEW_TASK finishes every activity of the task; CLEAR_TOP finishes the
     * activities above the nearest instance of the started class and that instance. Returns the
     * activity that the new one goes on, none when the task is emptied.
     */
    private static Activity clear(Activity top, Intent intent) {
        List<Activity> task = new ArrayList<>();
        for (Activity activity = top; activity != null; activity = CALLERS.get(activity)) task.add(activity);
        int flags = intent.getFlags();
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        int cleared = 0;
        if ((flags & clearTask) == clearTask) {
            cleared = task.size();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < task.size() && cleared == 0; i++) {
                Activity activity = task.get(i);
                if (!activity.isFinishing() && activity.getClass().getName().equals(intent.getComponent().getClassName())) {
                    cleared = i + 1;
                }
            }
        }
        for (int i = 0; i < cleared; i++) {
            Activity activity = task.get(i);
            activity.finish();
            // Only the top one is resumed; those below it are stopped already.
            if (i == 0) leave(activity);
            else if (!activity.isDestroyed()) CONTROLLERS.get(activity).destroy();
        }
        return cleared < task.size() ? task.get(cleared) : null;
    }

    private static void leave(Activity activity) {
        org.robolectric.android.controller.ActivityController<?> controller = CONTROLLERS.get(activity);
        if (controller == null || activity.isDestroyed()) return;
        controller.pause().stop();
        if (activity.isFinishing()) controller.destroy();
    }

    /** The finished activity's result goes to the one that started it, which comes back on top. */
    private static Activity back(Activity finished) {
        Activity caller = CALLERS.get(finished);
        while (caller.isFinishing() && CALLERS.containsKey(caller)) caller = CALLERS.get(caller);
        org.robolectric.android.controller.ActivityController<?> controller = CONTROLLERS.get(caller);
        if (controller != null && !caller.isDestroyed()) {
            controller.restart();
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
            try {
                shadowOf(caller).receiveResult(STARTED_BY.get(finished), shadow.getResultCode(), shadow.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            controller.resume();
        }
        leave(finished);
        return caller;
    }

    /** Waits, running the main looper, until the condition holds or the time runs out. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runJobs();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            sleep(50);
        }
        return false;
    }

    /**
     * Does the job scheduler's part: each job the app scheduled (its JobIntentService work) is run
     * once, with the last work enqueued for it, on a background thread, by that service's single
     * instance.
     */
    public static void runJobs() {
        Application app = app();
        if (servicesApp != app) {
            SERVICES.clear();
            servicesApp = app;
        }
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            try {
                String name = job.getService().getClassName();
                Class<?> type = Class.forName(name);
                if (!androidx.core.app.JobIntentService.class.isAssignableFrom(type)) continue;
                scheduler.cancel(job.getId());
                Service service = SERVICES.get(name);
                if (service == null) {
                    service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                    SERVICES.put(name, service);
                }
                Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                Service target = service;
                // Only the last work enqueued for the job arrives, or an empty Intent when none
                // was recorded; Android's JobIntentService passes every enqueued item to
                // onHandleWork.
                Intent queued = ShadowJobWork.WORK.remove(job.getId());
                JOBS.execute(() -> {
                    try {
                        work.invoke(target, queued != null ? queued : new Intent());
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Taps what shows the text, as a finger would: the nearest clickable view around it (nothing
     * when that view is disabled), or the list row that holds it.
     */
    public static boolean tap(Activity activity, String text) {
        View view = find(screen(activity), text);
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            if (view.isClickable()) return view.isEnabled() && view.performClick();
        }
        return false;
    }

    /** What is on top: the dialog the app shows, else the activity's window. */
    public static View screen(Activity activity) {
        // Only the latest dialog counts; popup windows shown over the activity are not looked at.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(screen(activity), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = screen(activity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
