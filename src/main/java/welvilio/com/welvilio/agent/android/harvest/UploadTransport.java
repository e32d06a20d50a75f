package welvilio.com.welvilio.agent.android.harvest;

import welvilio.upload.UploadSender;

/**
 * What UploadManager sends through (the Harvester).
 */
public interface UploadTransport
{
  UploadSender getClient();
}
