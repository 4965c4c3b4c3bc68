package com.raldarix.truck;

import android.app.Activity;

/** The Ladder game (paid): a plain screen, titled in the manifest. */
public class LadderCode extends Activity
{
}
