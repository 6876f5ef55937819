/*
 * Completion callback for a Task<Void>: it writes one of two log messages through the service
 * depending on whether the task succeeded, then calls a static service method with null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs the outcome of stopping the remote display and then clears the service's state.
 */
final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
  private CastRemoteDisplayLocalService service;

  RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
    this.service = service;
  }

  @Override
  public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            this.service.zzdo("Unable to stop the remote display, result unsuccessful");
        } else {
            this.service.zzdo("remote display stopped");
        }
        // Reached on both success and failure, so a failed stop still leads to the same null
        // hand-off.
        CastRemoteDisplayLocalService.access$7500(this.service, null);
  }
}
