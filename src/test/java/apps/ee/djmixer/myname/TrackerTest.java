/*
 * Checks that the app's install-referrer receiver reports the referral to a web service as a form
 * POST. A local HTTP server is set up as the JVM's HTTP proxy, so the outgoing request lands on it
 * instead of the real host. The receiver is looked up through the package manager, created and
 * handed the broadcast. The test then takes the one captured request from a queue and checks its
 * method, URL, content type and decoded fields.
 */
package apps.ee.djmixer.myname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    HttpServer server;

    @After
    public void tearDown() {
        // Proxy properties are global to the JVM, so they are cleared here to keep later tests
        // from sending traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void theInstallReferrerIsPostedAsAForm() throws Exception {
        // Capacity one: only the first request is kept, and add throws on a second request while
        // the first is still unread.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // proxy port is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // java.net HTTP connections honour these properties, so a plain http request to any host
        // is sent to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        // The system hands the broadcast to the receiver that the manifest names.
        Context app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "com.example.from").setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
        // Exactly one receiver in this package must answer the action.
        assertEquals(1, receivers.size());
        // The receiver is built by reflection from the resolved class name, so the test depends
        // only on what the manifest declares.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(app, referrer);
        // The request may be sent from another thread. poll gives null after 20 seconds, and the
        // startsWith call then throws and fails the test.
        String request = received.poll(20, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("POST http://referrals.example/appmaster/api/v1/referal_downloads application/x-www-form-urlencoded"));
        assertTrue(request, request.contains("from_package_name=com.example.from"));
        assertTrue(request, request.contains("to_package_name=apps.ee.djmixer.myname"));
    }
}
