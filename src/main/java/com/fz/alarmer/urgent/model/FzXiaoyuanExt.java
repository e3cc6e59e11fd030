/*
 * Subclass of FzXiaoyuan that adds nothing; Serializable is already inherited.
 */
package com.fz.alarmer.urgent.model;

import java.io.Serializable;

public class FzXiaoyuanExt extends FzXiaoyuan implements Serializable{
}
