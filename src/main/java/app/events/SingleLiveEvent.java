/*
 * Makes a LiveData deliver each set value at most once. setValue raises a pending flag, and
 * observe wraps the caller's observer so it forwards a value only if it can atomically clear that
 * flag. With several observers, the first wrapper to run clears the flag and the rest skip that
 * value, which is why observe logs a warning.
 */
package app.events;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * <p>Note that only one observer is going to be notified of changes.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {
   static {
      new Companion(null);
   }
   
   /**
    * True from setValue until one wrapped observer has delivered the value.
    */
   private final AtomicBoolean pending = new AtomicBoolean(false);
   
   public static final class Companion {
      private Companion() {
      
      }
   
      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
   
   private static final void notifyIfPending(SingleLiveEvent event, Observer observer, Object value) {
      Intrinsics.checkNotNullParameter(event, "this$0");
      Intrinsics.checkNotNullParameter(observer, "$observer");
      // Check-and-clear is one atomic step. For example, with two observers and one setValue, the
      // first wrapper swaps true to false and delivers, while the second sees false and drops the
      // value.
      if(event.pending.compareAndSet(true, false)) {
         observer.onChanged(value);
      }
   }
   
   @Override
   public void observe(LifecycleOwner owner, Observer<? super T> observer) {
      Intrinsics.checkNotNullParameter(owner, "owner");
      Intrinsics.checkNotNullParameter(observer, "observer");
      if(hasObservers()) {
         Log.w("SingleLiveEvent",
            "Multiple observers registered but only one will be notified of changes.");
      }

      super.observe(owner, new Observer() {
         public final void onChanged(Object it) {
            SingleLiveEvent.notifyIfPending(SingleLiveEvent.this, observer, it);
         }
      });
   }
   
   @Override
   public void setValue(T t) {
      // The flag is set before super.setValue because LiveData dispatches to active observers
      // inside that call, and the wrappers would otherwise see false and drop the value.
      this.pending.set(true);
      super.setValue(t);
   }
}
