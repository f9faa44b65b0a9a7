/*
 * Implements the handshake and session states shared by both ends of the socket protocol, and
 * leaves application messages to subclasses. The client sends an IAM message carrying a fixed
 * version string and the server answers MSG_OK. After that, each side passes incoming messages to
 * userMessageHandler. Each side keeps mSessionState, where 0 means idle, and unexpected or null
 * input sends it back to 0. A MSG_BYE message ends the session, as does a null reply from the
 * server's handler.
 */
package com.sylarix.enterprise.tcplib;

import com.sylarix.enterprise.utlib.Log;

import java.util.Arrays;

public class BaseProtocol {
    public static final int MSG_OK = 0;
    private static final int MSG_BYE = -1;
    private static final int MSG_IAM = 1;


    public static abstract class Client implements Protocol.Client {
        private static final Log LOG = new Log(Client.class.getName());
        /**
         * 0 idle, 1 IAM sent and waiting for MSG_OK, 2 session running; any value above 0 counts
         * as active.
         */
        private int mSessionState = 0;

        private void reportUnexpectedMessage(Message msg) {
            String str = "unexpected message: ";
            if (msg == null)
                str += "null";
            else
                str += msg;
            LOG.e(str);
        }

        private void reset() {
            mSessionState = 0;
        }

        @Override
        public boolean isSessionActive() {
            return mSessionState > 0;
        }

        @Override
        public Message onMessage(Message msg) {
            Message msgOut = null;
            // Only a null input starts the handshake; a real message arriving while idle is logged
            // and the state stays 0.
            if (mSessionState == 0) {
                if (msg == null) {
                    //send iam
                    mSessionState = 1;
                    LOG.i("Client sending IAM");
                    msgOut = new Message(MSG_IAM, "socklib v0.0");
                } else {
                    reportUnexpectedMessage(msg);
                    reset();
                }
            } else if (msg != null) {
                if (mSessionState == 1) {
                    if (msg.getId() == MSG_OK) {
                        //session is now started then
                        mSessionState = 2;
                        // Null tells the subclass the handshake is done, so it can return the
                        // first application message.
                        msgOut = userMessageHandler(null);
                    } else {
                        reset();
                    }
                } else if (mSessionState == 2) {
                    // A null reply from the handler is returned unchanged, and TcpClient's session
                    // loop treats it as the end.
                    if (msg.getId() != MSG_BYE) {
                        msgOut = userMessageHandler(msg);
                    } else {
                        reset();
                    }
                } else {
                    reportUnexpectedMessage(msg);
                    reset();
                }
            } else {
                reportUnexpectedMessage(msg);
                reset();
            }
            return msgOut;
        }

        protected abstract Message userMessageHandler(Message msgIn);
    }

    public static abstract class Server implements Protocol.Server {
        private static final Log LOG = new Log(Server.class.getName());
        /**
         * 0 waits for IAM; 1 means the handshake succeeded and every later message goes to
         * userMessageHandler.
         */
        private int mSessionState = 0;

        private void reportUnexpectedMessage(Message msg) {
            String str = "unexpected message: ";
            if (msg == null)
                str += "null";
            else
                str += msg;
            LOG.e(str);
        }

        private void reset() {
            mSessionState = 0;
        }

        @Override
        public boolean isSessionActive() {
            return mSessionState > 0;
        }

        /**
         * Compares encoded bytes, so the id, the version string and the absence of extra items
         * must all match; msg must be non-null.
         */
        protected boolean isValidIAm(Message msg) {
            Message msg0 = new Message(MSG_IAM, "socklib v0.0");
            return Arrays.equals(msg.encode(), msg0.encode());
        }

        @Override
        public Message onMessage(Message msgIn) {
            Message msgOut = null;
            if (mSessionState == 0) {
                if (isValidIAm(msgIn)) {
                    LOG.i("Server received IAM");
                    mSessionState = 1;
                    msgOut = new Message(MSG_OK);
                } else {
                    // Anything other than a valid IAM before the handshake is logged, and no reply
                    // is returned.
                    reportUnexpectedMessage(msgIn);
                }
            } else if (msgIn != null) {
                msgOut = userMessageHandler(msgIn);
                // A null or MSG_BYE reply from the handler becomes a plain MSG_BYE and the state
                // returns to idle, so the peer learns that the session ended.
                if (msgOut == null || msgOut.getId() == MSG_BYE) {
                    msgOut = new Message(MSG_BYE);
                    mSessionState = 0;
                }
            } else {
                reportUnexpectedMessage(msgIn);
                mSessionState = 0;
            }
            return msgOut;
        }

        protected abstract Message userMessageHandler(Message msgIn);
    }
}
