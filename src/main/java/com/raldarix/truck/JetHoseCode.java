package com.raldarix.truck;

import android.app.Activity;

/** The Hose game: a plain screen, titled in the manifest. */
public class JetHoseCode extends Activity
{
}
