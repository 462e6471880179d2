package fr.fentefen.lefigarov3.launch;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import stubserver.Servers;

/** Surefire's listener: the stand-in servers run for the whole test JVM, started before any app class reads its URLs. */
public class ServersListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Servers.startAll();
    }

    @Override
    public void testRunFinished(Result result) {
        Servers.stopAll();
    }
}
