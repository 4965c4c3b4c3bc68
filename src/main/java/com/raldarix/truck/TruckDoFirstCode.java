package com.raldarix.truck;

import android.app.Activity;

/** The Truck game: a plain screen, titled in the manifest. */
public class TruckDoFirstCode extends Activity
{
}
