/*
 * Configures synchronization for seven resource types by building one Synchronizer for each. Each
 * one pairs the type's database from getInstance(this) and its resource class with the task and
 * listener classes for the operations that type supports. It also names the server address the
 * base service uses. Owner can be read and updated, and Vetset and Vet can only be read. Pet,
 * Weightmeasure, Distinguishingsign and Reminder support create, read, update and delete.
 */
package com.dorvenex.mobile.data.sync;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.databases.VetDatabase;
import com.dorvenex.mobile.data.databases.VetsetDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreateDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.CreatePetTask;
import com.dorvenex.mobile.data.tasks.CreateReminderTask;
import com.dorvenex.mobile.data.tasks.CreateWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.DeleteDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.DeletePetTask;
import com.dorvenex.mobile.data.tasks.DeleteReminderTask;
import com.dorvenex.mobile.data.tasks.DeleteWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetTask;
import com.dorvenex.mobile.data.tasks.ReadReminderTask;
import com.dorvenex.mobile.data.tasks.ReadVetTask;
import com.dorvenex.mobile.data.tasks.ReadVetsetTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasureTask;
import com.dorvenex.mobile.data.tasks.UpdateDistinguishingsignTask;
import com.dorvenex.mobile.data.tasks.UpdateOwnerTask;
import com.dorvenex.mobile.data.tasks.UpdatePetTask;
import com.dorvenex.mobile.data.tasks.UpdateReminderTask;
import com.dorvenex.mobile.data.tasks.UpdateWeightmeasureTask;
import com.zalveza.tkmbusiness.sync.AbstractSynchronizationService;
import com.zalveza.tkmbusiness.sync.Synchronizer;

import java.util.ArrayList;
import java.util.List;

/**
 * SynchronizationService implements all the functionality related to the synchronization.
 */
