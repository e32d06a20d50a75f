/*
 * Turns collected per-activity data into upload requests and sends them through the transport.
 * Data moves through three lists, each guarded by its own lock: pendingDatas holds raw data
 * waiting for an upload event, pendingRequests holds request builders made by uploadDatas or
 * uploadSingleData, and readyRequests holds built requests waiting to be serialized.
 * uploadForEvent drives one pass: it snapshots the pending data, prepares it and wraps it into a
 * request, removes the snapshot, then calls sendRequests, which builds, serializes and sends the
 * requests and passes the reply to UploadResponseHandler. Before wrapping, prepareData cuts each
 * data's interaction section down to the activity's time window, or drops that section. Lifecycle
 * methods that fall outside a window are kept in a static list and attached to a later matching
 * activity.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentController;
import com.welvilio.agent.android.AgentState;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.agent.android.webview.WelvilioJavaScriptBridge;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.NetworkProbe;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import welvilio.traffic.TrafficMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UploadManager {
    private static TrafficMonitor statusHolder;
    private AgentController agentConfig;
    /**
     * Guarded by pendingLock. It holds UploadData builders until an upload event copies them and
     * later removes exactly those entries.
     */
    private ArrayList pendingDatas;
    /**
     * Guarded by requestLock. It holds request builders that sendRequests has not yet built.
     */
    private ArrayList pendingRequests;
    /**
     * Guarded by sendLock. It holds built UploadDataRequest objects until they are serialized, and
     * it keeps them across calls while the network is unavailable or poor.
     */
    private ArrayList readyRequests;
    private Logger log = LoggerFactory.getLogger();
    private UploadTransport transport;
    /**
     * Starts true. When false, uploadDatas strips sessions and action activity results from each
     * data. It is also sent as the request's action-trace flag.
     */
    private boolean actionTrace;


    public UploadManager(AgentController agentController, UploadTransport transport) {
        super();
        this.agentConfig = agentController;
        this.pendingDatas = new ArrayList();
        this.pendingRequests = new ArrayList();
        this.readyRequests = new ArrayList();
        // Creates the shared TrafficMonitor only when none exists, so every instance built
        // afterwards reuses the same one.
        if(TrafficMonitor.instance == null) {
            TrafficMonitor.instance = new TrafficMonitor();
        }

        UploadManager.statusHolder = TrafficMonitor.instance;
        this.transport = transport;
        this.actionTrace = true;
    }

    /**
     * Returns the start time of the first method whose full name starts with activityName plus "/"
     * and contains methodName, or 0 when none matches. prepareData treats 0 as "not found".
     * Example: for activity "MainActivity" and "/onCreate", "MainActivity/onCreate" matches but
     * "OtherFragment/onCreate" does not.
     */
    private static long getMethodStartTime(PBSDKTransfer.UploadData.Builder dataInfo, String activityName, String methodName) {
        List methodInfos = dataInfo.getInteractBuilder().getMethodInfosBuilderList();
        int i = 0;
        long result;
        for(result = 0; i < methodInfos.size(); ++i) {
            PBSDKData.MethodInfo.Builder methodInfo = (PBSDKData.MethodInfo.Builder)methodInfos.get(i);
            String fullMethodName = methodInfo.getName();
            if(fullMethodName.contains(methodName) && fullMethodName.startsWith(activityName + "/")) {
                result = methodInfo.getStartTimeUs();
                break;
            }
        }

        return result;
    }

    // Logs the data when a lifecycle method belongs to another class than the activity
    private void logUnmatchedActivity(PBSDKTransfer.UploadData.Builder dataInfo) {
        // Works on a clone, so building it for the log leaves the caller's builder unchanged.
        PBSDKTransfer.UploadData.Builder copy = dataInfo.clone();
        String[] activityNameParts = copy.getActivityResultsBuilder().getActivityBuilder().getActivityName().split("\\.");
        // The simple name is the text after the last dot, e.g. "com.app.MainActivity" becomes
        // "MainActivity". It is compared with the class part of method names, which have the form
        // "Class/method".
        String simpleName = activityNameParts[activityNameParts.length - 1];
        List methodInfos = copy.getInteractBuilder().getMethodInfosBuilderList();
        if(methodInfos == null || methodInfos.size() <= 0) {
            return;
        }

        List classNames = new ArrayList();
        for(Object item : methodInfos) {
            String[] methodNameParts = ((PBSDKData.MethodInfo.Builder)item).getName().split("/");
            String methodNameWithoutClass = methodNameParts[methodNameParts.length - 1];
            if(UploadManager.lifecycleMethodNames.contains(methodNameWithoutClass)) {
                // The class part is the text before the first slash. Only methods whose last
                // segment is a lifecycle name are collected.
                classNames.add(methodNameParts[0]);
            }
        }

        // It returns silently only when at least one lifecycle method exists and all of their
        // classes equal the simple name. If the data has methods but none of them is a lifecycle
        // method, the data is logged as well.
        if(classNames.size() != 0) {
            boolean mismatch = false;
            for(Object className : classNames) {
                if(!((String)className).equals(simpleName)) {
                    mismatch = true;
                    break;
                }
            }
            if(!mismatch) {
                return;
            }
        }

        this.log.error("-------------------------ERROR-----ERROR-----ERROR----------------------------");
        this.log.error(copy.build().toString());
        this.log.error("------------------------------------------------------------------------------");
    }

    /**
     * Moves parked lifecycle methods into this data when their class part is a suffix of the
     * activity name and they started within 200000 microseconds of the activity start. Example:
     * with the activity starting at 1000000, a method at 1150000 (150000 away) is attached and one
     * at 1250000 is not. Attached entries are removed from the static list, so each one is
     * attached at most once. When nothing qualifies, the whole interaction section is cleared and
     * false is returned.
     */
    private static boolean attachPendingMethods(PBSDKTransfer.UploadData.Builder dataInfo) {
        PBSDKData.ActivityInfo.Builder activityInfo = dataInfo.getActivityResultsBuilder().getActivityBuilder();
        String activityName = activityInfo.getActivityName();
        long activityStartTime = activityInfo.getStartTimeUs();
        List filteredMethods = new ArrayList();

        for(Object item : pendingMethodInfos) {
            PBSDKData.MethodInfo.Builder methodInfo = (PBSDKData.MethodInfo.Builder)item;
            // Names without a slash have no class part and are never attached.
            if(methodInfo.getName().contains("/")) {
                String className = methodInfo.getName().split("/")[0];
                long timeTravel = methodInfo.getStartTimeUs() - activityStartTime;
                // A suffix test, not equality: class "Activity" also matches activity
                // "com.app.MainActivity".
                if(activityName.endsWith(className) && Math.abs(timeTravel) < 200000) {
                    filteredMethods.add(methodInfo);
                }
            }
        }

        if(filteredMethods.size() <= 0) {
            dataInfo.getInteractBuilder().clear();
            return false;
        }

        for(Object item : filteredMethods) {
            dataInfo.getInteractBuilder().addMethodInfos((PBSDKData.MethodInfo.Builder)item);
        }

        pendingMethodInfos.removeAll(filteredMethods);
        return true;
    }

    /**
     * Drops memory and CPU samples that start before the activity start, and keeps the survivors
     * in their original order. When every sample is valid, the builder is left untouched.
     */
    private static void trimMemoryCpuInfo(PBSDKTransfer.UploadData.Builder dataInfo) {
        List memoryCpuInfoList = dataInfo.getInteractBuilder().getMemoryCpuInfoBuilderList();
        Iterator i = memoryCpuInfoList.iterator();
        List invalidInfos = new ArrayList();
        long activityStartTime = dataInfo.getActivityResultsBuilder().getActivityBuilder().getStartTimeUs();

        while(i.hasNext()) {
            PBSDKData.MemoryCpuInfo.Builder memInfo = (PBSDKData.MemoryCpuInfo.Builder)i.next();
            if(memInfo.getStartTimeUs() < activityStartTime) {
                invalidInfos.add(memInfo);
            }
        }

        if(invalidInfos.size() <= 0) {
            return;
        }

        // Copy the valid results to a new array
        ArrayList truncatedList = new ArrayList();
        // The copy is taken before the field is cleared, so the surviving builders are still held
        // when they are added back.
        truncatedList.addAll(memoryCpuInfoList);
        truncatedList.removeAll(invalidInfos);

        // Clear the result first
        dataInfo.getInteractBuilder().clearMemoryCpuInfo();
        Iterator iterator = truncatedList.iterator();
        while(iterator.hasNext()) {
            PBSDKData.MemoryCpuInfo.Builder info = (PBSDKData.MemoryCpuInfo.Builder)iterator.next();
            dataInfo.getInteractBuilder().addMemoryCpuInfo(info);
        }
    }

    private static PBSDKData.TrafficUsage.Builder buildTrafficUsage() {
        PBSDKData.TrafficUsage.Builder builder = PBSDKData.TrafficUsage.newBuilder();
        // Refreshes the shared stats first, so each request carries the usage current when it is
        // built.
        TrafficMonitor.stats.update();
        builder.setWifiUsage(TrafficMonitor.stats.wifiUsage);
        builder.setMobileUsage(TrafficMonitor.stats.mobileUsage);
        return builder;
    }

    /**
     * Methods that overlap the activity window are clamped into it at both ends. They are kept
     * only if the clamped duration is at most MethodTraceConfig's maximum. Example: with window
     * 100..500, a method running 50..600 becomes 100..500 (duration 400). Methods wholly outside
     * the window are removed, and lifecycle ones among them are also parked in pendingMethodInfos
     * for attachPendingMethods.
     */
    private static void trimMethodInfos(PBSDKTransfer.UploadData.Builder dataInfo) {
        List methodInfoList = dataInfo.getInteractBuilder().getMethodInfosBuilderList();
        List invalidInfos = new ArrayList();
        long activityStartTime = dataInfo.getActivityResultsBuilder().getActivityBuilder().getStartTimeUs();
        long activityEndTime = dataInfo.getActivityResultsBuilder().getActivityBuilder().getEndTimeUs();

        for(Object item : methodInfoList) {
            PBSDKData.MethodInfo.Builder methodInfo = (PBSDKData.MethodInfo.Builder)item;
            // Overlap test: the method ends at or after the window start and starts at or before
            // the window end.
            if(methodInfo.getEndTimeUs() >= activityStartTime && methodInfo.getStartTimeUs() <= activityEndTime) {
                // clamp the method to the activity's time range
                if(methodInfo.getStartTimeUs() < activityStartTime) {
                    methodInfo.setStartTimeUs(activityStartTime);
                    if(methodInfo.getEndTimeUs() > activityEndTime) {
                        methodInfo.setEndTimeUs(activityEndTime);
                    }
                }

                if(methodInfo.getEndTimeUs() > activityEndTime) {
                    methodInfo.setEndTimeUs(activityEndTime);
                    if(methodInfo.getStartTimeUs() < activityStartTime) {
                        methodInfo.setStartTimeUs(activityStartTime);
                    }
                }

                long duration = methodInfo.getEndTimeUs() - methodInfo.getStartTimeUs();
                // Duration is measured after clamping. Continuing keeps the method, so only
                // methods longer than the maximum fall through to removal.
                if(duration <= MethodTraceConfig.getMaxMethodDuration()) {
                    continue;
                }
            }
            else {
                // lifecycle methods outside the range are kept for a later activity
                String[] methodNameParts = methodInfo.getName().split("/");
                String methodNameWithoutClass = methodNameParts[methodNameParts.length - 1];
                if(UploadManager.lifecycleMethodNames.contains(methodNameWithoutClass)) {
                    UploadManager.pendingMethodInfos.add(methodInfo);
                }
            }

            // Reached both by methods outside the window and by clamped methods that exceed the
            // maximum duration.
            invalidInfos.add(methodInfo);
        }

        if(invalidInfos.size() <= 0) {
            return;
        }

        // copy valid methodInfos
        ArrayList truncatedList = new ArrayList();
        truncatedList.addAll(methodInfoList);
        truncatedList.removeAll(invalidInfos);

        // clear methodInfos from dataInfo
        dataInfo.getInteractBuilder().clearMethodInfos();
        Iterator iterator = truncatedList.iterator();
        while(iterator.hasNext()) {
            PBSDKData.MethodInfo.Builder methodInfoBuilder = (PBSDKData.MethodInfo.Builder)iterator.next();
            dataInfo.getInteractBuilder().addMethodInfos(methodInfoBuilder);
        }
    }


    /**
     * The lock covers only reading the field. The returned list is the live one, so sendRequests
     * holds requestLock while it copies and clears it.
     */
    private ArrayList getPendingRequests() {
        requestLock.lock();

        try {
            return this.pendingRequests;
        }
        finally {
            requestLock.unlock();
        }
    }

    /**
     * Edits one data in place before it is wrapped. The interaction section is cleared when
     * methods or CPU samples are missing, when the activity is shorter than the slow threshold, or
     * when no slow method on a type-0 thread remains after trimming. Otherwise the activity start
     * may move earlier to the onCreate or onStart time, and the section is trimmed to the window.
     * Every data, cleared or not, then gets the stat main id and monitor time from the config
     * handler.
     */
    private void prepareData(PBSDKTransfer.UploadData.Builder dataInfo) {
        List methodInfos = dataInfo.getInteractBuilder().getMethodInfosBuilderList();
        List threads = dataInfo.getInteractBuilder().getThreadsBuilderList();
        List cpuInfo = dataInfo.getInteractBuilder().getMemoryCpuInfoBuilderList();
        PBSDKData.InteractResult.Builder interactResult = dataInfo.getInteractBuilder();
        PBSDKData.ActivityInfo.Builder activityInfo = dataInfo.getActivityResultsBuilder().getActivityBuilder();
        long activityStartTime = activityInfo.getStartTimeUs();
        String activityName = activityInfo.getActivityName();
        List validThreadIds = new ArrayList();
        List foregroundThreadIds = new ArrayList();
        // The labelled block lets the early exits skip the interaction work but still reach the
        // logging and stamping at the end.
        interact:
        if(interactResult != null) {
            if(methodInfos == null || methodInfos.size() <= 0 || cpuInfo == null || cpuInfo.size() <= 0) {
                dataInfo.clearInteract();
                break interact;
            }

            // Reduces a qualified name to its simple name, because method names are prefixed with
            // the simple class name.
            if(activityName.contains(".")) {
                String[] activityNameParts = activityName.split("\\.");
                if(activityNameParts.length > 0) {
                    activityName = activityNameParts[activityNameParts.length - 1];
                }
            }

            long loadTime = UploadManager.getMethodStartTime(dataInfo, activityName, "/onCreate");
            long interactTime = UploadManager.getMethodStartTime(dataInfo, activityName, "/onStart");
            long renderTime = UploadManager.getMethodStartTime(dataInfo, activityName, "/onResume");
            // no lifecycle method of this activity: use the ones kept from earlier data
            if(loadTime == 0 && interactTime == 0 && renderTime == 0) {
                // If no parked method matches, attachPendingMethods has already cleared the
                // interaction section, so the method skips to stamping.
                if(!UploadManager.attachPendingMethods(dataInfo)) {
                    break interact;
                }
                loadTime = UploadManager.getMethodStartTime(dataInfo, activityName, "/onCreate");
                interactTime = UploadManager.getMethodStartTime(dataInfo, activityName, "/onStart");
                UploadManager.getMethodStartTime(dataInfo, activityName, "/onResume");
            }

            // The onStart time is used only if it is positive and before the activity start, and
            // onCreate only if it is positive and before that. Example: with start 1000, onStart
            // 900 and onCreate 800, the start moves to 800. With onCreate missing, loadTime falls
            // back to 900, so the start becomes 900.
            if(interactTime <= 0 || interactTime >= activityStartTime) {
                interactTime = activityStartTime;
            }

            if(loadTime <= 0 || loadTime >= interactTime) {
                loadTime = interactTime;
            }

            if(loadTime < activityStartTime) {
                dataInfo.getActivityResultsBuilder().getActivityBuilder().setStartTimeUs(loadTime);
            }

            // Read again because the start may have just moved. The duration test and both trims
            // use the widened window.
            activityInfo = dataInfo.getActivityResultsBuilder().getActivityBuilder();
            activityStartTime = activityInfo.getStartTimeUs();

            if(activityInfo.getEndTimeUs() - activityStartTime < AgentState.getInstance().getSlowThreshold()) {
                dataInfo.clearInteract();
            }
            else {
                UploadManager.trimMemoryCpuInfo(dataInfo);
                UploadManager.trimMethodInfos(dataInfo);
                // Fetched again because both trims may have rebuilt these repeated fields.
                cpuInfo = dataInfo.getInteractBuilder().getMemoryCpuInfoBuilderList();
                methodInfos = dataInfo.getInteractBuilder().getMethodInfosBuilderList();

                if(methodInfos.size() > 0 && cpuInfo.size() > 0) {
                    int cpuInfoCount = dataInfo.getInteractBuilder().getMemoryCpuInfoCount();
                    int methodCount = dataInfo.getInteractBuilder().getMethodInfosCount();
                    // Uses the last entries by position. If the last CPU sample starts before the
                    // last method ends, the sample is moved to that end time so the samples reach
                    // the last method.
                    long lastCpuInfoTime = dataInfo.getInteractBuilder().getMemoryCpuInfoBuilder(cpuInfoCount - 1).getStartTimeUs();
                    long lastMethodInfoTime = dataInfo.getInteractBuilder().getMethodInfos(methodCount - 1).getEndTimeUs();
                    if(lastCpuInfoTime < lastMethodInfoTime) {
                        dataInfo.getInteractBuilder().getMemoryCpuInfoBuilder(cpuInfoCount - 1).setStartTimeUs(lastMethodInfoTime);
                    }

                    int i = 0;
                    long lastCpuTime = ((PBSDKData.MemoryCpuInfo.Builder) cpuInfo.get(0)).getStartTimeUs();
                    for(Object aCpuInfo : cpuInfo) {
                        if(((PBSDKData.MemoryCpuInfo.Builder) aCpuInfo).getStartTimeUs() > lastCpuTime) {
                            lastCpuTime = ((PBSDKData.MemoryCpuInfo.Builder) aCpuInfo).getStartTimeUs();
                        }
                    }

                    // Threads of type 0 form the set that a slow method must run on to be
                    // reported.
                    for(Object aThread : threads) {
                        PBSDKData.ThreadInfo.Builder thread = (PBSDKData.ThreadInfo.Builder)aThread;
                        validThreadIds.add(Long.valueOf(thread.getTid()));
                        if(thread.getType() == 0) {
                            foregroundThreadIds.add(Long.valueOf(thread.getTid()));
                        }
                    }

                    HashMap slowMethods = new HashMap();

                    for(; i < methodInfos.size(); ++i) {
                        PBSDKData.MethodInfo.Builder methodInfo = (PBSDKData.MethodInfo.Builder) methodInfos.get(i);
                        // Slow means the clamped duration is strictly above the slow threshold.
                        // Matches are keyed by their index in the method list.
                        if(methodInfo.getEndTimeUs() - methodInfo.getStartTimeUs() > AgentState.getInstance().getSlowThreshold()
                                && foregroundThreadIds.contains(methodInfo.getTid())) {
                            slowMethods.put(i, methodInfo);
                        }
                    }

                    if(slowMethods.size() > 0) {
                        Iterator slowIndexes = slowMethods.keySet().iterator();
                        while(slowIndexes.hasNext()) {
                            int key = ((Integer)slowIndexes.next()).intValue();
                            if(!validThreadIds.contains(((PBSDKData.MethodInfo.Builder) slowMethods.get(key)).getTid())) {
                                dataInfo.getInteractBuilder().removeMethodInfos(key);
                            }
                        }
                        methodInfos = dataInfo.getInteractBuilder().getMethodInfosBuilderList();
                        // If no methods remain after the removals, the interaction section is
                        // dropped as well.
                        if(methodInfos == null || methodInfos.size() <= 0) {
                            dataInfo.clearInteract();
                        }
                    }
                    else {
                        dataInfo.clearInteract();
                    }
                }
                else {
                    dataInfo.clearInteract();
                }

            }
        }

        // Runs on the final, trimmed state, so it reports what will actually be uploaded.
        this.logUnmatchedActivity(dataInfo);
        ConfigResponseHandler handler = HarvestManager.getInstance().getHarvester().getConfigHandler();
        dataInfo.setStatmainid(handler.getStatMainId());
        long monitorTime = handler.getMonitorInterval();
        // Compares only the decimal digit counts. Example: monitor time 5 (1 digit) with interval
        // 60000 (5 digits) becomes 60005, and conMonitorTime becomes 60000. Once the lengths
        // match, the value is left alone.
        if(String.valueOf(dataInfo.getMonitorTime()).length() != String.valueOf(monitorTime).length()) {
            dataInfo.setMonitorTime(dataInfo.getMonitorTime() + monitorTime);
            dataInfo.setConMonitorTime(monitorTime);
        }


    }

    /**
     * As with getPendingRequests, the lock covers only reading the field and the live list is
     * returned. ReentrantLock lets sendRequests call this while it already holds sendLock.
     */
    private ArrayList getReadyRequests() {
        sendLock.lock();

        try {
            return this.readyRequests;
        }
        finally {
            sendLock.unlock();
        }
    }

    /**
     * Does nothing when uploads are disabled. Otherwise it prepares one data and queues a request
     * holding only that data plus traffic usage. Nothing is sent until sendRequests runs.
     */
    private void uploadSingleData(PBSDKTransfer.UploadData.Builder info) {
        if(!AgentState.getInstance().isUploadEnabled()) {
            return;
        }

        PBSDKTransfer.UploadDataRequest.Builder builder = PBSDKTransfer.UploadDataRequest.newBuilder();
        this.log.debug("*****************************************uploading single data*****************************************");
        this.prepareData(info);
        builder.addDatas(info);
        builder.setIsActionTrace(this.actionTrace);
        builder.setTrafficUsage(UploadManager.buildTrafficUsage());
        this.addPendingRequest(builder);
    }

    /**
     * Reason codes 1 to 4 are logged as exit, background, timer and immediate, and any other value
     * does nothing. Saved data is uploaded as one request built from a snapshot, and only that
     * snapshot is removed afterwards. Without saved data, one fresh data from UploadDataFactory is
     * uploaded instead. Codes 1 and 2 send without the network-health check, and the others send
     * with it. Exceptions are logged and not rethrown.
     */
    public final void uploadForEvent(int reason) {
        try {
            ArrayList dataList = new ArrayList();
            dataList.addAll(this.getPendingDatas());
            if(dataList.size() > 0) {
                this.log.debug("****************************uploading saved data****************************");
                switch(reason) {
                    case 1: {
                        AgentState.statusLog.logEvent("UPLOAD_EXIT");
                        // On exit, a fresh data from the factory is queued after the saved ones,
                        // as a separate request.
                        this.uploadDatas(dataList, false);
                        UploadDataFactory dataFactory = new UploadDataFactory();
                        this.uploadSingleData(dataFactory.create(true, true));
                        this.clearPendingDatas(dataList);
                        this.sendRequests(false);
                        return;
                    }
                    case 2:
                        AgentState.statusLog.logEvent("UPLOAD_BACKGROUND");
                        // Passing true marks the last saved data's first action activity result as
                        // a quit.
                        this.uploadDatas(dataList, true);
                        this.clearPendingDatas(dataList);
                        this.sendRequests(false);
                        return;
                    case 3:
                        AgentState.statusLog.logEvent("UPLOAD_TIMER");
                        this.uploadDatas(dataList, false);
                        this.clearPendingDatas(dataList);
                        this.sendRequests(true);
                        return;
                    case 4:
                        AgentState.statusLog.logEvent("UPLOAD_IMDTLY");
                        this.uploadDatas(dataList, false);
                        this.clearPendingDatas(dataList);
                        // Breaking out of the switch reaches the timed send at the end of the try
                        // block.
                        break;
                    default:
                        return;
                }
            }
            else {
                this.log.debug("****************************uploading single data****************************");
                UploadDataFactory dataFactory = new UploadDataFactory();
                switch(reason) {
                    case 1: {
                        AgentState.statusLog.logEvent("UPLOAD_EXIT");
                        PBSDKTransfer.UploadData.Builder dataInfo = dataFactory.create(true, true);
                        this.uploadSingleData(dataInfo);
                        this.sendRequests(false);
                        return;
                    }
                    case 2:
                        AgentState.statusLog.logEvent("UPLOAD_BACKGROUND");
                        this.uploadSingleData(dataFactory.create(true, true));
                        this.sendRequests(false);
                        return;
                    case 3:
                        AgentState.statusLog.logEvent("UPLOAD_TIMER");
                        this.uploadSingleData(dataFactory.create(false, false));
                        // Falls through to the timed send after the switch.
                        break;
                    case 4:
                        AgentState.statusLog.logEvent("UPLOAD_IMDTLY");
                        this.uploadSingleData(dataFactory.create(false, true));
                        this.sendRequests(true);
                        return;
                    default:
                        return;
                }
            }


            this.sendRequests(true);
        }
        catch(Exception e) {
            this.log.exception("BRSDK-UDReq", e);
        }

    }

    public final void addPendingData(PBSDKTransfer.UploadData.Builder data) {
        pendingLock.lock();

        try {
            this.pendingDatas.add(data);
        }
        catch(Exception e) {
            this.log.exception("BRSDK-UDReq", e);
        }
        finally {
            pendingLock.unlock();
        }
    }

    public final void addPendingRequest(PBSDKTransfer.UploadDataRequest.Builder request) {
        requestLock.lock();

        try {
            this.pendingRequests.add(request);
        }
        finally {
            requestLock.unlock();
        }
    }

    /**
     * Puts all datas into one request, in list order. Each data is prepared in place, so the
     * caller's builders are changed too. The request is only queued here, and sendRequests builds
     * and sends it later.
     */
    public final void uploadDatas(ArrayList datas, boolean isForground) {
        if(!AgentState.getInstance().isUploadEnabled()) {
            return;
        }

        PBSDKTransfer.UploadDataRequest.Builder uploadDataRequestBuilder = PBSDKTransfer.UploadDataRequest.newBuilder();
        int dataCount = datas.size();
        this.log.debug("datas size = " + dataCount);

        for(int i = 0; i < datas.size(); ++i) {
            PBSDKTransfer.UploadData.Builder data = (PBSDKTransfer.UploadData.Builder)datas.get(i);
            this.prepareData(data);
            // Only the last data is marked as quit, and only when isForground is true.
            if(isForground && i == dataCount - 1) {
                List list = data.getActionActivityResultBuilderList();
                if(list != null && list.size() > 0) {
                    ((PBSDKData.ActionActivityResult.Builder) list.get(0)).setIsQuit(true);
                }
            }

            if(!this.actionTrace) {
                this.log.debug("clear sessions and actionActivityResult " + data.getMonitorTime());
                data.clearSessions();
                data.clearActionActivityResult();
            }

            uploadDataRequestBuilder.addDatas(data);
        }

        uploadDataRequestBuilder.setIsActionTrace(this.actionTrace);
        uploadDataRequestBuilder.setTrafficUsage(UploadManager.buildTrafficUsage());
        this.addPendingRequest(uploadDataRequestBuilder);
    }

    public final void setActionTrace(boolean actionTrace) {
        this.actionTrace = actionTrace;
    }

    public final boolean isActionTrace() {
        return this.actionTrace;
    }

    /**
     * Also called by sendRequests while it already holds requestLock, which works because the lock
     * is reentrant.
     */
    public final void clearPendingRequests() {
        requestLock.lock();

        try {
            if(this.pendingRequests.size() > 0) {
                this.pendingRequests.clear();
            }
        }
        finally {
            requestLock.unlock();
        }
    }

    /**
     * Moves every queued builder into readyRequests as a built request, then sends all ready
     * requests as one batch of byte arrays. With no network, or with timed set and a poor network,
     * it returns early and the ready requests wait for a later call. On a poor network it also
     * posts message 8 unless the probe is already checking. On a good network, if the probe is
     * running, it posts message 9.
     */
    public final void sendRequests(boolean timed) {
        // Copied and cleared under one hold of requestLock, so building happens outside it and a
        // request queued meanwhile stays for the next call.
        List list = new ArrayList();
        requestLock.lock();
        try {
            list.addAll(this.getPendingRequests());
            this.clearPendingRequests();
        }
        finally {
            requestLock.unlock();
        }
        if(list.size() > 0) {
            for(Object item : list) {
                PBSDKTransfer.UploadDataRequest.Builder request = (PBSDKTransfer.UploadDataRequest.Builder)item;
                // Built before it is queued, so later changes to the builder do not reach the sent
                // request.
                PBSDKTransfer.UploadDataRequest requestObject = request.build();
                sendLock.lock();

                try {
                    this.readyRequests.add(requestObject);
                }
                finally {
                    sendLock.unlock();
                }
            }
        }

        if(!NetworkStatus.getInstance().isAvailable()) {
            this.log.warn("No network access or not available, upload next time");
            return;
        }

        List dataNeedToSendList = this.getReadyRequests();
        this.log.debug("dataNeedToSendList size = " + dataNeedToSendList.size());
        NetworkProbe networkProbe = this.agentConfig.getNetworkProbe();
        if(timed) {
            boolean isInEmergencyMode = false;
            // With native ping enabled, the TCP ping result decides whether the network is poor.
            // Otherwise NetworkStatus.isGood decides.
            if(AgentState.getInstance().isNativePingEnabled()) {
                isInEmergencyMode = !NativeTcpPing.getInstance().isNetAvailable();
            }
            else {
                isInEmergencyMode = !NetworkStatus.getInstance().isGood();
            }

            if(isInEmergencyMode) {
                this.log.warn("Network poor, start checking network timely");
                if(networkProbe != null && !networkProbe.isChecking()) {
                    this.agentConfig.getHandler().sendEmptyMessage(8);
                }

                return;
            }

            if(networkProbe != null && networkProbe.isChecking()) {
                this.agentConfig.getHandler().sendEmptyMessage(9);
            }
        }

        ArrayList datasToSend = new ArrayList();
        PBSDKTransfer.SDKResponse dataReponse;
        try {
            // readyRequests is serialized and emptied under one hold of sendLock, before the send,
            // so a request made ready meanwhile waits for the next call, and a failed send or a
            // null response does not requeue those requests.
            sendLock.lock();
            try {
                List dataNeedToSendListForWrap = this.getReadyRequests();
                for(Object request : dataNeedToSendListForWrap) {
                    PBSDKTransfer.UploadDataRequest uploadDataRequest = (PBSDKTransfer.UploadDataRequest)request;
                    datasToSend.add(uploadDataRequest.toByteArray());
                }

                if(this.readyRequests.size() > 0) {
                    this.readyRequests.clear();
                }
            }
            finally {
                sendLock.unlock();
            }

            // Called after sendLock is released, so other threads can queue or build requests
            // while the network call runs.
            dataReponse = this.transport.getClient().send(datasToSend, false, false);
        }
        catch(Exception e) {
            this.log.exception("BRSDK-UDReq", e);
            this.log.error("Exception , return");
            AgentState.statusLog.logFailure("Upload exception , return");
            return;
        }

        try {
            // Any exception from clearing this list is swallowed, so the reply is still handled.
            WelvilioJavaScriptBridge.startTimeList.clear();
        }
        catch (Exception ignored) {
        }

        datasToSend.clear();
        if(dataReponse == null) {
            this.log.error("receive dataReponse null!!!!!!!!!!!");
            return;
        }
        // Only the upload part of the reply is passed on. A null reply was already rejected above.
        UploadResponseHandler.getInstance().handleResponse(dataReponse.getUploadDataResponse());
    }

    public final ArrayList getPendingDatas() {
        pendingLock.lock();

        try {
            // Returns a copy, so callers can iterate it without holding pendingLock.
            return new ArrayList(this.pendingDatas);
        }
        finally {
            pendingLock.unlock();
        }
    }

    /**
     * Removes the given datas only, so data added after they were copied stays for the next upload.
     */
    public final void clearPendingDatas(ArrayList datas) {
        pendingLock.lock();

        try {
            if(this.pendingDatas.size() > 0) {
                this.pendingDatas.removeAll(datas);
            }
        }
        catch(Exception e) {
            this.log.exception("BRSDK-UDReq", e);
        }
        finally {
            pendingLock.unlock();
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UploadDataRequest { ");
        builder.append("datas=\'");
        builder.append(this.pendingDatas.toString());
        builder.append("\' ");
        builder.append("}");
        return builder.toString();
    }

    /**
     * These locks are static and so shared by all instances, while the lists they guard belong to
     * each instance.
     */
    private static Lock requestLock = new ReentrantLock();
    private static Lock sendLock = new ReentrantLock();
    private static Lock pendingLock = new ReentrantLock();
    /**
     * Compared with the last slash-separated segment of a method name.
     */
    private static List lifecycleMethodNames = Arrays.asList("onCreate", "onCreateView", "onStart", "onResume");

    /**
     * Static, so it is shared by every instance. trimMethodInfos fills it and attachPendingMethods
     * drains it.
     */
    private static List pendingMethodInfos = new ArrayList();
}
