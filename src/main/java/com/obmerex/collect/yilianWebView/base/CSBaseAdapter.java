/*
 * Base for list adapters backed by an ArrayList whose row views subclasses supply. Each mutator
 * changes the list under mLock, then refreshes observers unless auto-notify is off. Because
 * notifyDataSetChanged switches auto-notify back on, setNotifyOnChange(false) lasts only until the
 * next refresh, which lets a caller batch edits. getView calls onLastItemVisible for the last row
 * before asking getConvertView for the view.
 */
package com.obmerex.collect.yilianWebView.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class CSBaseAdapter<T> extends BaseAdapter {
	protected Activity activity;
	protected LayoutInflater mInflater;

	public CSBaseAdapter(Activity activity, ArrayList<T> mList) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		setList(mList);
	}

	public Context getContext() {
		return activity;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	protected ArrayList<T> mList;

	/**
	 * Guards swaps and edits of mList. getCount and getItem read it without the lock.
	 */
	private final Object mLock = new Object();
	private boolean mNotifyOnChange = true;

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> mList) {
		synchronized (mLock) {
			// A null list becomes an empty one, so mList is non-null after construction. A
			// non-null list is kept by reference, so the caller's later edits reach the adapter
			// without a refresh.
			if (mList == null) {
				this.mList = new ArrayList<T>();
			} else {
				this.mList = mList;
			}
		}
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	public void add(int location, T object) {
		synchronized (mLock) {
			if (mList == null) {
				return;
			}
			// ArrayList throws IndexOutOfBoundsException if location is below 0 or above the size.
			mList.add(location, object);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public boolean add(T object) {
		boolean isAdd = false;
		synchronized (mLock) {
			if (mList != null) {
				isAdd = mList.add(object);

				if (mNotifyOnChange)
					notifyDataSetChanged();
			}
		}
		return isAdd;
	}

	public void addAll(int index, ArrayList<? extends T> collection) {
		synchronized (mLock) {
			if (mList == null) {
				return;
			}
			mList.addAll(index, collection);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void addAll(ArrayList<? extends T> collection) {
		synchronized (mLock) {
			if (mList == null) {
				return;
			}
			mList.addAll(collection);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public T remove(int location) {
		T t = null;
		synchronized (mLock) {
			if (mList != null) {
				t = mList.remove(location);
				if (mNotifyOnChange)
					notifyDataSetChanged();
			}
		}
		return t;
	}

	public void remove(T object) {
		synchronized (mLock) {
			if (mList == null) {
				return;
			}
			// Removes only the first element equal to object.
			mList.remove(object);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public boolean removeAll(ArrayList<?> collection) {
		boolean isRemoveAll = false;
		synchronized (mLock) {
			if (mList != null) {
				isRemoveAll = mList.removeAll(collection);

				if (mNotifyOnChange)
					notifyDataSetChanged();
			}
		}
		return isRemoveAll;
	}


	public void clear() {
		synchronized (mLock) {
			if (mList == null) {
				return;
			}
			mList.clear();
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void sort(Comparator<? super T> comparator) {
		synchronized (mLock) {
			if (mList == null) {
				return;
			}
			Collections.sort(mList, comparator);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Re-enables auto-notify. After setNotifyOnChange(false), add(a) and add(b) refresh
		// nothing; one notifyDataSetChanged then shows both, and later edits notify again.
		mNotifyOnChange = true;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows are inserted or removed before
		// them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs each time the view for the last position is requested, so onLastItemVisible can
		// fire repeatedly for the same data.
		if(position == getCount()-1){
			onLastItemVisible();
		}
		return getConvertView(position, convertView, parent);
	}

	protected abstract void onLastItemVisible();
	
	protected abstract View getConvertView(int position, View convertView,
			ViewGroup parent);
}
