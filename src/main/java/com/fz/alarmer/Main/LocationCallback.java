/*
 * Receives a location fix together with its integer location type code.
 */
package com.fz.alarmer.Main;

import com.baidu.location.BDLocation;

public interface LocationCallback {

    void onLocation(int type, BDLocation location);
}
