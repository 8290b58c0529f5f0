/*
 * Runs synchronization on the IntentService worker thread. The run is skipped while
 * TaskInProgressUtils counts any task or while no login and password are stored. Otherwise each
 * Synchronizer from the subclass is taken in turn: its database is queried for resources marked to
 * create, update, read and delete, a data task is built reflectively for each of them, and that
 * synchronizer's tasks are then handed to TaskManager.
 */
package com.zalveza.tkmbusiness.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Log;

import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.resources.Resource;
import com.zalveza.tkmbusiness.utils.TaskInProgressUtils;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the data tasks of the resources waiting for synchronization, for each {@link Synchronizer}.
 */
public abstract class AbstractSynchronizationService extends IntentService {

	private static final String TAG = AbstractSynchronizationService.class.getSimpleName();
	

	/**
	 * IntentService uses the name for its worker thread; the no-argument form uses this class's
	 * simple name.
	 */
	public AbstractSynchronizationService() {
		this(TAG);
	}

    public AbstractSynchronizationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startSynchronization();
    }

    public void startSynchronization() {

		Log.v(TAG, "Start synchronization");

		// Any count above zero skips the whole run, and nothing here retries it later.
		boolean taskInProgress = TaskInProgressUtils.getInstance(this).count() > 0;

		if (taskInProgress) {
			Log.v(TAG, "Tasks still running, abort mission!");

		} else {

			String login = UserPrefUtils.getLogin(this);
			String password = UserPrefUtils.getPassword(this);

			// Both stored credentials must exist, and they are passed to every task built below.
			if (login != null && password != null) {
				try {
					List<Synchronizer> synchronizers = buildSynchronizers();

					// One try covers all synchronizers, so a reflection failure ends the run.
					// Tasks of earlier synchronizers have already been started, while the current
					// synchronizer's tasks, which are all built before any is started, are not
					// started.
					for (Synchronizer s : synchronizers) {
						Database db = s.getDatabase();
						Class<? extends Resource> resourceCls = s.getResourceClass();
						Class<? extends DataTask> createCls = s.getCreateTaskClass();
						Class<? extends DataTaskListener> createListenerCls = s.getCreateListenerClass();
						Class<? extends DataTask> updateCls = s.getUpdateTaskClass();
						Class<? extends DataTaskListener> updateListenerCls = s.getUpdateListenerClass();
						Class<? extends DataTask> readCls = s.getReadTaskClass();
						Class<? extends DataTaskListener> readListenerCls = s.getReadListenerClass();
						Class<? extends DataTask> delCls = s.getDeleteTaskClass();
						Class<? extends DataTaskListener> delListenerCls = s.getDeleteListenerClass();

						List<DataTask> tasks = new ArrayList<DataTask>();

						if (createCls != null) {
							for (Resource r : db.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_CREATE)) {
								Log.v(TAG, "To create: " + r);
								// getConstructor matches declared parameter types exactly, so the
								// Synchronizer's listener and resource classes must be the very
								// types the task constructor declares, not subtypes. Each task is
								// given a null listener.
								tasks.add(createCls.getConstructor(String.class, String.class, Context.class, createListenerCls, resourceCls).newInstance(
										login, password, this, null, r));
							}
						}

						if (updateCls != null) {
							for (Resource r : db.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_UPDATE)) {
								Log.v(TAG, "To update: " + r);
								tasks.add(updateCls.getConstructor(String.class, String.class, Context.class, updateListenerCls, resourceCls).newInstance(
										login, password, this, null, r));
							}
						}

						if (readCls != null) {
							for (Resource r : db.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_READ)) {
								Log.v(TAG, "To read: " + r);
								// Read tasks take the resource's int id instead of the resource,
								// so resourceClass plays no part here.
								tasks.add(readCls.getConstructor(String.class, String.class, Context.class, readListenerCls, int.class).newInstance(login,
										password, this, null, r.id));
							}
						}

						if (delCls != null) {
							for (Resource r : db.getResourcesBySyncstatus(Resource.SYNCSTATUS__TO_DELETE)) {
								Log.v(TAG, "To delete: " + r);
								tasks.add(delCls.getConstructor(String.class, String.class, Context.class, delListenerCls, resourceCls).newInstance(login,
										password, this, null, r));
							}
						}

						for (DataTask task : tasks) {
							startTask(task);
						}
					}

				} catch (InstantiationException e) {
					Log.e(TAG, "Critical: fix it!", e);
					
				} catch (IllegalAccessException e) {
					Log.e(TAG, "Critical: fix it!", e);
					
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Critical: fix it!", e);
					
				} catch (InvocationTargetException e) {
					Log.e(TAG, "Critical: fix it!", e);
					
				} catch (NoSuchMethodException e) {
					Log.e(TAG, "Critical: fix it!", e);
				}

			} else {
				Log.v(TAG, "User not logged in, abord mission!");
			}
		}
    }
	
	

	private void startTask(DataTask task) {
		// Every synchronization task runs at the lowest thread priority with the NETWORK_REQUIRED
		// strategy.
		TaskManager.start(task, Thread.MIN_PRIORITY, DataTask.DataStrategy.NETWORK_REQUIRED, true);
	}
	

	protected abstract String getServerURL();
	
	protected abstract List<Synchronizer> buildSynchronizers();
	
	/**
	 * Hands the enclosing service instance to whoever holds the binder.
	 */
	public class SynchronizationBinder extends Binder {

		public AbstractSynchronizationService getService() {
			return AbstractSynchronizationService.this;
		}
	}
}
