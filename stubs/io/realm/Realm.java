// Stand-in for the Realm database, whose served build is native code the JVM cannot load: init does nothing.
package io.realm;

import android.content.Context;

public class Realm {
    public static void init(Context context) {
    }
}
