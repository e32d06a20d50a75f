/*
 * Records user interactions as a trail for crash reports: clicks, item clicks and selections, menu
 * and options items, and page changes. Each on...Enter hook gives up unless the agent is started
 * and action tracing is on. Otherwise it builds a CrashTrailActionBean with an ActionType and a
 * timestamp, then passes the bean's fields, the target's name and the app context to
 * ActionRecorder.record. These hooks do not add the bean to actionBeans. That list changes only
 * through addCrashTrailActionBeans and clearCrashTrailActionBeanList, which share one static lock.
 */
package com.welvilio.agent.android.harvest.crash;

import android.os.SystemClock;
import android.view.View;

import welvilio.app.ContextProvider;
import welvilio.com.welvilio.agent.android.harvest.crash.ActionType;
import welvilio.com.welvilio.agent.android.util.ActionRecorder;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import com.welvilio.agent.android.AgentStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CrashTrail
{

	/**
	 * Created on the first getInstance call. The constructor is public, so separately built
	 * instances have their own lists.
	 */
	private static CrashTrail instance;
	private static Logger logger = LoggerFactory.getLogger();
	/**
	 * Captured once when the class loads, while the hooks also call AgentStatus.getInstance()
	 * directly.
	 */
	private static AgentStatus agent = AgentStatus.getInstance();
	/**
	 * Because it is a copy-on-write list, callers iterating the list returned by
	 * getCrashTrailActionBeanList see a snapshot and never get ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList actionBeans;
	/**
	 * The lock is static, so adds and clears are serialized across all CrashTrail instances.
	 */
	private static Lock lock = new ReentrantLock();

	public CrashTrail(){
		actionBeans = new CopyOnWriteArrayList();
	}
	
	public static CrashTrail getInstance() {
		if(instance==null){
			instance = new CrashTrail();
		}
		return instance;
	}

	public void addCrashTrailActionBeans(final CrashTrailActionBean actionBean){
		lock.lock();
		// Null beans are skipped.
		if(actionBean != null)
			actionBeans.add(actionBean);
		lock.unlock();
	}

	public void clearCrashTrailActionBeanList() {
		lock.lock();
		if(actionBeans.size() > 0)
			actionBeans.clear();
		lock.unlock();
	}

	public List getCrashTrailActionBeanList(){
		// Returns the field itself, so callers see later additions and clears.
		return actionBeans;
	}

	public void onClickEventEnter(View view, Object target) {
		// Each event handler returns early unless both agent.isStarted() and isNeedActionTrace()
		// hold, so nothing is recorded otherwise.
		if (!this.agent.isStarted()) {
			this.logger.debug("CrashTrail -- Agent not start");
			return;
		}
		if (!AgentStatus.getInstance().isNeedActionTrace())
			return;
		try {
			// The timestamp is taken from uptimeMillis, which pauses during deep sleep, minus the
			// app's start uptime.
			long timestamp = SystemClock.uptimeMillis() - AgentStatus.getInstance().getAppStartTime();
			// A click has no position, so -1 is used. For example, an uptime of 15000 ms with an
			// app start of 12000 ms gives a timestamp of 3000.
			CrashTrailActionBean actionBean = new CrashTrailActionBean(timestamp, target, ActionType.Clicked, view, true, -1, null);
			// The name is derived from the target object by ActionRecorder, not from the view.
			String targetName = ActionRecorder.getInstance().getTargetName(actionBean.target);
			ActionRecorder.getInstance().record(actionBean.type, actionBean.view, actionBean.flag, targetName, ContextProvider.getContext(), actionBean.timestamp,  actionBean.extra);
		} catch (Exception ex) {
			// Any failure while building or recording is logged at debug level and swallowed, so
			// the instrumented handler keeps running.
			this.logger.debug(ex.toString());
		}
	}

	public void onItemClickEnter(View view, int position, Object target) {
		if (!this.agent.isStarted()) {
			this.logger.debug("CrashTrail -- Agent not start");
			return;
		}
		if (!AgentStatus.getInstance().isNeedActionTrace()) return;
		try {
			long timestamp = SystemClock.uptimeMillis() - AgentStatus.getInstance().getAppStartTime();
			// Unlike a plain click, the adapter position is recorded.
			CrashTrailActionBean actionBean = new CrashTrailActionBean(timestamp, target, ActionType.ItemClicked, view, true, position, null);
			String targetName = ActionRecorder.getInstance().getTargetName(actionBean.target);
			ActionRecorder.getInstance().record(actionBean.type, actionBean.view, actionBean.flag, targetName, ContextProvider.getContext(), actionBean.timestamp,  actionBean.extra);
		} catch (Exception ex) {
			this.logger.debug(ex.toString());
		}
	}

	public void onItemSelectedEnter(View view, int position, Object target) {
		if (!this.agent.isStarted()) {
			this.logger.debug("CrashTrail -- Agent not start");
			return;
		}
		if (!AgentStatus.getInstance().isNeedActionTrace()) return;
		try {
			long timestamp = SystemClock.uptimeMillis() - AgentStatus.getInstance().getAppStartTime();
			CrashTrailActionBean actionBean = new CrashTrailActionBean(timestamp, target, ActionType.ItemSelected, view, true, position, null);
			String targetName = ActionRecorder.getInstance().getTargetName(actionBean.target);
			ActionRecorder.getInstance().record(actionBean.type, actionBean.view, actionBean.flag, targetName, ContextProvider.getContext(), actionBean.timestamp,  actionBean.extra);
		} catch (Exception ex) {
			this.logger.debug(ex.toString());
		}
	}

	public void onMenuItemClickEnter(Object menuItem, Object target) {
		if (!this.agent.isStarted()) {
			this.logger.debug("CrashTrail -- Agent not start");
			return;
		}
		if (!AgentStatus.getInstance().isNeedActionTrace())
			return;
		try {
			long timestamp = SystemClock.uptimeMillis() - AgentStatus.getInstance().getAppStartTime();
			// Menu items are converted through getMenuItemView with the app context instead of
			// being passed as a view.
			CrashTrailActionBean actionBean = new CrashTrailActionBean(timestamp, target, ActionType.MenuItemClick, ActionRecorder.getInstance().getMenuItemView(menuItem, ContextProvider.getContext()), true, -1, null);
			String targetName = ActionRecorder.getInstance().getTargetName(actionBean.target);
			ActionRecorder.getInstance().record(actionBean.type, actionBean.view, actionBean.flag, targetName, ContextProvider.getContext(), actionBean.timestamp,  actionBean.extra);
		} catch (Exception ex) {
			this.logger.debug(ex.toString());
		}
	}

	public void onOptionsItemSelectedEnter(Object menuItem, Object target) {
		if (!this.agent.isStarted()) {
			this.logger.debug("CrashTrail -- Agent not start");
			return;
		}
		if (!AgentStatus.getInstance().isNeedActionTrace()) return;
		try {
			long timestamp = SystemClock.uptimeMillis() - AgentStatus.getInstance().getAppStartTime();
			// Built the same way as onMenuItemClickEnter, but with the OptionsItemSelected type.
			CrashTrailActionBean actionBean = new CrashTrailActionBean(timestamp, target, ActionType.OptionsItemSelected, ActionRecorder.getInstance().getMenuItemView(menuItem, ContextProvider.getContext()), true, -1, null);
			String targetName = ActionRecorder.getInstance().getTargetName(actionBean.target);
			ActionRecorder.getInstance().record(actionBean.type, actionBean.view, actionBean.flag, targetName, ContextProvider.getContext(), actionBean.timestamp,  actionBean.extra);
		} catch (Exception ex) {
			this.logger.debug(ex.toString());
		}
	}

	public void onPageSelectedEnter(int position, Object target) {
		if (!this.agent.isStarted()) {
			this.logger.debug("CrashTrail -- Agent not start");
			return;
		}

		if (!AgentStatus.getInstance().isNeedActionTrace())
			return;
		try {
			long timestamp = SystemClock.uptimeMillis() - AgentStatus.getInstance().getAppStartTime();
			// A page change has no view, so only the position and target identify the action.
			CrashTrailActionBean actionBean = new CrashTrailActionBean(timestamp, target, ActionType.PageSelected, null, true, position, null);
			String targetName = ActionRecorder.getInstance().getTargetName(actionBean.target);
			ActionRecorder.getInstance().record(actionBean.type, actionBean.view, actionBean.flag, targetName, ContextProvider.getContext(), actionBean.timestamp,  actionBean.extra);
		} catch (Exception ex) {
			this.logger.debug(ex.toString());
		}
	}
}
