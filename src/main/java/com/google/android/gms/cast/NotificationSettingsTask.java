/*
 * Captures a service and a settings object at construction and, when run, passes both to a static
 * method of CastRemoteDisplayLocalService, so the hand-off can be posted to run later.
 */
package com.google.android.gms.cast;

/**
 * Runnable that hands the given notification settings to the service.
 */
final class NotificationSettingsTask implements Runnable {
  private CastRemoteDisplayLocalService service;
  private CastRemoteDisplayLocalService.NotificationSettings settings;

  NotificationSettingsTask(CastRemoteDisplayLocalService service,
      CastRemoteDisplayLocalService.NotificationSettings settings) {
    this.service = service;
    this.settings = settings;
  }

  @Override
  public final void run() {
      CastRemoteDisplayLocalService.access$6600(this.service, this.settings);
  }
}
