/*
 * Stand-in for the Baidu location SDK (a device: the platform's own location stands in for it).
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
