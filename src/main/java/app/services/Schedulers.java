/*
 * Sets up RxJava's shared schedulers once, when the class is first loaded: a static block hands
 * each scheduler's factory to RxJavaPlugins in a fixed order. The computation and IO results are
 * kept in fields, which computation() and io() pass through the plugin hooks on each call. Each
 * factory returns its holder's instance, so a scheduler is built only when its factory is first
 * called.
 */
package app.services;

import io.reactivex.Scheduler;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

/**
 * Builds the shared RxJava schedulers once, in a fixed order, when this class is first loaded.
 */
public final class Schedulers {

    /**
     * Set once by the static block; an init handler registered with RxJavaPlugins may return
     * something other than the holder's instance.
     */
    static final Scheduler COMPUTATION;
    static final Scheduler IO;

    // Each holder creates its instance only when its factory is first called.
    static final class SingleTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.INSTANCE;
        }
    }

    static final class SingleHolder {
        static final Scheduler INSTANCE = new SingleScheduler();
    }

    static final class ComputationTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.INSTANCE;
        }
    }

    static final class ComputationHolder {
        static final Scheduler INSTANCE = new ComputationScheduler();
    }

    static final class IoTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.INSTANCE;
        }
    }

    static final class IoHolder {
        static final Scheduler INSTANCE = new IoScheduler();
    }

    static final class NewThreadTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.INSTANCE;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler INSTANCE = new NewThreadScheduler();
    }

    public static Scheduler computation() {
        // The hook runs on every call, so a handler set after class loading still replaces the
        // stored scheduler.
        return RxJavaPlugins.onComputationScheduler(COMPUTATION);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(IO);
    }

    static {
        RxJavaPlugins.initSingleScheduler(new SingleTask());
        COMPUTATION = RxJavaPlugins.initComputationScheduler(new ComputationTask());
        IO = RxJavaPlugins.initIoScheduler(new IoTask());
        // Only loads the trampoline singleton at this point in the order.
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new NewThreadTask());
    }

}
