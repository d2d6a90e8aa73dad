package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import time.Clock;

/**
 * Supplies the job-scheduling component created from the clock.
 */
public abstract class SchedulingModule {

  /**
   * JobSchedulerProvider rejects a null return from this method.
   */
  static c_2 provideJobScheduler(Clock config) {
    return c_2.f(config);
  }
}
