package com.sylarix.enterprise.tcplib;

import com.sylarix.enterprise.utlib.Log;

/**
 * TCP server class that accepts a single client connection.
 *
 * <p>Supported protocols and handlers are described by {@link Protocol.Server} classes.
 *
 * <p>Not thread-safe: start <b>and</b> stop methods must be called on the same thread.
 */
public class TcpServer {
    private static final Log LOG = new Log(TcpServer.class.getName());

    private Protocol.Server mProtocol;
    private Result mResult;

    private RunnableImpl mRunnable;
    private Thread mThread;

    private class RunnableImpl extends TcpEndpoint implements Runnable {
        private volatile boolean mIsListening = false;

        private boolean session() {
            LOG.i("waiting initial message");

            Message nextMessage = acceptMessage();
            if (nextMessage != null) {
                Message messageToSend = mProtocol.onMessage(nextMessage);

                // Session activity is only checked after the initial message
                if (mProtocol.isSessionActive()) {
                    while (sendMessage(messageToSend)) {
                        nextMessage = acceptMessage();
                        if (nextMessage == null) {
                            break;
                        }

                        Message replyMessage = mProtocol.onMessage(nextMessage);
                        if (replyMessage == null) {
                            break;
                        }

                        messageToSend = replyMessage;
                    }
                    return true;
                }
            }

            return false;
        }

        @Override
        public void run() {
            if (startServer(0)) {
                mIsListening = true;

                LOG.i("listening on port " + getServerPort());
                mResult = Result.FINISHED_NORMALLY;
                if (waitClientConnection()) {
                    LOG.i("accepted connection");
                    session();

                    closeClientConnection();
                    LOG.i("connection closed");
                }
                mIsListening = false;
                stopServer();
            } else {
                mResult = Result.COULD_NOT_START;
            }
        }

        public void stop() {
            stopServer();
            abortClientConnection();
        }
    }

    /**
     * Result of backend session execution.
     */
    public enum Result {
        /**
         * Server did not start a session yet.
         */
        NONE,

        /**
         * Server successfully started listening.
         */
        FINISHED_NORMALLY,

        /**
         * Server could not start listening to a port.
         */
        COULD_NOT_START,
    }

    /**
     * Returns client-side port number of the active connection to remote client.
     *
     * @return Client port number or -1 if no client is connected.
     */
    public int getClientPort() {
        return (mRunnable != null ? mRunnable.getClientPort() : -1);
    }

    /**
     * Returns last result of backend session execution.
     *
     * @return Last backend session execution result.
     */
    public Result getResult() {
        return mResult;
    }

    /**
     * Returns server port number on which server listens for remote client connections.
     *
     * <p>This value is automatically assigned by the system.
     *
     * @return Actual server port number that server listens or -1 if the server is not started.
     */
    public int getServerPort() {
        return (mRunnable != null ? mRunnable.getServerPort() : -1);
    }

    /**
     * Returns indication that the server is accepting connections from remote clients.
     *
     * @return <code>true</code> if the server is accepting connections from remote clients,
     *     <code>false</code> otherwise.
     */
    public boolean isListening() {
        return (mRunnable != null && mRunnable.mIsListening);
    }

    /**
     * Returns indication that this server is started.
     *
     * @return <code>true</code> if this server is already started
     *     and {@link #stop()} is expected to be called in future, <code>false</code> otherwise.
     */
    public boolean isStarted() {
        return (mThread != null && mThread.isAlive());
    }

    /**
     * Starts backend server with managed lifecycle and given protocol entry point.
     *
     * @param protocol Protocol entry point. Must not be null.
     *
     * @throws IllegalStateException if this server is already started.
     * @throws IllegalArgumentException if <code>protocol</code> is null.
     */
    public void start(Protocol.Server protocol) {
        if (mThread != null) {
            throw new IllegalStateException("Thread already started");
        } if (protocol == null) {
            throw new IllegalArgumentException("Protocol must not be null");
        }

        mProtocol = protocol;
        mResult = Result.NONE;
        mRunnable = new RunnableImpl();
        mThread = new Thread(mRunnable);
        mThread.start();
    }

    /**
     * Stops backend server with preliminary established connection
     * and waits until server thread is finished.
     */
    public void stop() {
        if (mThread != null) {
            mRunnable.stop();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // The worker still runs: stay started, so that stop() can be called again
                Thread.currentThread().interrupt();
                return;
            }
            mThread = null;
            mRunnable = null;
        }
    }
}
