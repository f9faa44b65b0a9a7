/*
 * Wraps a socket's input and output streams in DataInputStream and DataOutputStream for reading
 * and writing binary values. On an IOException each method logs the error and returns null, so
 * callers must check the result.
 */
package com.sylarix.enterprise.tcplib;

import com.sylarix.enterprise.utlib.Log;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class Helpers {
    private static final Log mLog = new Log(Helpers.class.getName());

    public static DataInput incoming(Socket socket) {
        DataInput input = null;
        try {
            input = new DataInputStream(socket.getInputStream());
        }
        catch (IOException e) {
            mLog.e(null, e);
        }
        return input;
    }

    public static DataOutput outgoing(Socket socket) {
        DataOutput output = null;
        try {
            output = new DataOutputStream(socket.getOutputStream());
        }
        catch (IOException e) {
            mLog.e(null, e);
        }
        return output;
    }
}
