/*
 * Stand-in for the Baidu map SDK: a text at a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
    final String text;
    final LatLng position;

    Text(String text, LatLng position) {
        this.text = text;
        this.position = position;
    }
}