public class SynchronizationService extends AbstractSynchronizationService {
	/**
	 * Builds a new list on each call. Entries go in so that each type comes after the types whose
	 * ids it holds: Owner and Vetset first, then Vet, then Pet, then the pet-owned types.
	 */
	@Override
	protected List<Synchronizer> buildSynchronizers() {
		// Once filled, this list holds seven entries, one for each resource type.
		List<Synchronizer> syncs = new ArrayList<Synchronizer>();

		// The Owner entry sets no create or delete classes, so it offers only update and read.
		Synchronizer sync_o = new Synchronizer();
		sync_o.setDatabase(OwnerDatabase.getInstance(this));
		sync_o.setResourceClass(Owner.class);
		sync_o.setUpdateTaskClass(UpdateOwnerTask.class);
		sync_o.setUpdateListenerClass(UpdateOwnerTask.UpdateOwnerListener.class);
		sync_o.setReadTaskClass(ReadOwnerTask.class);
		sync_o.setReadListenerClass(ReadOwnerTask.ReadOwnerListener.class);
		syncs.add(sync_o);

		// Vetset, like Vet below, sets only read classes. Its other operations are left at
		// whatever Synchronizer has by default.
		Synchronizer sync_vs = new Synchronizer();
		sync_vs.setDatabase(VetsetDatabase.getInstance(this));
		sync_vs.setResourceClass(Vetset.class);
		sync_vs.setReadTaskClass(ReadVetsetTask.class);
		sync_vs.setReadListenerClass(ReadVetsetTask.ReadVetsetListener.class);
		syncs.add(sync_vs);

		// Vet comes after Vetset because each Vet carries a vetset id, and Vet.isSynchronizable
		// requires that id to be positive.
		Synchronizer sync_v = new Synchronizer();
		sync_v.setDatabase(VetDatabase.getInstance(this));
		sync_v.setResourceClass(Vet.class);
		sync_v.setReadTaskClass(ReadVetTask.class);
		sync_v.setReadListenerClass(ReadVetTask.ReadVetListener.class);
		syncs.add(sync_v);

		// Pet is the first entry with all four operations, and each task class is paired with its
		// own nested listener class. Its records need owner above 0, and it sits after the Owner
		// and Vet entries.
		Synchronizer sync_p = new Synchronizer();
		sync_p.setDatabase(PetDatabase.getInstance(this));
		sync_p.setResourceClass(Pet.class);
		sync_p.setCreateTaskClass(CreatePetTask.class);
		sync_p.setCreateListenerClass(CreatePetTask.CreatePetListener.class);
		sync_p.setUpdateTaskClass(UpdatePetTask.class);
		sync_p.setUpdateListenerClass(UpdatePetTask.UpdatePetListener.class);
		sync_p.setReadTaskClass(ReadPetTask.class);
		sync_p.setReadListenerClass(ReadPetTask.ReadPetListener.class);
		sync_p.setDeleteTaskClass(DeletePetTask.class);
		sync_p.setDeleteListenerClass(DeletePetTask.DeletePetListener.class);
		syncs.add(sync_p);

		// Weightmeasure, Distinguishingsign and Reminder each hold a pet id and are synchronizable
		// only when it is positive. For example, a weight entry with pet 0 returns false, so these
		// entries sit after Pet.
		Synchronizer sync_w = new Synchronizer();
		sync_w.setDatabase(WeightmeasureDatabase.getInstance(this));
		sync_w.setResourceClass(Weightmeasure.class);
		sync_w.setCreateTaskClass(CreateWeightmeasureTask.class);
		sync_w.setCreateListenerClass(CreateWeightmeasureTask.CreateWeightmeasureListener.class);
		sync_w.setUpdateTaskClass(UpdateWeightmeasureTask.class);
		sync_w.setUpdateListenerClass(UpdateWeightmeasureTask.UpdateWeightmeasureListener.class);
		sync_w.setReadTaskClass(ReadWeightmeasureTask.class);
		sync_w.setReadListenerClass(ReadWeightmeasureTask.ReadWeightmeasureListener.class);
		sync_w.setDeleteTaskClass(DeleteWeightmeasureTask.class);
		sync_w.setDeleteListenerClass(DeleteWeightmeasureTask.DeleteWeightmeasureListener.class);
		syncs.add(sync_w);

		// Follows the same four-operation pattern as Weightmeasure. When adding a new type, add
		// its block after the entries for the types it references.
		Synchronizer sync_d = new Synchronizer();
		sync_d.setDatabase(DistinguishingsignDatabase.getInstance(this));
		sync_d.setResourceClass(Distinguishingsign.class);
		sync_d.setCreateTaskClass(CreateDistinguishingsignTask.class);
		sync_d.setCreateListenerClass(CreateDistinguishingsignTask.CreateDistinguishingsignListener.class);
		sync_d.setUpdateTaskClass(UpdateDistinguishingsignTask.class);
		sync_d.setUpdateListenerClass(UpdateDistinguishingsignTask.UpdateDistinguishingsignListener.class);
		sync_d.setReadTaskClass(ReadDistinguishingsignTask.class);
		sync_d.setReadListenerClass(ReadDistinguishingsignTask.ReadDistinguishingsignListener.class);
		sync_d.setDeleteTaskClass(DeleteDistinguishingsignTask.class);
		sync_d.setDeleteListenerClass(DeleteDistinguishingsignTask.DeleteDistinguishingsignListener.class);
		syncs.add(sync_d);

		// Reminder is the last entry and follows the same pattern, with its records also tied to a
		// pet by id.
		Synchronizer sync_r = new Synchronizer();
		sync_r.setDatabase(ReminderDatabase.getInstance(this));
		sync_r.setResourceClass(Reminder.class);
		sync_r.setCreateTaskClass(CreateReminderTask.class);
		sync_r.setCreateListenerClass(CreateReminderTask.CreateReminderListener.class);
		sync_r.setUpdateTaskClass(UpdateReminderTask.class);
		sync_r.setUpdateListenerClass(UpdateReminderTask.UpdateReminderListener.class);
		sync_r.setReadTaskClass(ReadReminderTask.class);
		sync_r.setReadListenerClass(ReadReminderTask.ReadReminderListener.class);
		sync_r.setDeleteTaskClass(DeleteReminderTask.class);
		sync_r.setDeleteListenerClass(DeleteReminderTask.DeleteReminderListener.class);
		syncs.add(sync_r);

		// The caller gets the seven synchronizers in the order they were added.
		return syncs;
	}

	/**
	 * Gives the base service the server endpoint for all these synchronizers. The address is fixed
	 * here, so pointing at another server means editing this string.
	 */
	@Override
	protected String getServerURL() {
		return "https://api.petcare.example/bloodhound";
	}
}
