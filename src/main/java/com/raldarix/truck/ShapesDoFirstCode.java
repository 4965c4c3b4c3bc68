package com.raldarix.truck;

import android.app.Activity;

/** The Shapes game (paid): a plain screen, titled in the manifest. */
public class ShapesDoFirstCode extends Activity
{
}
