package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Supplies the job-scheduling component created from the clock.
 */
public abstract class SchedulingModule {

  /**
   * JobSchedulerProvider rejects a null return from this method.
   */
  static SchedulerConfig provideJobScheduler(Clock config) {
    return SchedulerConfig.getDefault(config);
  }
}
