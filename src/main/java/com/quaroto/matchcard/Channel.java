package com.quaroto.matchcard;

import android.app.Activity;

public class Channel extends Activity {
}
