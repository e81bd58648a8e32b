// Stand-in for React Native's native library loader (SoLoader): its .so files are built for
// Android devices and cannot load here, so nothing is loaded.
package com.cyririo.stubs;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

  /**
   * This init is empty, whereas SoLoader's own init sets up where it later looks for native
   * libraries.
   */
  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {
  }

  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return true;
  }
}
