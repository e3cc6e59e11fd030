/*
 * Stand-in for the Baidu map SDK: something added to the map.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    int zIndex;
    Bundle extraInfo;

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
