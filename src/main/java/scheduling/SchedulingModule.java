package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies the scheduler config created from the clock.
 */
public abstract class SchedulingModule {

  /**
   * JobSchedulerProvider rejects a null return from this method.
   */
  static SchedulerConfig provideSchedulerConfig(Clock clock) {
    return SchedulerConfig.getDefault(clock);
  }
}
