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
 * Builds the core services once, in a fixed order, when this class is first loaded.
 */
public final class ServiceRegistry {

    static final Scheduler primaryService;
    static final Scheduler secondaryService;

    // Each holder creates its instance only when its factory is first called.
    static final class RegistrationFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return RegistrationHolder.INSTANCE;
        }
    }

    static final class RegistrationHolder {
        static final Scheduler INSTANCE = new SingleScheduler();
    }

    static final class PrimaryServiceFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return PrimaryServiceHolder.INSTANCE;
        }
    }

    static final class PrimaryServiceHolder {
        static final Scheduler INSTANCE = new ComputationScheduler();
    }

    static final class SecondaryServiceFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SecondaryServiceHolder.INSTANCE;
        }
    }

    static final class SecondaryServiceHolder {
        static final Scheduler INSTANCE = new IoScheduler();
    }

    static final class PostInitFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return PostInitHolder.INSTANCE;
        }
    }

    static final class PostInitHolder {
        static final Scheduler INSTANCE = new NewThreadScheduler();
    }

    /**
     * Each call passes the stored instance through the hook, so callers may get whatever the hook
     * returns rather than the stored field.
     */
    public static Scheduler getPrimaryService() {
        return RxJavaPlugins.onComputationScheduler(primaryService);
    }

    public static Scheduler getSecondaryService() {
        return RxJavaPlugins.onIoScheduler(secondaryService);
    }

    static {
        RxJavaPlugins.initSingleScheduler(new RegistrationFactory());
        primaryService = RxJavaPlugins.initComputationScheduler(new PrimaryServiceFactory());
        secondaryService = RxJavaPlugins.initIoScheduler(new SecondaryServiceFactory());
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new PostInitFactory());
    }

}
