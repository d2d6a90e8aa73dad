/*
 * Builds Scheduler instances for a dependency graph: five providers are held from construction,
 * and each get() resolves all of them in executor, backends, work scheduler, event store, guard
 * order and passes the results to newInstance. No instance is cached, so whether two get() calls
 * share collaborators depends only on the providers supplied.
 */
package scheduling;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public final class SchedulerFactory implements Factory<Scheduler> {
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendsProvider;

  private final Provider<WorkScheduler> workSchedulerProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SynchronizationGuard> guardProvider;

  /**
   * Stores the providers without calling them, so the factory can be wired before any dependency
   * is built.
   */
  public SchedulerFactory(Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<WorkScheduler> workSchedulerProvider, Provider<EventStore> eventStoreProvider,
      Provider<SynchronizationGuard> guardProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public Scheduler get() {
    return newInstance(executorProvider.get(), backendsProvider.get(), workSchedulerProvider.get(), eventStoreProvider.get(), guardProvider.get());
  }

  /**
   * Static equivalent of the constructor, matching the create and newInstance pair the other
   * factories here use.
   */
  public static SchedulerFactory create(Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<WorkScheduler> workSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SynchronizationGuard> guardProvider) {
    return new SchedulerFactory(executorProvider, backendsProvider, workSchedulerProvider, eventStoreProvider, guardProvider);
  }

  /**
   * Skips the providers entirely; the five collaborators go straight into the Scheduler
   * constructor in the same order.
   */
  public static Scheduler newInstance(Executor executor, BackendRegistry backends,
      WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
    return new Scheduler(executor, backends, workScheduler, eventStore, guard);
  }
}
