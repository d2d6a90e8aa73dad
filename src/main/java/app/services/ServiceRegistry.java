package app.services;

import core.Service;

import hooks.ServiceHooks;

import impl.DefaultService;
import impl.PostInitService;
import impl.PrimaryService;
import impl.RegistrationService;
import impl.SecondaryService;

import java.util.concurrent.Callable;

/**
 * Builds the core services once, in a fixed order, when this class is first loaded.
 */
public final class ServiceRegistry {

    static final Service primaryService;
    static final Service secondaryService;

    // Each holder creates its instance only when its factory is first called.
    static final class RegistrationFactory implements Callable<Service> {
        @Override
        public Service call() {
            return RegistrationHolder.INSTANCE;
        }
    }

    static final class RegistrationHolder {
        static final Service INSTANCE = new RegistrationService();
    }

    static final class PrimaryServiceFactory implements Callable<Service> {
        @Override
        public Service call() {
            return PrimaryServiceHolder.INSTANCE;
        }
    }

    static final class PrimaryServiceHolder {
        static final Service INSTANCE = new PrimaryService();
    }

    static final class SecondaryServiceFactory implements Callable<Service> {
        @Override
        public Service call() {
            return SecondaryServiceHolder.INSTANCE;
        }
    }

    static final class SecondaryServiceHolder {
        static final Service INSTANCE = new SecondaryService();
    }

    static final class PostInitFactory implements Callable<Service> {
        @Override
        public Service call() {
            return PostInitHolder.INSTANCE;
        }
    }

    static final class PostInitHolder {
        static final Service INSTANCE = new PostInitService();
    }

    /**
     * Each call passes the stored instance through the hook, so callers may get whatever the hook
     * returns rather than the stored field.
     */
    public static Service getPrimaryService() {
        return ServiceHooks.onPrimaryService(primaryService);
    }

    public static Service getSecondaryService() {
        return ServiceHooks.onSecondaryService(secondaryService);
    }

    static {
        ServiceHooks.createRegistrationService(new RegistrationFactory());
        primaryService = ServiceHooks.createPrimaryService(new PrimaryServiceFactory());
        secondaryService = ServiceHooks.createSecondaryService(new SecondaryServiceFactory());
        DefaultService.getInstance();
        ServiceHooks.createPostInitService(new PostInitFactory());
    }

}
