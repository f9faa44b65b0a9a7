/*
 * Picks ports in the range 49152–65535, trying preferred ports first and otherwise stepping upward
 * with wrap-around.
 */
package com.sylarix.enterprise.tcplib;

import java.util.ArrayList;

public class PortChooserSequential implements IPortChooser {
    final private ArrayList<Integer> mPreferred = new ArrayList<>();

    @Override
    public boolean isValid(int port) {
        if (port < 49152 || port > 65535)
            return false;
        return true;
    }

    /**
     * Out-of-range ports and repeats are ignored, so the list keeps insertion order without
     * duplicates.
     */
    public void addPreferred(int port) {
        if (isValid(port))
            if (!mPreferred.contains(port))
                mPreferred.add(port);
    }

    @Override
    public int chooseAnother(int badport) {
        // A failed preferred port is removed and the next preferred one, or 49152, is returned;
        // with none preferred, 65535 gives 49152 and 50000 gives 50001.
        int newport = badport;
        if (mPreferred.contains(newport)) {
            // remove badport from preffered but continue search
            mPreferred.remove(Integer.valueOf(newport));
            newport = -1;
        }

        if (!isValid(newport)) {
            if (!mPreferred.isEmpty())
                newport = mPreferred.get(0);
            else {
                newport = 49152;
                if (!isValid(newport))
                    throw new IllegalStateException("Constants.PORT_INITIAL has illegal value");
            }
        } else {
            do {
                if (++newport > 65535)
                    newport = 49152;
            } while (isExcluded(newport));
        }

        return newport;
    }

    private boolean isExcluded(int port) {
        return false;
    }
}
