package com.sylarix.enterprise.tcplib;

import com.sylarix.enterprise.utlib.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Basic TCP endpoint implementation that handles connection establishment and low-level
 * sending and receiving of data.
 */
abstract public class TcpEndpoint {
    private static final Log LOG = new Log(TcpEndpoint.class.getName());
    private static final int READ_CHUNK_SIZE = 8192;

    private volatile Socket mCommSocket;
    private DataInput mInput;
    private DataOutput mOutput;
    private ServerSocket mServerSocket;

    private void closeClientIo() {
        mOutput = null;
        mInput = null;
    }

    private boolean openClientIo() {
        mOutput = Helpers.outgoing(mCommSocket);
        mInput = Helpers.incoming(mCommSocket);
        return mOutput != null && mInput != null;
    }

    private byte[] readPayload(int len) throws IOException {
        byte[] chunk = new byte[Math.min(len, READ_CHUNK_SIZE)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = len;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            mInput.readFully(chunk, 0, count);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    /**
     * Receives next message from remote endpoint.
     *
     * <p>Calls are blocked until message is received from remote endpoint.
     *
     * @return Next message received from remote endpoint or <code>null</code> if connection
     *     is lost or not established.
     */
    protected Message acceptMessage() {
        byte [] data = null;
        try {
            if (mInput != null) {
                int len = mInput.readInt(); // blocks
                if (len >= 0) {
                    data = readPayload(len);
                }
            }
        } catch (EOFException eof) {
            LOG.i("EOF in acceptMessage");
            data = null;
        } catch (IOException e) {
            LOG.e(null, e);
        }
        return (data != null ? new Message(data) : null);
    }

    /**
     * Closes connection to remote endpoint either as client or server (depending on whether
     * {@link #openClientConnection(String, int)} or {@link #waitClientConnection()}
     * were used).
     *
     * <p>Does nothing if connection is not open.
     */
    protected void closeClientConnection() {
        closeClientIo();
        abortClientConnection();
        mCommSocket = null;
    }

    /**
     * Closes the socket of the connection to remote endpoint from another thread, so that a call
     * blocked in {@link #acceptMessage()} returns <code>null</code>; the connection is still
     * closed with {@link #closeClientConnection()}.
     */
    protected void abortClientConnection() {
        Socket socket = mCommSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Nothing we can do here
            }
        }
    }

    /**
     * Returns client-side port number on which the connection to remote endpoint is established.
     *
     * @return Client-side port number or -1 if not connected.
     */
    protected int getClientPort() {
        return (mCommSocket != null ? mCommSocket.getLocalPort() : -1);
    }

    /**
     * Returns port number on this endpoint that is used for {@link #waitClientConnection()}.
     *
     * @return Actual port number that server listens on or -1 if not started.
     */
    protected int getServerPort() {
        return (mServerSocket != null ? mServerSocket.getLocalPort() : -1);
    }

    /**
     * Opens connection to remote endpoint as client.
     *
     * @param host Remote endpoint address.
     * @param port Remote endpoint port.
     *
     * @return <code>true</code> if connection is successfully established,
     *     <code>false</code> otherwise.
     */
    protected boolean openClientConnection(String host, int port) {
        try {
            mCommSocket = new Socket(host, port);
            LOG.i("Client communicating on port " + mCommSocket.getPort());
            mCommSocket.setKeepAlive(true);
        } catch (SecurityException | IllegalArgumentException | IOException e) {
            LOG.e(e.getMessage());
        }

        if (mCommSocket != null && !openClientIo()) {
            closeClientConnection();
        }

        return (mCommSocket != null);
    }

    /**
     * Sends message to remote endpoint.
     *
     * @param message Message object to be sent.
     *
     * @return <code>true</code> if the message is successfully sent to the remote endpoint,
     *     <code>false</code> otherwise.
     */
    protected boolean sendMessage(Message message) {
        boolean success = false;
        if (message != null) {
            byte[] data = message.encode();
            try {
                mOutput.writeInt(data.length);
                if (data.length > 0) {
                    mOutput.write(data);
                }
                success = true;
            } catch (IOException e) {
                LOG.e(null, e);
            }
        }
        return success;
    }

    /**
     * Starts listening for the remote client connection(s).
     *
     * <p>This method will open a server port and set listening on it.
     * To wait for an actual connect, the caller must use {@link #waitClientConnection()}.
     *
     * @param port Server port number. If set to 0, listens on an ephemeral port.
     *     Use {@link #getServerPort()} to query actual port number on which server is listening.
     *
     * @return <code>true</code> if successfully started listening to
     *     an incoming client connection, <code>false</code> in case of an error
     *     (for example, the port could not be bound).
     */
    protected boolean startServer(int port) {
        try {
            mServerSocket = new ServerSocket(port, 1, InetAddress.getByName("localhost"));
            return true;
        } catch (IOException e) {
            LOG.e("could not open socket on port " + Integer.toString(port), e);
        } catch (Exception e) {
            LOG.e(null, e);
        }
        return false;
    }

    /**
     * Stops server - closes server port.
     *
     * <p>Does nothing if not started.
     */
    protected void stopServer() {
        if (mServerSocket != null) {
            if (!mServerSocket.isClosed()) {
                try {
                    mServerSocket.close();
                    LOG.i("Server socket closed");
                } catch (IOException ignore) {
                    // Nothing we can do here
                }
            }
            mServerSocket = null;
        }
    }

    /**
     * Server side method that blocks caller until client connection is accepted
     *
     * @return <code>true</code> if client connection successfully established
     *     or <code>false</code> in case of an error.
     */
    protected boolean waitClientConnection() {
        boolean success = true;
        try {
            mCommSocket = mServerSocket.accept(); // Will be blocked for some time
            LOG.i("Server communicating on port " + mCommSocket.getPort());
        } catch (SocketException ex) {
            if (ex.getMessage().equals("socket closed")) {
                LOG.i("socket closed");
            } else {
                LOG.i(null, ex);
            }
            success = false;
        } catch (IOException ex) {
            LOG.i(null, ex);
            success = false;
        }

        if (mCommSocket != null && !openClientIo()) {
            closeClientConnection();
            success = false;
        }

        return success;
    }
}
