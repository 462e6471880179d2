package fr.fentefen.lefigarov3.launch;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's run (LaunchApp): the app from its launcher, then the user's steps from -Dapp.steps
 * (tap:TEXT-OR-ID, type:TEXT, back, wait:SECONDS), each followed by the android-job jobs that are due and the screen it
 * leads to: texts printed, PNG saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {

    private int shot;

    @Test
    public void run() throws Exception {
        Device device = new Device().launch().runJobs();
        show(device, "start");
        for (String step : System.getProperty("app.steps", "").split("\\|")) {
            if (step.isEmpty()) continue;
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("tap:")) device.tap(arg);
            else if (step.startsWith("type:")) device.type(arg);
            else if (step.equals("back")) device.back();
            else if (step.startsWith("wait:")) device.settle(Integer.parseInt(arg));
            else throw new IllegalArgumentException("unknown step: " + step);
            device.runJobs(); // as the system's job scheduler would, as time passes
            show(device, step);
        }
    }

    private void show(Device device, String step) throws Exception {
        System.out.println("== after " + step);
        if (device.closed()) {
            System.out.println("   (the app has closed)");
            return;
        }
        System.out.println("   screen: " + device.top().getClass().getName());
        for (String t : device.texts()) System.out.println("   | " + t);
        File png = new File(System.getProperty("app.screens", "target/screens"),
                String.format("%02d-%s.png", shot++, device.top().getClass().getSimpleName()));
        System.out.println("   png: " + device.screenshot(png).getAbsolutePath());
    }
}
