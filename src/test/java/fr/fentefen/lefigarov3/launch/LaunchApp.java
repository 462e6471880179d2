package fr.fentefen.lefigarov3.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.Servers;

/**
 * The start command: starts the stand-in servers, then runs the app under Robolectric (AppSession) with the user's
 * steps, given as arguments: tap:TEXT-OR-ID, type:TEXT, back, wait:SECONDS.
 */
public class LaunchApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("app.steps", String.join("|", args));
        // as on a device: Retrofit and OkHttp take the Android platform (callbacks on the main thread)
        System.setProperty("java.vm.name", "Dalvik");
        Servers.startAll();
        Result r = JUnitCore.runClasses(AppSession.class);
        Servers.stopAll();
        for (Failure f : r.getFailures()) System.out.println("LaunchApp: " + f.getTrace());
        System.out.println("LaunchApp: " + (r.wasSuccessful() ? "done" : "failed"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
