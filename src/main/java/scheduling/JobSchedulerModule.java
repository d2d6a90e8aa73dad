/*
 * Returns a new WorkScheduler built from the given context, event store and config, with the Clock
 * reaching only the older-device branch.
 */
package scheduling;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/**
 * Provides the SDK-specific {@link WorkScheduler}: a job-service based one from
 * API level 21 on, an alarm based one before that.
 */
public abstract class JobSchedulerModule {

  /**
   * Package-private and static; SchedulerStoreFactory.provide calls it and rejects a null result.
   */
  static WorkScheduler provideSchedulingStrategy(
          Context applicationContext,
          EventStore eventStore,
          SchedulerConfig config,
          Clock clock) {
    // Tested on every call against the running device's SDK, not the build's minimum.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return new JobInfoScheduler(applicationContext, eventStore, config);
    }
    return new AlarmManagerScheduler(applicationContext, eventStore, clock, config);
  }
}
