/*
 * Drives AppcatProtocol.Server directly, without sockets. openSession builds a server whose
 * private files live in a temporary folder and which has one extension handler on id 300, then
 * completes the handshake. Each test feeds messages to onMessage and checks the reply ids and the
 * decoded contents.
 */
package com.sylarix.enterprise.appcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylarix.enterprise.tcplib.BaseProtocol;
import com.sylarix.enterprise.tcplib.Message;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class AppcatProtocolTest {
    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    /** A session past its handshake, with unsafe handlers on and one extension handler. */
    private AppcatProtocol.Server openSession() {
        // Unsafe handlers are on so that the write command gets through. getPrivateFile never
        // returns null here, so the path-escape refusal is not reached in these tests.
        AppcatProtocol.Server server = new AppcatProtocol.Server() {
            @Override public boolean enableUnsafeHandlers() { return true; }
            @Override public String getAppInfo() { return "{}"; }
            @Override public File getPrivateFile(String filename) { return new File(dataDir.getRoot(), filename); }
        };
        // The Server constructor leaves this list null, so it must be filled before any message
        // that walks it, such as MSG_GET_COMMANDS or an id with no built-in case.
        server.mExtendedHandlers = new ArrayList<>();
        server.mExtendedHandlers.add(new ICommandHandler() {
            @Override public int getId() { return 300; }
            @Override public Message handleMessage(Message message) {
                // An empty message makes get(0) throw IndexOutOfBoundsException, which the server
                // turns into an MSG_ERROR reply.
                return new Message(BaseProtocol.MSG_OK, ((String) message.decode().get(0)).toUpperCase());
            }
            @Override public String usage() {
                return new CheatDescriptor("Shout", 300, new CheatDescriptor.Parameter[]{
                        new CheatDescriptor.Parameter("Text", CheatDescriptor.Parameter.Type.String),
                        new CheatDescriptor.Parameter("State", new String[]{"ON", "OFF"})}).describe();
            }
        });
        // Handshake: id 1 with this version string is answered with MSG_OK, and the session is
        // then active.
        assertEquals(BaseProtocol.MSG_OK, server.onMessage(new Message(1, "socklib v0.0")).getId());
        return server;
    }

    @Test
    public void extensionCommandsAreDescribedAndServedByTheirIds() throws Exception {
        AppcatProtocol.Server server = openSession();
        // With a single handler, the MSG_GET_COMMANDS reply holds one string, its describe() JSON.
        JSONObject usage = new JSONObject((String) server.onMessage(new Message(AppcatProtocol.MSG_GET_COMMANDS)).decode().get(0));
        assertEquals("Shout", usage.getString("name"));
        assertEquals(300, usage.getInt("id"));
        assertEquals("String", usage.getJSONArray("params").getJSONObject(0).getString("type"));
        assertEquals("OFF", usage.getJSONArray("params").getJSONObject(1).getJSONArray("choices").getString(1));

        assertEquals("HI", server.onMessage(new Message(300, "hi")).decode().get(0));
        // a handler that throws on a missing argument is answered with an error; the session goes on
        assertEquals(AppcatProtocol.MSG_ERROR, server.onMessage(new Message(300)).getId());
        assertTrue(server.isSessionActive());
    }

    @Test
    public void unsafeWriteIsServedWhenEnabled() throws Exception {
        AppcatProtocol.Server server = openSession();
        byte[] bytes = {1, 2, 3};
        // A write with a name and bytes succeeds; the same name without bytes passes the name
        // check and then fails on the missing bytes.
        assertEquals(BaseProtocol.MSG_OK, server.onMessage(new Message(AppcatProtocol.MSG_WRITE_PRIVATE_FILE, "a.bin", bytes)).getId());
        assertArrayEquals(bytes, Files.readAllBytes(new File(dataDir.getRoot(), "a.bin").toPath()));
        assertEquals(AppcatProtocol.MSG_ERROR, server.onMessage(new Message(AppcatProtocol.MSG_WRITE_PRIVATE_FILE, "a.bin")).getId());
    }
}
