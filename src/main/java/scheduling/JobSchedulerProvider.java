package scheduling;

import binding.BindingFactory;
import binding.NullChecks;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import provision.InstanceProvider;

import time.Clock;

/**
 * Binding factory for c_2. Each get() asks the clock provider again and builds a new result
 * through SchedulingModule.
 */
public final class JobSchedulerProvider implements BindingFactory<c_2> {
  private final InstanceProvider<Clock> configProvider;

  public JobSchedulerProvider(InstanceProvider<Clock> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public c_2 get() {
    return provideJobScheduler(configProvider.get());
  }

  public static JobSchedulerProvider create(InstanceProvider<Clock> configProvider) {
    return new JobSchedulerProvider(configProvider);
  }

  public static c_2 provideJobScheduler(Clock config) {
    // A null from the module fails here, with this message, rather than later where the value is
    // used.
    return NullChecks.checkNotNull(SchedulingModule.provideJobScheduler(config), "Cannot return null from a non-@Nullable @Provides method");
  }
}
