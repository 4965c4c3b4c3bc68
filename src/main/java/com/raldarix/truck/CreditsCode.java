package com.raldarix.truck;

import android.app.Activity;

/** The credits screen: a plain screen, titled in the manifest. */
public class CreditsCode extends Activity
{
}
