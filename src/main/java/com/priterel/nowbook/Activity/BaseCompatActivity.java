/*
 * An AppCompatActivity subclass that adds no fields or behaviour.
 */
package com.priterel.nowbook.Activity;

import android.support.v7.app.AppCompatActivity;

public class BaseCompatActivity extends AppCompatActivity {

}
