/*
 * Runs every listed adapter concurrently and settles on one lj result. i builds an li for each
 * string in each le's amb list, hands a Callable that runs it to qx.a along with a new cached
 * thread pool, and records each returned rw future with its li in anf. When and is 2, k waits on
 * the futures within a shared time budget and keeps the non-null result with amT 0 whose amY.tf()
 * is highest; otherwise j returns the first such result in list order. Both then post a task
 * through qy.awJ that cancels every li except the chosen one, and both append each result they
 * read to ang, which sY returns. cancel sets ane under xw so that callables and later j or k calls
 * return early.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@nv
public class ll implements ld {
   private final Context mContext;
   private final zzmk ana;
   private final lp BF;
   private final long anb;
   private final long anc;
   private final lf amK;
   private final boolean Yd;
   private final boolean amM;
   private final int and;
   private final Object xw = new Object();
   /**
    * Set only by cancel and never cleared here; j, k and each callable read it while holding xw.
    */
   private boolean ane = false;
   /**
    * Links each future to its li, so the chosen future's li is kept while the rest, or all of
    * them, are cancelled.
    */
   private final Map<rw<lj>, li> anf = new HashMap<>();
   /**
    * Collects every result read from a future, null ones included, in the order they were read.
    */
   private List<lj> ang = new ArrayList<>();

   public ll(Context context, zzmk ana, lp BF, lf amK, boolean Yd, boolean amM, long anb, long anc, int and) {
      this.mContext = context;
      this.ana = ana;
      this.BF = BF;
      this.amK = amK;
      this.Yd = Yd;
      this.amM = amM;
      this.anb = anb;
      this.anc = anc;
      this.and = and;
   }

   // Cancels every pending adapter except the given one
   private void a(final rw<lj> keep) {
      // The cancelling runs as a Runnable posted through qy.awJ rather than inline on the calling
      // thread.
      qy.awJ.post(new Runnable() {
         @Override
         public void run() {
            Iterator<rw<lj>> iterator = ll.this.anf.keySet().iterator();

            while(iterator.hasNext()) {
               rw<lj> future = iterator.next();
               // Compares by identity; when keep is null, every li in anf is cancelled.
               if(future != keep) {
                  ll.this.anf.get(future).cancel();
               }
            }

         }
      });
   }

   // Takes the first adapter that succeeds, in list order
   private lj j(List<rw<lj>> futures) {
      synchronized(this.xw) {
         // After a cancel, j returns lj(-1) without waiting on any future.
         if(this.ane) {
            return new lj(-1);
         }
      }

      lj result = null;
      Iterator<rw<lj>> iterator = futures.iterator();

      while(true) {
         if(iterator.hasNext()) {
            rw<lj> future = iterator.next();

            try {
               result = future.get();
               this.ang.add(result);
               // A null result or a nonzero amT is recorded and skipped, and the next future is
               // waited on.
               if(result == null || result.amT != 0) {
                  continue;
               }

               // The first success cancels all other li, and the remaining futures are no longer
               // waited on.
               this.a(future);
            } catch (InterruptedException e) {
               qu.c("Exception while processing an adapter; continuing with other adapters", e);
               continue;
            } catch (ExecutionException e) {
               qu.c("Exception while processing an adapter; continuing with other adapters", e);
               continue;
            }

            return result;
         }

         // Reached when no future succeeds, or when the list is empty: every li is cancelled and
         // lj(1) is returned.
         this.a((rw<lj>)null);
         result = new lj(1);
         return result;
      }
   }

   // Waits for all adapters within the timeout and keeps the successful one with the highest value
   private lj k(List<rw<lj>> futures) {
      synchronized(this.xw) {
         if(this.ane) {
            return new lj(-1);
         }
      }

      Iterator<rw<lj>> iterator = futures.iterator();
      rw<lj> best = null;
      lj bestResult = null;
      int bestValue = -1;
      // Total wait in milliseconds, shared by all futures: amK.amB unless it is -1, otherwise
      // 10000.
      long remaining = this.amK.amB != -1L?this.amK.amB:10000L;

      while(true) {
         if(iterator.hasNext()) {
            rw<lj> future = iterator.next();
            long start = v.hz().currentTimeMillis();

            try {
               lj result;
               // Once the budget is spent, a future that is already done is read with a plain get,
               // and any other is asked with a zero timeout.
               if(remaining == 0L && future.isDone()) {
                  result = future.get();
               } else {
                  result = future.get(remaining, TimeUnit.MILLISECONDS);
               }

               this.ang.add(result);
               if(result != null && result.amT == 0) {
                  ls info = result.amY;
                  // Only a strictly greater value wins, so on a tie the earlier future is kept;
                  // since bestValue starts at -1, a tf() of -1 or lower is never chosen.
                  if(info != null && info.tf() > bestValue) {
                     bestValue = info.tf();
                     best = future;
                     bestResult = result;
                  }
               }
            } catch (InterruptedException e) {
               qu.c("Exception while processing an adapter; continuing with other adapters", e);
            } catch (ExecutionException e) {
               qu.c("Exception while processing an adapter; continuing with other adapters", e);
            } catch (RemoteException e) {
               qu.c("Exception while processing an adapter; continuing with other adapters", e);
            } catch (TimeoutException e) {
               qu.c("Exception while processing an adapter; continuing with other adapters", e);
            } finally {
               // Charges the time spent on this future even when it failed, floored at 0. With a
               // budget of 10000, a first get taking 4000 leaves 6000; a second get that times out
               // after 6000 leaves 0.
               remaining = Math.max(remaining - (v.hz().currentTimeMillis() - start), 0L);
            }
            continue;
         }

         // With no success, best is null, so every li is cancelled and lj(1) is returned.
         this.a(best);
         if(bestResult == null) {
            bestResult = new lj(1);
         }

         return bestResult;
      }
   }

   @Override
   public void cancel() {
      // Sets ane and cancels each li in anf directly on the calling thread while holding xw, not
      // through the posted task.
      synchronized(this.xw) {
         this.ane = true;
         Iterator<li> iterator = this.anf.values().iterator();

         while(iterator.hasNext()) {
            li adapter = iterator.next();
            adapter.cancel();
         }

      }
   }

   @Override
   public lj i(List<le> networks) {
      qu.bP("Starting mediation.");
      ExecutorService executor = Executors.newCachedThreadPool();
      List<rw<lj>> futures = new ArrayList<>();
      Iterator<le> networkIterator = networks.iterator();

      while(networkIterator.hasNext()) {
         final le network = networkIterator.next();
         String name = String.valueOf(network.ama);
         // Logs each network's name; an empty name logs the prefix alone.
         qu.bR(name.length() != 0?"Trying mediation network: ".concat(name):new String("Trying mediation network: "));
         Iterator<String> classIterator = network.amb.iterator();

         while(classIterator.hasNext()) {
            String adapterClass = classIterator.next();
            final li adapter = new li(this.mContext, adapterClass, this.BF, this.amK, network, this.ana.aqB, this.ana.Ev, this.ana.yf, this.Yd, this.amM, this.ana.EJ, this.ana.EO);
            rw future = qx.a(executor, new Callable() {
               public lj tg() {
                  // Checked just before the li runs, so a callable that starts after cancel
                  // returns null instead of calling adapter.a.
                  synchronized(ll.this.xw) {
                     if(ll.this.ane) {
                        return null;
                     }
                  }
                  // anb and anc come from the constructor and are passed unchanged to every li.
                  return adapter.a(ll.this.anb, ll.this.anc);
               }

               @Override
               public Object call() {
                  return this.tg();
               }
            });
            this.anf.put(future, adapter);
            futures.add(future);
         }
      }

      lj result;
      // Only and == 2 selects k; every other value, including 0, uses j.
      switch(this.and) {
      case 2:
         result = this.k(futures);
         break;
      default:
         result = this.j(futures);
      }

      return result;
   }

   @Override
   public List<lj> sY() {
      // Returns the live list, not a copy, so results that j or k add later show through.
      return this.ang;
   }
}
