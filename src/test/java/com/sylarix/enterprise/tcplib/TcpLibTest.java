/*
 * Tests the TCP library on its own: the message encoding round trip, the two port choosers, the
 * handshake and goodbye between the BaseProtocol client and server, and that stop() ends a
 * TcpClient or TcpServer whose peer never sends anything.
 */
package com.sylarix.enterprise.tcplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class TcpLibTest {

    @Test
    public void messageRoundTripsAllFourTypes() {
        byte[] bytes = {0, -1, 127};
        // A byte, an int, a String with a non-ASCII letter and a byte array go through encode and
        // back, and decode returns them in the same order.
        Message decoded = new Message(new Message(42, (byte) -5, -70000, "Zoo ü", bytes).encode());
        assertEquals(42, decoded.getId());
        ArrayList<Object> objs = decoded.decode();
        assertEquals((byte) -5, objs.get(0));
        assertEquals(-70000, objs.get(1));
        assertEquals("Zoo ü", objs.get(2));
        assertArrayEquals(bytes, (byte[]) objs.get(3));
    }

    @Test
    public void portChoosersKeepToTheirPorts() {
        // A fixed chooser accepts only its own port, offers that port for any other, and gives -1
        // when asked to replace its own port.
        PortChooserFixed fixed = new PortChooserFixed(50000);
        assertTrue(fixed.isValid(50000));
        assertFalse(fixed.isValid(50001));
        assertEquals(50000, fixed.chooseAnother(50001));
        assertEquals(-1, fixed.chooseAnother(50000));

        PortChooserSequential sequential = new PortChooserSequential();
        // 49151 is rejected and 80 or 65535 lead to 49152, so the range starts at 49152 and wraps
        // to it; inside the range, the next port is offered.
        assertFalse(sequential.isValid(49151));
        assertEquals(49152, sequential.chooseAnother(80));
        assertEquals(50001, sequential.chooseAnother(50000));
        assertEquals(49152, sequential.chooseAnother(65535));
        // After these calls the chain is 80 → 60000 → 61000 → 49152: preferred ports come first in
        // the order added, then the start of the range, and 80 is never offered.
        sequential.addPreferred(80);
        sequential.addPreferred(60000);
        sequential.addPreferred(61000);
        assertEquals(60000, sequential.chooseAnother(80));
        assertEquals(61000, sequential.chooseAnother(60000));
        assertEquals(49152, sequential.chooseAnother(61000));
    }

    @Test
    public void handshakeRulesOfBothSides() {
        BaseProtocol.Server server = new BaseProtocol.Server() {
            @Override
            protected Message userMessageHandler(Message msgIn) {
                // Only id 7 is answered; any other id gets null.
                return msgIn.getId() == 7 ? new Message(BaseProtocol.MSG_OK) : null;
            }
        };
        // A handshake naming another library or version gets no reply and no session.
        assertNull(server.onMessage(new Message(1, "another v1")));
        assertFalse(server.isSessionActive());

        BaseProtocol.Client client = new BaseProtocol.Client() {
            @Override
            protected Message userMessageHandler(Message msgIn) {
                return new Message(7);
            }
        };
        // onMessage(null) gives the client's handshake message; the server's MSG_OK then makes the
        // client send its first user message, id 7.
        Message iam = client.onMessage(null);
        assertEquals(BaseProtocol.MSG_OK, server.onMessage(iam).getId());
        assertEquals(7, client.onMessage(new Message(BaseProtocol.MSG_OK)).getId());
        assertEquals(BaseProtocol.MSG_OK, server.onMessage(new Message(7)).getId());
        // a reply of null from the handler ends the server's session with a goodbye
        Message bye = server.onMessage(new Message(8));
        assertFalse(server.isSessionActive());
        // The client answers the goodbye with null, which ends its own session too.
        assertNull(client.onMessage(bye));
        assertFalse(client.isSessionActive());
    }

    @Test(timeout = 10000)
    public void stopEndsASessionWhosePeerSendsNothing() throws Exception {
        BaseProtocol.Client clientProtocol = new BaseProtocol.Client() {
            @Override
            protected Message userMessageHandler(Message msgIn) {
                return null;
            }
        };
        try (ServerSocket silentServer = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            TcpClient client = new TcpClient(clientProtocol, silentServer.getLocalPort());
            client.start();
            try (Socket ignored = silentServer.accept()) {
                Thread.sleep(200);   // the client has sent its IAM and waits for the reply
                client.stop();
                assertFalse(client.isStarted());
            }
        }

        TcpServer server = new TcpServer();
        server.start(new BaseProtocol.Server() {
            @Override
            protected Message userMessageHandler(Message msgIn) {
                return null;
            }
        });
        // The server runs on its own thread, so the code waits until it listens, then until a
        // client is connected (client port no longer -1), before calling stop.
        while (!server.isListening())
            Thread.sleep(10);
        try (Socket silentClient = new Socket("localhost", server.getServerPort())) {
            while (server.getClientPort() == -1)
                Thread.sleep(10);
            server.stop();
            assertFalse(server.isStarted());
        }
    }
}
