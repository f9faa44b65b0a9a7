/*
 * Gives the store build its own game activity, adding nothing to GameActivity.
 */
package com.sylarix.zoo_m3.gplay;

import com.sylarix.zoom3.lib.GameActivity;

public class StoreActivity extends GameActivity {
}
