package fr.fentefen.lefigarov3.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The app in its host: Robolectric starts the Application from the manifest, launches the launcher activity, runs the
 * main looper while time passes and follows each activity the app starts. Steps come from -Dapp.steps (LaunchApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    /** Creates the content providers of the manifest, as Android does when the process starts. */
    public static void installProviders() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Android names the main process after the package; Robolectric leaves it null (WorkManager compares them)
        if (app.getApplicationInfo().processName == null) app.getApplicationInfo().processName = app.getPackageName();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
    }

    @Test
    public void run() throws Exception {
        installProviders();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
        settle(8);
        show("start");
        for (String step : System.getProperty("app.steps", "").split("\\|")) {
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            Activity current = top();
            if (step.startsWith("tap:")) {
                View v = find(current.getWindow().getDecorView(), arg);
                if (v == null) throw new AssertionError("nothing to tap: " + arg);
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
            } else if (step.startsWith("type:")) {
                View focus = current.getCurrentFocus();
                EditText edit = focus instanceof EditText ? (EditText) focus : firstEdit(current.getWindow().getDecorView());
                if (edit == null) throw new AssertionError("no text field");
                edit.setText(arg);
            } else if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Integer.parseInt(arg));
            }
            settle(3);
            show(step);
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
    }

    /**
     * Runs the main looper for the given seconds. As Android's task: only the top activity is resumed; one that the app
     * starts goes on top (CLEAR_TOP / CLEAR_TASK drop those below it); one that finishes is destroyed.
     */
    private void settle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50); // the app's background threads (workers, loaders, network) run in real time
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("   (another app would open: " + next + ")");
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
                start(next);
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
    }

    private Activity top() {
        if (stack.isEmpty()) throw new AssertionError("the app has closed");
        return stack.get(stack.size() - 1).get();
    }

    private void show(String step) throws Exception {
        System.out.println("== after " + step);
        if (stack.isEmpty()) {
            System.out.println("   (the app has closed)");
            return;
        }
        Activity a = top();
        View root = a.getWindow().getDecorView();
        System.out.println("   screen: " + a.getClass().getName());
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (String t : texts) System.out.println("   | " + t);
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("app.screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png.getAbsolutePath());
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().replace('\n', ' '));
        else if (v instanceof TextView && ((TextView) v).getHint() != null) out.add("[" + ((TextView) v).getHint() + "]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown view whose text is the argument (or contains it), or whose id name is the argument. */
    private static View find(View root, String what) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(what)) return v;
        for (View v : all) if (v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(what.toLowerCase())) return v;
        for (View v : all) {
            if (v.getId() == View.NO_ID || v.getId() < 0x7f000000) continue;
            if (v.getResources().getResourceEntryName(v.getId()).equals(what)) return v;
        }
        return null;
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static EditText firstEdit(View root) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) if (v instanceof EditText) return (EditText) v;
        return null;
    }
}
