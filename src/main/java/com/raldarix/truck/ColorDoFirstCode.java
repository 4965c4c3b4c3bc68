package com.raldarix.truck;

import android.app.Activity;

/** The Color game (paid): a plain screen, titled in the manifest. */
public class ColorDoFirstCode extends Activity
{
}
