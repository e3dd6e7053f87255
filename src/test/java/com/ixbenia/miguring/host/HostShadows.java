package com.ixbenia.miguring.host;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for tabs and activity groups (named in robolectric.properties, so they apply to every
 * test and to the launcher). Robolectric's own TabHost, TabSpec and TabActivity shadows record tabs but
 * never start a tab's intent content: these declare the three classes with no implementation, so the real
 * framework code runs. LocalActivityManager asks SdkSandboxActivityAuthority whether an intent is a sandbox
 * activity, which Robolectric's package manager cannot answer: no intent of this app is one.
 */
public final class HostShadows {
   private HostShadows() {
   }

   @Implements(TabHost.class)
   public static class RealTabHost extends ShadowViewGroup {
   }

   @Implements(TabHost.TabSpec.class)
   public static class RealTabSpec {
   }

   @Implements(TabActivity.class)
   public static class RealTabActivity extends ShadowActivityGroup {
   }

   @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
   public static class NoSandboxActivities {
      @Implementation
      protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
         return false;
      }
   }
}
