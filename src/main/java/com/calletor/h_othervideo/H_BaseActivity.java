/*
 * Common AppCompatActivity parent for screens; it adds no behaviour.
 */
package com.calletor.h_othervideo;

import androidx.appcompat.app.AppCompatActivity;

public class H_BaseActivity extends AppCompatActivity {
}
