/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.fz.alarmer.Main;

import android.support.v7.app.AppCompatActivity;

public class MyBaseAppCompatActivity extends AppCompatActivity {
}
