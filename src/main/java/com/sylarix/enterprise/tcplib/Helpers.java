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
        DataInput piper = null;
        try {
            piper = new DataInputStream(socket.getInputStream());
        }
        catch (IOException e) {
            mLog.e(null, e);
        }
        return piper;
    }

    public static DataOutput outgoing(Socket socket) {
        DataOutput npiper = null;
        try {
            npiper = new DataOutputStream(socket.getOutputStream());
        }
        catch (IOException e) {
            mLog.e(null, e);
        }
        return npiper;
    }
}
