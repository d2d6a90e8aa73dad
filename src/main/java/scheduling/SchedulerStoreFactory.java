/*
 * Supplies the WorkScheduler binding: get() resolves context, event store, scheduler config and
 * clock from its providers and hands them to provide, which leaves the choice of implementation to
 * JobSchedulerModule and rejects a null result. Nothing is cached, so each get() yields a newly
 * chosen scheduler.
 */
package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public final class SchedulerStoreFactory implements Factory<WorkScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<EventStore> eventStoreProvider;

  private final Provider<SchedulerConfig> configProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Providers are stored unresolved; nothing is built until get().
   */
  public SchedulerStoreFactory(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> configProvider, Provider<Clock> clockProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public WorkScheduler get() {
    // All four providers are called on every get(), though JobSchedulerModule passes the clock
    // only to the older-device scheduler.
    return provide(contextProvider.get(), eventStoreProvider.get(), configProvider.get(), clockProvider.get());
  }

  public static SchedulerStoreFactory create(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    return new SchedulerStoreFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
  }

  public static WorkScheduler provide(Context applicationContext,
      EventStore eventStore, SchedulerConfig config, Clock clock) {
    // A null strategy fails here with this message instead of reaching the caller.
    return Preconditions.checkNotNull(JobSchedulerModule.provideSchedulingStrategy(applicationContext, eventStore, config, clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
