/*
 * Extends FzXiaoyuanPerson with a package-private FzXiaoyuan reference behind a getter and setter.
 * The object is serialized along with the person, since FzXiaoyuan is Serializable.
 */
package com.fz.alarmer.urgent.model;

import java.io.Serializable;

public class FzXiaoyuanPersonExt extends FzXiaoyuanPerson implements Serializable {

    FzXiaoyuan fzXiaoyuan;

    public FzXiaoyuan getFzXiaoyuan() {
        return fzXiaoyuan;
    }

    public void setFzXiaoyuan(FzXiaoyuan fzXiaoyuan) {
        this.fzXiaoyuan = fzXiaoyuan;
    }
}
