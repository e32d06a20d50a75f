package com.welvilio.agent.android.harvest.crash;

import android.os.SystemClock;
import android.view.View;

import welvilio.com.welvilio.agent.android.harvest.crash.e;
import welvilio.com.welvilio.agent.android.util.j;
import welvilio.d.b;

import com.welvilio.agent.android.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CrashTrail
{

	private static CrashTrail instance;
	private static welvilio.d.a logger = b.a();
	private static a agent = a.a();
	/**
	 * This is a copy-on-write list, so readers iterate over a snapshot and never see a change in
	 * progress.
	 */
	private CopyOnWriteArrayList actionBeans;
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

	/**
	 * Null beans are dropped.
	 */
	public void addCrashTrailActionBeans(final c actionBean){
		lock.lock();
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
		// Returns the live list, not a copy, so later adds and clears show up in it.
		return actionBeans;
	}

	public void onClickEventEnter(View view, Object target) {
		// Each event handler returns early unless both agent.c() and a.a().t() hold, so nothing is
		// recorded otherwise.
		if (!this.agent.c()) {
			this.logger.f("CrashTrail -- Agent not start");
			return;
		}
		if (!a.a() .t())
			return;
		try {
			// The timestamp is taken from uptimeMillis, which pauses during deep sleep, minus
			// a.a().h().
			long timestamp = SystemClock.uptimeMillis() - a.a().h();
			// A position of -1 marks events that have no list position.
			c actionBean = new c(timestamp, target, e.Clicked, view, true, -1, null);
			String targetName = j.a().a(actionBean.b);
			j.a().a(actionBean.c, actionBean.d, actionBean.e, targetName, welvilio.e.b.a(), actionBean.a,  actionBean.g);
		} catch (Exception ex) {
			// Exceptions are only logged, so they never reach the app's own click handling.
			this.logger.f(ex.toString());
		}
	}

	public void onItemClickEnter(View view, int position, Object target) {
		if (!this.agent.c()) {
			this.logger.f("CrashTrail -- Agent not start");
			return;
		}
		if (!a.a() .t()) return;
		try {
			long timestamp = SystemClock.uptimeMillis() - a.a().h();
			c actionBean = new c(timestamp, target, e.ItemClicked, view, true, position, null);
			String targetName = j.a().a(actionBean.b);
			j.a().a(actionBean.c, actionBean.d, actionBean.e, targetName, welvilio.e.b.a(), actionBean.a,  actionBean.g);
		} catch (Exception ex) {
			this.logger.f(ex.toString());
		}
	}

	public void onItemSelectedEnter(View view, int position, Object target) {
		if (!this.agent.c()) {
			this.logger.f("CrashTrail -- Agent not start");
			return;
		}
		if (!a.a() .t()) return;
		try {
			long timestamp = SystemClock.uptimeMillis() - a.a().h();
			c actionBean = new c(timestamp, target, e.ItemSelected, view, true, position, null);
			String targetName = j.a().a(actionBean.b);
			j.a().a(actionBean.c, actionBean.d, actionBean.e, targetName, welvilio.e.b.a(), actionBean.a,  actionBean.g);
		} catch (Exception ex) {
			this.logger.f(ex.toString());
		}
	}

	public void onMenuItemClickEnter(Object menuItem, Object target) {
		if (!this.agent.c()) {
			this.logger.f("CrashTrail -- Agent not start");
			return;
		}
		if (!a.a() .t())
			return;
		try {
			long timestamp = SystemClock.uptimeMillis() - a.a().h();
			// Menu items are converted through j.a().a with welvilio.e.b.a() instead of being passed
			// as a view.
			c actionBean = new c(timestamp, target, e.MenuItemClick, j.a().a(menuItem, welvilio.e.b.a()), true, -1, null);
			String targetName = j.a().a(actionBean.b);
			j.a().a(actionBean.c, actionBean.d, actionBean.e, targetName, welvilio.e.b.a(), actionBean.a,  actionBean.g);
		} catch (Exception ex) {
			this.logger.f(ex.toString());
		}
	}

	public void onOptionsItemSelectedEnter(Object menuItem, Object target) {
		if (!this.agent.c()) {
			this.logger.f("CrashTrail -- Agent not start");
			return;
		}
		if (!a.a() .t()) return;
		try {
			long timestamp = SystemClock.uptimeMillis() - a.a().h();
			c actionBean = new c(timestamp, target, e.OptionsItemSelected, j.a().a(menuItem, welvilio.e.b.a()), true, -1, null);
			String targetName = j.a().a(actionBean.b);
			j.a().a(actionBean.c, actionBean.d, actionBean.e, targetName, welvilio.e.b.a(), actionBean.a,  actionBean.g);
		} catch (Exception ex) {
			this.logger.f(ex.toString());
		}
	}

	public void onPageSelectedEnter(int position, Object target) {
		if (!this.agent.c()) {
			this.logger.f("CrashTrail -- Agent not start");
			return;
		}

		if (!a.a() .t())
			return;
		try {
			long timestamp = SystemClock.uptimeMillis() - a.a().h();
			// Page changes carry no view, only the position.
			c actionBean = new c(timestamp, target, e.PageSelected, null, true, position, null);
			String targetName = j.a().a(actionBean.b);
			j.a().a(actionBean.c, actionBean.d, actionBean.e, targetName, welvilio.e.b.a(), actionBean.a,  actionBean.g);
		} catch (Exception ex) {
			this.logger.f(ex.toString());
		}
	}
}
