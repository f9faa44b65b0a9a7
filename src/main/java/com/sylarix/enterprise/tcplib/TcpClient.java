/*
 * Connects to a localhost port on a background thread and runs one Protocol.Client session over
 * the connection. The session loop first sends the protocol's opening message. It then reads a
 * message and sends the protocol's reply, repeating until the protocol ends the session. The loop
 * also exits when no message arrives, the reply is null, a send fails or stop is requested. stop
 * sets the flag, aborts the connection and joins the thread, after which start may be called
 * again.
 */
package com.sylarix.enterprise.tcplib;

import com.sylarix.enterprise.utlib.Log;

public class TcpClient {
    private static final Log LOG = new Log(TcpClient.class.getName());

    private class RunnableImpl extends TcpEndpoint implements Runnable {
        private volatile boolean mStopFlag = false;

        private boolean session() {
            boolean res = true;
            // Null input asks the protocol for its opening message.
            Message msgOut = mProtocol.onMessage(null);
            if (!sendMessage(msgOut)) {
                LOG.e("error in write");
                return false;
            }
            do {
                if (mStopFlag)
                    break;
                Message msgIn = acceptMessage();
                if (msgIn == null)
                    break;
                msgOut = mProtocol.onMessage(msgIn);
                if (msgOut == null)
                    break;
                if (!sendMessage(msgOut)) {
                    res = false;
                    break;
                }
            } while (mProtocol.isSessionActive());
            return res;
        }

        @Override
        public void run() {
            LOG.i("Trying port " + Integer.toString(mPort));
            if (openClientConnection("localhost", mPort)) {
                LOG.i("connection opened");
                if (session())
                    mStopFlag = true;
                closeClientConnection();
                LOG.i("connection closed");
            }
        }

        /**
         * Sets the flag before aborting so the loop exits at its next check.
         */
        public void stop() {
            mStopFlag = true;
            abortClientConnection();
        }
    }

    private final Protocol.Client mProtocol;
    private int mPort;
    private Thread mThread;
    private RunnableImpl mRunnable;


    public TcpClient(Protocol.Client protocol, int port) {
        if (protocol == null)
            throw new NullPointerException("Protocol is null");
        mProtocol = protocol;
        mPort = port;
    }

    public boolean isStarted() {
        return mThread != null && mThread.isAlive();
    }

    public void start() {
        // One thread per client until stop clears mThread; a second start without stop throws.
        if (mThread != null)
            throw new IllegalStateException("Thread already started");
        mRunnable = new RunnableImpl();
        mThread = new Thread(mRunnable);
        mThread.start();
    }

    public void stop() {
        if (mThread != null) {
            mRunnable.stop();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            mThread = null;
            mRunnable = null;
        }
    }
}
