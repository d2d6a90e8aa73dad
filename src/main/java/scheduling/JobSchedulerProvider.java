/*
 * Adapts SchedulingModule's config method to a Factory so a dependency graph can request a
 * SchedulerConfig; the clock provider is held from construction and resolved only inside get(),
 * while create and provideSchedulerConfig serve as static entry points.
 */
package scheduling;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Binding factory for SchedulerConfig. Each get() asks the clock provider again and builds a new result
 * through SchedulingModule.
 */
public final class JobSchedulerProvider implements Factory<SchedulerConfig> {
  private final Provider<Clock> clockProvider;

  public JobSchedulerProvider(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideSchedulerConfig(clockProvider.get());
  }

  public static JobSchedulerProvider create(Provider<Clock> clockProvider) {
    return new JobSchedulerProvider(clockProvider);
  }

  public static SchedulerConfig provideSchedulerConfig(Clock clock) {
    // A null from the module fails here with this message, so get() never returns null.
    return Preconditions.checkNotNull(SchedulingModule.provideSchedulerConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
