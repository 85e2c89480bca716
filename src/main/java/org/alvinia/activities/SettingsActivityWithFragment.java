package org.alvinia.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen, which Director starts. Its preferences are not written yet.
 */
public class SettingsActivityWithFragment extends AppCompatActivity {
}
