/*
 * Accepts only the single port given at construction. chooseAnother offers that port for any other
 * input and -1 once it has been tried.
 */
package com.sylarix.enterprise.tcplib;

public class PortChooserFixed implements IPortChooser {

    final private int mPort;

    public PortChooserFixed(int port) {
        mPort = port;
    }

    @Override
    public boolean isValid(int port) {
        return port == mPort;
    }

    @Override
    public int chooseAnother(int port) {
        if (port != mPort)
            return mPort;

        return -1;
    }

    @Override
    public void addPreferred(int port) {
    }
}
