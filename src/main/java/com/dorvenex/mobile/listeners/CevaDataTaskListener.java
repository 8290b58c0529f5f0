/*
 * Abstract adapter that routes the owner, pets and reminders read callbacks into the single
 * onSuccess(Object) method, and leaves the end and error callbacks for subclasses to implement.
 * The receiver has to cast the data back to Owner or to a List, depending on which task it
 * started.
 */
package com.dorvenex.mobile.listeners;

import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;

import java.util.List;

public abstract class CevaDataTaskListener implements ReadOwnerTask.ReadOwnerListener, ReadPetsTask.ReadPetsListener,
		ReadRemindersTask.ReadRemindersListener {

	@Override
	public abstract void ended(DataTask dataTask);

	@Override
	public abstract void authenticationError(DataTask dataTask);

	@Override
	public abstract void webserviceError(DataTask dataTask, boolean serverOffline, int statusCode, String message);

	@Override
	public abstract void resourceDoesNotExist(DataTask dataTask);

	@Override
	public void readOwnerSuccess(Owner resource) {
		onSuccess(resource);
	}

	@Override
	public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy dataStrategy) {
		onSuccess(pets);
	}

	@Override
	public void readRemindersSuccess(List<Reminder> reminders) {
		onSuccess(reminders);
	}

	public abstract void onSuccess(Object data);
}
