/*
 * Keeps the outcome of the latest upload reply in a singleton that is created on first use.
 * handleResponse stores the reply, its response code and its trace flag, and stops the harvester
 * when the reply says tracing is not needed. reapplyResponse sends the stored reply through the
 * same path again.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentState;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

public final class UploadResponseHandler {
    private static UploadResponseHandler instance;
    private Logger log;
    private PBSDKTransfer.UploadDataResponse response;
    private int responseCode;
    private boolean needTrace;
    private boolean hasResponse;

    private UploadResponseHandler() {
        super();
        this.log = LoggerFactory.getLogger();
        // Starts true, so isNeedTrace reports true before any reply arrives.
        this.needTrace = true;
        this.hasResponse = false;
    }

    public static UploadResponseHandler getInstance() {
        if(UploadResponseHandler.instance == null) {
            UploadResponseHandler.instance = new UploadResponseHandler();
        }

        return UploadResponseHandler.instance;
    }

    public final void handleResponse(PBSDKTransfer.UploadDataResponse dataReponse) {
        this.response = dataReponse;
        this.hasResponse = true;
        this.needTrace = dataReponse.getNeedTrace();
        this.responseCode = dataReponse.getResponseCode();
        // The code is published to AgentState before the trace check, so it is recorded in both
        // outcomes.
        AgentState.setResponseCode(this.responseCode);
        if(!this.needTrace) {
            // When tracing is not needed, it stops harvesting and returns before the success event
            // is logged.
            Agent.getImpl().getHarvest().getHarvester().stop();
            AgentState.statusLog.logNotice("No need to trace from Upload");
            this.log.debug("No need to trace from Upload");
            return;
        }

        AgentState.statusLog.logEvent("UR OK");
    }

    public final void clearResponseFlag(boolean isClear) {
        // Only the received flag is reset. The stored reply stays, so reapplyResponse can still
        // replay it.
        this.hasResponse = false;
    }

    public final void reapplyResponse() {
        // Does nothing until a first reply has been handled.
        if(this.response != null) {
            this.handleResponse(this.response);
        }
    }

    public final void setNeedTrace(boolean needTrace) {
        this.needTrace = true;
    }

    public final boolean hasResponseReceived() {
        return this.hasResponse;
    }

    public final boolean isNeedTrace() {
        return this.needTrace;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UploadDataResponse { ");
        builder.append("responseCode=\'");
        builder.append(this.responseCode);
        builder.append("\', ");
        builder.append("needTrace=\'");
        builder.append(this.needTrace);
        builder.append("\' ");
        builder.append("}");
        return builder.toString();
    }
}
