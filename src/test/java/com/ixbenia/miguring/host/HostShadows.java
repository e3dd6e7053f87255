/*
 * Shadow classes that Robolectric applies in place of its own for every run. The three tab shadows
 * have no bodies, so the real TabHost, TabSpec and TabActivity code runs and starts tab content
 * through LocalActivityManager. The sandbox shadow lets that manager treat every intent as an
 * ordinary activity. The ContextImpl shadow checks service intents against the app's target SDK.
 * The two activity shadows supply parent and current activity from the framework's own state.
 */
package com.ixbenia.miguring.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tabs and activity groups (named in robolectric.properties, so they apply to every
 * test and to the launcher). Robolectric's own TabHost, TabSpec and TabActivity shadows record tabs but
 * never start a tab's intent content: these declare the three classes with no implementation, so the real
 * framework code runs. LocalActivityManager asks SdkSandboxActivityAuthority whether an intent is a sandbox
 * activity, which Robolectric's package manager cannot answer: no intent of this app is one. Robolectric's
 * ShadowActivity answers getParent() and its ShadowActivityGroup getCurrentActivity() from fields only tests
 * set: a child of an activity group gets the parent the framework gave it, and a group answers the activity its
 * LocalActivityManager shows. Robolectric refuses every implicit service intent; the phone refuses them only
 * for apps that target Android 5.0 or later, and this one targets 4.4.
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

   /**
    * Extends the group shadow below, so a TabActivity also answers getParent and
    * getCurrentActivity from the framework.
    */
   @Implements(TabActivity.class)
   public static class RealTabActivity extends RealParentActivityGroup {
   }

   /**
    * The class is named by string and marked outside the SDK because it is not part of the public
    * API.
    */
   @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
   public static class NoSandboxActivities {
      @Implementation
      protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
         return false;
      }
   }

   @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
   public static class TargetServiceIntents extends ShadowContextImpl {
      @Override
      protected void validateServiceIntent(Intent service) {
         // With a target SDK of 19 the check is skipped, so an implicit service intent goes
         // through; from 21 upward Robolectric's own check runs and may reject it.
         if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
         }
      }
   }

   @Implements(Activity.class)
   public static class RealParentActivity extends ShadowActivity {
      @RealObject
      private Activity realActivity;

      @Implementation
      protected Activity getParent() {
         // A parent a test set through Robolectric wins; otherwise the framework's mParent field,
         // which it sets when it attaches a child to its parent, is returned.
         Activity parent = super.getParent();
         return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
      }
   }

   @Implements(ActivityGroup.class)
   public static class RealParentActivityGroup extends ShadowActivityGroup {
      @RealObject
      private ActivityGroup realGroup;

      @Implementation
      protected Activity getParent() {
         Activity parent = super.getParent();
         // Repeated here because this shadow extends ShadowActivityGroup rather than
         // RealParentActivity.
         return parent != null ? parent : (Activity) ReflectionHelpers.getField(realGroup, "mParent");
      }

      @Implementation
      protected Activity getCurrentActivity() {
         // Read from the group's LocalActivityManager on every call, so after a tab switch it
         // names the child now shown, or null if none was started.
         return realGroup.getLocalActivityManager().getCurrentActivity();
      }
   }
}
