package fr.fentefen.lefigarov3.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone around the app, under Robolectric: the process start (the manifest's content providers), the task of
 * activities the app starts and finishes, the main looper run while time passes, and a user's taps, typing and back.
 */
public class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intents the app sent to other apps (mail, store, browser), in order. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** The process start: creates the manifest's content providers, as Android does before the first activity. */
    public Device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android names the main process after the package; Robolectric leaves it null (WorkManager compares them)
        if (app.getApplicationInfo().processName == null) app.getApplicationInfo().processName = app.getPackageName();
        WorkManagerImpl.setDelegate(null); // a new process: no WorkManager from an earlier test of this JVM
        // Android lets an app that targets SDK 29 (< 31) schedule exact alarms; Robolectric's default says no
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Opens the app from the launcher and lets it settle. */
    public Device launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of an intent (a deep link, a notification, another app) and lets the app settle. */
    public Device start(Intent intent) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        open(intent);
        return settle(8);
    }

    /** Opens a link (web or app scheme) as the system does: in the app's activity whose intent filter takes it. */
    public Device view(String uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new AssertionError("no activity of the app takes " + uri);
        return start(intent.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
    }

    /**
     * Runs the main looper for the given seconds. As Android's task: only the top activity is resumed; one that the app
     * starts goes on top (CLEAR_TOP / CLEAR_TASK drop those below it); one that finishes is destroyed.
     */
    public Device settle(int seconds) throws Exception {
        // an activity that finishes right after starting another (as Welcome does) leaves that one to open
        for (int i = 0; i < seconds * 10 && (!stack.isEmpty() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50); // the app's background threads (workers, loaders, network) run in real time
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("   (another app would open: " + next + ")");
                    otherApps.add(next);
                    continue;
                }
                int keep = stack.size();
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) keep = 0;
                else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int j = stack.size() - 1; j >= 0; j--) {
                        if (stack.get(j).get().getClass().getName().equals(next.getComponent().getClassName())) keep = j;
                    }
                }
                if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
                while (stack.size() > keep) stack.remove(stack.size() - 1).destroy();
                open(next);
            }
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (!stack.get(j).get().isFinishing()) continue;
                boolean wasTop = j == stack.size() - 1;
                ActivityController<? extends Activity> c = stack.remove(j);
                if (wasTop) c.pause().stop();
                c.destroy();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        }
        return this;
    }

    /** Lets the seconds pass even with no activity on screen (services, jobs, workers); then follows what the app opened. */
    public Device pass(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return settle(1);
    }

    /** Turns the device: the activity on screen is made again from its saved state, as Android does; then lets the app settle. */
    public Device rotate() throws Exception {
        stack.get(stack.size() - 1).recreate();
        return settle(2);
    }

    /** Runs the services the app started, as Android would: each is created and handed its intent; then lets the app settle. */
    public Device runServices() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            if (!services.containsKey(cls)) services.put(cls, Robolectric.buildService(cls).create());
            services.get(cls).withIntent(next).startCommand(0, ++startId);
        }
        return pass(3);
    }

    /** Runs the android-job jobs that are due, as the system's job scheduler would start them; then lets the app settle. */
    public Device runJobs() throws Exception {
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            if (request.getScheduledAt() + request.getStartMs() > System.currentTimeMillis()) continue;
            JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("Device"), request.getJobId());
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) common.executeJobRequest(pending, null);
        }
        return pass(3);
    }

    /** A finger's tap on the centre of the topmost shown view (text or id name): it goes to whatever lies on top there; then lets the app settle. */
    public Device press(String what) throws Exception {
        return drag(what, 0);
    }

    /** A finger's horizontal swipe by dx pixels from the centre of the shown view (text or id name); then lets the app settle. */
    public Device drag(String what, int dx) throws Exception {
        return drag(what, dx, 0);
    }

    /**
     * Draws the screen as Android's next frame would (Robolectric has no surface, so it draws none): scroll listeners are
     * told of the scrolls since the last frame; then lets the app settle.
     */
    public Device frame() throws Exception {
        View root = screen();
        ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        return settle(1);
    }

    /** A finger's swipe by dx, dy pixels from the centre of the shown view (text or id name); then lets the app settle. */
    public Device drag(String what, int dx, int dy) throws Exception {
        View v = findTop(what);
        if (v == null) throw new AssertionError("nothing to touch: " + what + " on " + texts());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return settle(3);
    }

    /** The topmost shown view (the last drawn) whose text is (or contains) the given text, or whose id name it is. */
    private View findTop(String what) {
        List<View> all = shown(screen());
        java.util.Collections.reverse(all);
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(what)) return v;
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(what.toLowerCase())) return v;
        for (View v : all) {
            if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f && v.getResources().getResourceEntryName(v.getId()).equals(what)) return v;
        }
        return null;
    }

    /** The activity on screen. */
    public Activity top() {
        if (stack.isEmpty()) throw new AssertionError("the app has closed");
        return stack.get(stack.size() - 1).get();
    }

    public boolean closed() {
        return stack.isEmpty();
    }

    /** What is on screen: a dialog that shows over the activity, or the activity's window. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The visible texts of the screen, in order (hints in brackets). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : shown(screen())) {
            if (!(v instanceof TextView)) continue;
            TextView t = (TextView) v;
            if (t.getText().length() > 0) out.add(t.getText().toString().replace('\n', ' '));
            else if (t.getHint() != null) out.add("[" + t.getHint() + "]");
        }
        return out;
    }

    /**
     * Taps the shown view whose text is (or contains) the given text, or whose id name it is, waiting up to 10 seconds
     * for it to show, as a user would; then lets the app settle.
     */
    public Device tap(String what) throws Exception {
        View v = find(what);
        for (int i = 0; v == null && i < 10 && !stack.isEmpty(); i++) v = settle(1).find(what);
        if (v == null) throw new AssertionError("nothing to tap: " + what + " on " + texts());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle(3);
    }

    /** Types into the focused text field, or the first one shown. */
    public Device type(String text) throws Exception {
        View focus = top().getCurrentFocus();
        EditText edit = focus instanceof EditText && focus.isShown() ? (EditText) focus : null;
        for (View v : shown(screen())) if (edit == null && v instanceof EditText) edit = (EditText) v;
        if (edit == null) throw new AssertionError("no text field on " + texts());
        edit.setText(text);
        return settle(3);
    }

    public Device back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else top().onBackPressed();
        return settle(3);
    }

    /** The framework picture an image view shows in its current state (a star, a tick). */
    public static int picture(View view) {
        return shadowOf(((ImageView) view).getDrawable().getCurrent()).getCreatedFromResId();
    }

    public View find(String what) {
        List<View> all = shown(screen());
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(what)) return v;
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(what.toLowerCase())) return v;
        for (View v : all) {
            if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f && v.getResources().getResourceEntryName(v.getId()).equals(what)) return v;
        }
        return null;
    }

    /** Saves the screen as a PNG (NATIVE graphics). */
    public File screenshot(File png) throws Exception {
        View root = screen();
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static List<View> shown(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
