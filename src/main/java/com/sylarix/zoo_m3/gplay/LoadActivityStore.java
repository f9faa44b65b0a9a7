/*
 * Names StoreActivity as the activity the shared launcher starts after its checks.
 */
package com.sylarix.zoo_m3.gplay;

import com.sylarix.zoom3.lib.LoadActivityBase;

public class LoadActivityStore extends LoadActivityBase {

    @Override
    protected Class<?> getActivityClass() {
        return StoreActivity.class;
    }

}
