package fr.fentefen.lefigarov3.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app under Robolectric (AppSession) with the user's steps, given as arguments:
 * tap:TEXT-OR-ID, type:TEXT, back, wait:SECONDS.
 */
public class LaunchApp {
    public static void main(String[] args) {
        System.setProperty("app.steps", String.join("|", args));
        Result r = JUnitCore.runClasses(AppSession.class);
        for (Failure f : r.getFailures()) System.out.println("LaunchApp: " + f.getTrace());
        System.out.println("LaunchApp: " + (r.wasSuccessful() ? "done" : "failed"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
