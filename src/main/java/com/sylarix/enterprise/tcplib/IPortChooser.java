package com.sylarix.enterprise.tcplib;

public interface IPortChooser {
    boolean isValid(int port);

    /**
     * @return Port to try instead of the given one, or -1 when there is none.
     */
    int chooseAnother(int port);

    void addPreferred(int port);
}
