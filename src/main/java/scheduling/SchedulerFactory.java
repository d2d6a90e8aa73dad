package scheduling;

import backends.BackendRegistry;

import binding.BindingFactory;

import java.util.concurrent.Executor;

import persistence.EventStore;

import provision.InstanceProvider;

import synchronization.SynchronizationGuard;

import work.WorkScheduler;

/**
 * Binding factory for Scheduler. Every get() builds a new Scheduler from fresh provider results,
 * with no caching between calls.
 */
public final class SchedulerFactory implements BindingFactory<Scheduler> {
  private final InstanceProvider<Executor> executorProvider;

  private final InstanceProvider<BackendRegistry> backendsProvider;

  private final InstanceProvider<WorkScheduler> jobSchedulerProvider;

  private final InstanceProvider<EventStore> eventStoreProvider;

  private final InstanceProvider<SynchronizationGuard> guardProvider;

  public SchedulerFactory(InstanceProvider<Executor> executorProvider,
      InstanceProvider<BackendRegistry> backendsProvider,
      InstanceProvider<WorkScheduler> jobSchedulerProvider, InstanceProvider<EventStore> eventStoreProvider,
      InstanceProvider<SynchronizationGuard> guardProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public Scheduler get() {
    // All five providers are queried on every call, in constructor-argument order.
    return newInstance(executorProvider.get(), backendsProvider.get(), jobSchedulerProvider.get(), eventStoreProvider.get(), guardProvider.get());
  }

  /**
   * Only stores the providers. Nothing is resolved until get() is called.
   */
  public static SchedulerFactory create(InstanceProvider<Executor> executorProvider,
      InstanceProvider<BackendRegistry> backendsProvider,
      InstanceProvider<WorkScheduler> jobSchedulerProvider,
      InstanceProvider<EventStore> eventStoreProvider,
      InstanceProvider<SynchronizationGuard> guardProvider) {
    return new SchedulerFactory(executorProvider, backendsProvider, jobSchedulerProvider, eventStoreProvider, guardProvider);
  }

  /**
   * Builds a Scheduler straight from ready dependencies without going through providers.
   */
  public static Scheduler newInstance(Executor executor, BackendRegistry backends,
      WorkScheduler jobScheduler, EventStore eventStore, SynchronizationGuard guard) {
    return new Scheduler(executor, backends, jobScheduler, eventStore, guard);
  }
}
