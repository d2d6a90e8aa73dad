package scheduling;

import android.content.Context;

import binding.BindingFactory;
import binding.NullChecks;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import persistence.EventStore;

import provision.InstanceProvider;

import time.Clock;

import work.WorkScheduler;

/**
 * Binding factory for WorkScheduler. Every get() resolves all four providers and lets
 * JobSchedulerModule pick the SDK-specific strategy.
 */
public final class SchedulerStoreFactory implements BindingFactory<WorkScheduler> {
  private final InstanceProvider<Context> contextProvider;

  private final InstanceProvider<EventStore> eventStoreProvider;

  private final InstanceProvider<c_2> jobSchedulerProvider;

  private final InstanceProvider<Clock> configProvider;

  public SchedulerStoreFactory(InstanceProvider<Context> contextProvider,
      InstanceProvider<EventStore> eventStoreProvider,
      InstanceProvider<c_2> jobSchedulerProvider, InstanceProvider<Clock> configProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public WorkScheduler get() {
    // The clock provider is queried even on API 21 and above, where the chosen strategy does not
    // take it.
    return provide(contextProvider.get(), eventStoreProvider.get(), jobSchedulerProvider.get(), configProvider.get());
  }

  public static SchedulerStoreFactory create(InstanceProvider<Context> contextProvider,
      InstanceProvider<EventStore> eventStoreProvider,
      InstanceProvider<c_2> jobSchedulerProvider,
      InstanceProvider<Clock> configProvider) {
    // Only stores the providers. Nothing is resolved until get() is called.
    return new SchedulerStoreFactory(contextProvider, eventStoreProvider, jobSchedulerProvider, configProvider);
  }

  public static WorkScheduler provide(Context applicationContext,
      EventStore eventStore, c_2 scheduler, Clock config) {
    // A null strategy fails here, with this message, rather than later where it is used.
    return NullChecks.checkNotNull(JobSchedulerModule.provideSchedulingStrategy(applicationContext, eventStore, scheduler, config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
