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
  private final Provider<Clock> configProvider;

  public JobSchedulerProvider(Provider<Clock> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideJobScheduler(configProvider.get());
  }

  public static JobSchedulerProvider create(Provider<Clock> configProvider) {
    return new JobSchedulerProvider(configProvider);
  }

  public static SchedulerConfig provideJobScheduler(Clock config) {
    // A null from the module fails here, with this message, rather than later where the value is
    // used.
    return Preconditions.checkNotNull(SchedulingModule.provideJobScheduler(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
