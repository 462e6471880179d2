/* Starts and stops the stand-in servers of a run, pointing the app at them through the system properties its base URLs read. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Data files are read from the folder named by the system property "stubs.data" (default stubs/data, relative to the
 * working directory). startAll must run before the app's classes read the properties.
 */
public final class Servers {
    private static final List<HttpServer> STARTED = new ArrayList<>();
    private static final List<String> PROPERTIES = new ArrayList<>();

    private Servers() {
    }

    public static synchronized void startAll() {
        if (!STARTED.isEmpty()) {
            return;
        }
        Path data = Path.of(System.getProperty("stubs.data", "stubs/data"));
        try {
            String content = base(ContentServer.start(data.resolve("content.json")));
            set("GRAPHQL_SERVER", content);
            set("MIDDLEWARE_SERVER", content);
            set("ROOT_GAZETTE", content + "assets/");
            String account = base(AccountServer.start());
            set("AGORA_CONNECT_SERVER", account + "connect/");
            set("AGORA_USER_SERVER", account + "user/");
            set("AGORA_PRIME_SERVER", account + "prime/");
            set("PUSH_SERVER", base(PushServer.start()) + "service/device/");
            set("appconsent.server", base(ConsentServer.start(data.resolve("consent.json"))));
            String ope = base(OpeServer.start(data.resolve("ope_remote_config.json")));
            set("ope.remoteConfigUrl", ope + "CUSTOMER/mobile-sdk/config.json");
            set("ope.eventEndpoint", ope + "CUSTOMER/v2/native/event");
            set("ope.audiencesUrl", ope + "%s/v1/targeting");
            set("pleiads.server", base(PleiadsServer.start(data.resolve("pleiads.json"))));
            String brightcove = base(BrightcoveServer.start(data.resolve("brightcove.json")));
            set("PLAYBACK_SERVER", brightcove + "playback/v1/");
            set("METRICS_SERVER", brightcove + "metrics/");
        } catch (IOException e) {
            stopAll();
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stopAll() {
        STARTED.forEach(server -> server.stop(0));
        STARTED.clear();
        PROPERTIES.forEach(System::clearProperty);
        PROPERTIES.clear();
    }

    private static String base(HttpServer server) {
        STARTED.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void set(String name, String value) {
        System.setProperty(name, value);
        PROPERTIES.add(name);
    }
}
