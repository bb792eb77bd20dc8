/*
 * Wraps Context.bindService and unbindService behind one shared instance. A bind request first
 * checks the target component with a(Context, Intent); when that check holds, it logs a warning
 * and returns false without binding, and otherwise it returns bindService's result. The four lists
 * are set to the empty list once, in the private constructor.
 */
package com.google.android.gms.common.a;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.b;

import java.util.Collections;
import java.util.List;

public class ConnectionTracker {
   private static final Object IN = new Object();
   private static ConnectionTracker Jh;
   private final List<String> Ji;
   private final List<String> Jj;
   private final List<String> Jk;
   private final List<String> Jl;

   private ConnectionTracker() {
      this.Ji = Collections.EMPTY_LIST;
      this.Jj = Collections.EMPTY_LIST;
      this.Jk = Collections.EMPTY_LIST;
      this.Jl = Collections.EMPTY_LIST;
   }

   // Whether the package of the intent's target component is stopped
   private boolean a(Context context, Intent intent) {
      ComponentName component = intent.getComponent();
      // An intent with no explicit component never passes this check, so implicit binds always go
      // on to bindService.
      return component == null?false:b.c(context, component.getPackageName());
   }

   /**
    * Creates the instance on the first call while holding the IN lock, so concurrent first calls
    * build only one; later calls return that same object.
    */
   public static ConnectionTracker kB() {
      synchronized(IN) {
         if(Jh == null) {
            Jh = new ConnectionTracker();
         }
      }

      return Jh;
   }

   @SuppressLint({"UntrackedBindService"})
   public void a(Context context, ServiceConnection connection) {
      // Passes straight to unbindService without any check.
      context.unbindService(connection);
   }

   public void a(Context context, ServiceConnection connection, String name, Intent intent) {
   }

   public boolean a(Context context, Intent intent, ServiceConnection connection, int flags) {
      // Uses the context's runtime class name as name and delegates to the five-argument overload.
      return this.a(context, context.getClass().getName(), intent, connection, flags);
   }

   @SuppressLint({"UntrackedBindService"})
   public boolean a(Context context, String name, Intent intent, ServiceConnection connection, int flags) {
      // A refused bind never reaches bindService, so the connection gets no callbacks from this
      // call.
      if(this.a(context, intent)) {
         Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
         return false;
      } else {
         return context.bindService(intent, connection, flags);
      }
   }

   public void b(Context context, ServiceConnection connection) {
   }
}
