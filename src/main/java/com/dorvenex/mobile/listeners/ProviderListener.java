/*
 * Abstract adapter that reduces the generic data-task callbacks and five read-task callbacks to
 * three hooks. onSuccess receives the Owner or list that was read. onError covers authentication,
 * missing-resource and webservice failures. onEnded signals completion. Subclasses get the data
 * without knowing which task produced it, so they must already know which type to expect.
 */
package com.dorvenex.mobile.listeners;

import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignsTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasuresTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;

import java.util.List;

public abstract class ProviderListener implements DataTaskListener, ReadOwnerTask.ReadOwnerListener,
		ReadPetsTask.ReadPetsListener, ReadRemindersTask.ReadRemindersListener,
		ReadWeightmeasuresTask.ReadWeightmeasuresListener, ReadDistinguishingsignsTask.ReadDistinguishingsignsListener {

	// GABARIT

	@Override
	public void ended(DataTask dataTask) {
		onEnded();
	}

	@Override
	public void authenticationError(DataTask dataTask) {
		onError();
	}

	@Override
	public void resourceDoesNotExist(DataTask dataTask) {
		onError();
	}

	@Override
	public void webserviceError(DataTask dataTask, boolean serverOffline, int statusCode, String message) {
		onError();
	}

	// OWNERS

	@Override
	public void readOwnerSuccess(Owner resource) {
		onSuccess(resource);
	}

	// PETS

	@Override
	public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy dataStrategy) {
		onSuccess(pets);
	}

	// REMINDERS

	@Override
	public void readRemindersSuccess(List<Reminder> reminders) {
		onSuccess(reminders);
	}

	// WEIGHTMEASURES

	@Override
	public void readWeightmeasuresSuccess(List<Weightmeasure> weightmeasures) {
		onSuccess(weightmeasures);
	}

	// DISTINGUISHINGSIGNS

	@Override
	public void readDistinguishingsignsSuccess(List<Distinguishingsign> distinguishingsigns) {
		onSuccess(distinguishingsigns);
	}

	public abstract void onSuccess(Object resource);

	public abstract void onError();

	public abstract void onEnded();
}
