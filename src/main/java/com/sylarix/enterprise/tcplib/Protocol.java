package com.sylarix.enterprise.tcplib;

/**
 * Protocol entry points driven by {@link TcpClient} and {@link TcpServer}.
 */
public class Protocol {

    public interface Client {
        boolean isSessionActive();

        /**
         * @param msg Message received from the server, or null to open the session.
         * @return Message to send, or null to end the session.
         */
        Message onMessage(Message msg);
    }

    public interface Server {
        boolean isSessionActive();

        /**
         * @param msg Message received from the client.
         * @return Reply to send, or null to end the session.
         */
        Message onMessage(Message msg);
    }
}
