/*
 * Holds a single mutable static flag, enabled, which starts as true.
 */
package com.fz.alarmer;

public class AppConfig {
    public static boolean enabled = true;
}
