package com.raldarix.truck;

import android.app.Activity;

/** The Sirens game: a plain screen, titled in the manifest. */
public class SirensCode extends Activity
{
}
