package com.raldarix.truck;

import android.app.Activity;

/** The ABC game: a plain screen, titled in the manifest. */
public class ABCCode extends Activity
{
}
