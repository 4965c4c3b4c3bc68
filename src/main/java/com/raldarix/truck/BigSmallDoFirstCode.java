package com.raldarix.truck;

import android.app.Activity;

/** The Big/Small game (paid): a plain screen, titled in the manifest. */
public class BigSmallDoFirstCode extends Activity
{
}
