/*
 * Runs the debug service under Robolectric. One test checks that the launcher activity starts
 * ForegroundService and that the service goes foreground with its notification. The other starts
 * DebugService, reads its port from the session log, drives a real TCP session with a scripted
 * client and checks each reply in order.
 */
package com.sylarix.enterprise.appcat.appcatclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.sylarix.enterprise.appcat.AppcatProtocol;
import com.sylarix.enterprise.tcplib.BaseProtocol;
import com.sylarix.enterprise.tcplib.Message;
import com.sylarix.enterprise.tcplib.TcpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.lang.ref.Reference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DebugServiceTest {

    /** Sends its requests one by one after the handshake and keeps the replies. */
    static class ScriptedClient extends BaseProtocol.Client {
        /**
         * Each incoming message takes the next request; once the queue is empty, poll returns
         * null, and the session ends after the last request.
         */
        final Queue<Message> requests;
        /**
         * Filled on the client's network thread and read on the test thread, so a thread-safe list
         * is used.
         */
        final List<Message> replies = new CopyOnWriteArrayList<>();

        ScriptedClient(Message... requests) {
            this.requests = new LinkedList<>(Arrays.asList(requests));
        }

        @Override
        protected Message userMessageHandler(Message msgIn) {
            // A null msgIn is not a reply and is not kept, so replies line up one to one with
            // requests, eight and eight below.
            if (msgIn != null)
                replies.add(msgIn);
            return requests.poll();
        }
    }

    /**
     * Checks the reply's id, with the message text as the failure description, and returns its
     * decoded arguments.
     */
    private static ArrayList<Object> reply(Message msg, int id) {
        assertEquals(msg.toString(), id, msg.getId());
        return msg.decode();
    }

    @Test
    public void launcherRunsForegroundServiceWithNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the service that the launcher starts, so the service is built
        // and started by hand below.
        Robolectric.buildActivity(AppcatServiceLauncherActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());

        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().get();
        // Notification id 1010 and the channel "appcat_channel" are the values the foreground
        // notification is checked against.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(1010, shadow.getLastForegroundNotificationId());
        assertEquals("appcat_channel", notification.getChannelId());
        assertEquals(R.drawable.ic_launcher_web, notification.getSmallIcon().getResId());
    }

    @Test
    public void desktopToolSessionWithDebugService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        String dataDir = app.getApplicationInfo().dataDir;
        // A fixed seed gives the same content on every run.
        byte[] save = new byte[20000];
        new java.util.Random(7).nextBytes(save);
        Files.write(new File(dataDir, "save.dat").toPath(), save);

        String tag = "qa-session";
        List<String> logged = new CopyOnWriteArrayList<>();
        // java.util.logging holds loggers weakly: keep this one, and its handler, to the end
        Logger sessionLog = Logger.getLogger(tag);
        sessionLog.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });

        // The "data" extra names the java.util.logging logger the service writes to; its lines
        // give the port and the end of the session.
        Intent intent = new Intent(app, DebugService.class).putExtra("data", tag);
        // create() only runs onCreate, so onStartCommand is called to deliver the intent.
        Robolectric.buildIntentService(DebugService.class, intent).create().get().onStartCommand(intent, 0, 1);

        int port = -1;
        Pattern started = Pattern.compile("Debug server started on port (\\d+)");
        // Polls for up to 200 × 50 ms = 10 s; if no started line appears, port stays -1 and the
        // assertion below fails.
        for (int i = 0; i < 200 && port < 0; i++) {
            for (String line : logged) {
                Matcher m = started.matcher(line);
                if (m.find())
                    port = Integer.parseInt(m.group(1));
            }
            Thread.sleep(50);
        }
        assertTrue(port > 0);

        // Order: info, command list, a good read, a path leading out of the data directory, a
        // missing file, a write, id 300, and the list again.
        ScriptedClient protocol = new ScriptedClient(
                new Message(AppcatProtocol.MSG_GET_APP_INFO),
                new Message(AppcatProtocol.MSG_GET_COMMANDS),
                new Message(AppcatProtocol.MSG_READ_PRIVATE_FILE, "save.dat"),
                new Message(AppcatProtocol.MSG_READ_PRIVATE_FILE, "../../etc/hostname"),
                new Message(AppcatProtocol.MSG_READ_PRIVATE_FILE, "missing.dat"),
                new Message(AppcatProtocol.MSG_WRITE_PRIVATE_FILE, "save.dat", new byte[]{1}),
                new Message(300, "ON"),
                new Message(AppcatProtocol.MSG_GET_COMMANDS));
        TcpClient client = new TcpClient(protocol, port);
        client.start();
        String stopped = tag + ": Debug server stopped; result=FINISHED_NORMALLY";
        for (int i = 0; i < 200 && !logged.contains(stopped); i++)
            Thread.sleep(50);
        client.stop();
        Reference.reachabilityFence(sessionLog);

        assertTrue(logged.toString(), logged.contains(stopped));
        List<Message> replies = protocol.replies;
        // Errors do not end the session, so all eight requests are answered.
        assertEquals(8, replies.size());
        JSONObject info = new JSONObject((String) reply(replies.get(0), BaseProtocol.MSG_OK).get(0));
        assertEquals("com.sylarix.zoo_m3.gplay", info.getString("packageName"));
        assertEquals("2.4.0", info.getString("versionName"));
        assertEquals(dataDir, info.getString("dataDir"));
        assertEquals(BuildConfig.TIMESTAMP, info.getString("buildTimestamp"));
        // The command list is empty, so this service has no extension handlers.
        assertTrue(reply(replies.get(1), BaseProtocol.MSG_OK).isEmpty());
        assertArrayEquals(save, (byte[]) reply(replies.get(2), BaseProtocol.MSG_OK).get(0));
        // Replies 3 to 6 are errors in request order: the escaping path, the missing file, the
        // write refused because unsafe handlers are off, and id 300 with no handler.
        String[] reasons = {"not a private file", "cannot access", "unsafe", "unknown command"};
        for (int i = 0; i < reasons.length; i++)
            assertTrue(((String) reply(replies.get(3 + i), AppcatProtocol.MSG_ERROR).get(0)).contains(reasons[i]));
        assertTrue(reply(replies.get(7), BaseProtocol.MSG_OK).isEmpty());
        // The refused write left save.dat unchanged.
        assertArrayEquals(save, Files.readAllBytes(new File(dataDir, "save.dat").toPath()));
    }
}
