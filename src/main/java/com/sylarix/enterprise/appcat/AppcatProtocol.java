package com.sylarix.enterprise.appcat;

import com.sylarix.enterprise.tcplib.BaseProtocol;
import com.sylarix.enterprise.tcplib.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The debug service's commands on top of {@link BaseProtocol}. Built-in ids are below 300; the
 * ids from 300 on belong to the extension's handlers.
 */
public class AppcatProtocol {
    /** Reply to a command that failed; its one string is the reason. */
    public static final int MSG_ERROR = 2;
    /** Replies with the application's AppInfo JSON. */
    public static final int MSG_GET_APP_INFO = 100;
    /** Replies with the usage() of every extension handler, in order. */
    public static final int MSG_GET_COMMANDS = 101;
    /** (file name) replies with the bytes of that file in the private data directory. */
    public static final int MSG_READ_PRIVATE_FILE = 102;
    /** (file name, bytes) writes that file in the private data directory; an unsafe handler. */
    public static final int MSG_WRITE_PRIVATE_FILE = 103;

    public static abstract class Server extends BaseProtocol.Server {
        protected ArrayList<ICommandHandler> mExtendedHandlers;

        public Server() {
        }

        public abstract boolean enableUnsafeHandlers();

        public abstract String getAppInfo();

        /**
         * @return The file of that name in the private data directory, or null when the name
         *     leads out of it.
         */
        public abstract File getPrivateFile(String filename);

        private static Message error(String reason) {
            return new Message(MSG_ERROR, reason);
        }

        @Override
        protected Message userMessageHandler(Message msgIn) {
            switch (msgIn.getId()) {
                case MSG_GET_APP_INFO:
                    return new Message(BaseProtocol.MSG_OK, getAppInfo());
                case MSG_GET_COMMANDS: {
                    ArrayList<Object> usages = new ArrayList<>();
                    for (ICommandHandler handler : mExtendedHandlers)
                        usages.add(handler.usage());
                    return new Message(BaseProtocol.MSG_OK, usages.toArray());
                }
                case MSG_READ_PRIVATE_FILE:
                case MSG_WRITE_PRIVATE_FILE:
                    return privateFile(msgIn);
            }
            for (ICommandHandler handler : mExtendedHandlers)
                if (handler.getId() == msgIn.getId()) {
                    try {
                        return handler.handleMessage(msgIn);
                    } catch (RuntimeException e) {
                        return error("command " + msgIn.getId() + " failed: " + e);
                    }
                }
            return error("unknown command " + msgIn.getId());
        }

        private Message privateFile(Message msgIn) {
            boolean write = msgIn.getId() == MSG_WRITE_PRIVATE_FILE;
            if (write && !enableUnsafeHandlers())
                return error("unsafe commands are disabled");
            ArrayList<Object> args = msgIn.decode();
            if (args.isEmpty() || !(args.get(0) instanceof String))
                return error("file name expected");
            File file = getPrivateFile((String) args.get(0));
            if (file == null)
                return error("not a private file: " + args.get(0));
            try {
                if (!write)
                    return new Message(BaseProtocol.MSG_OK, Files.readAllBytes(file.toPath()));
                if (args.size() < 2 || !(args.get(1) instanceof byte[]))
                    return error("file bytes expected");
                Files.write(file.toPath(), (byte[]) args.get(1));
                return new Message(BaseProtocol.MSG_OK);
            } catch (IOException e) {
                return error("cannot access " + args.get(0) + ": " + e);
            }
        }
    }
}
