/*
 * Walks one pet and its three kinds of dependent record through create, read, update and delete,
 * once against the stub server with NETWORK_REQUIRED and once with the provider overloads that
 * take no strategy. The server test clears PetDatabase before the pet reads it checks, so those
 * answers must come from the server, and it uploads a picture file and downloads it again by the
 * URL it gets back. The local test follows the sync status of a pet that was never sent: edits
 * keep it pending creation, and a delete marks it pending deletion while its dependent rows
 * disappear. The helpers at the end build each dependent record with fixed values for a given pet
 * id.
 */
package com.dorvenex.mobile.data;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.providers.DistinguishingsignProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.data.resources.Distinguishingsign;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreateDistinguishingsignTask.CreateDistinguishingsignListener;
import com.dorvenex.mobile.data.tasks.CreatePetTask.CreatePetListener;
import com.dorvenex.mobile.data.tasks.CreateReminderTask.CreateReminderListener;
import com.dorvenex.mobile.data.tasks.CreateWeightmeasureTask.CreateWeightmeasureListener;
import com.dorvenex.mobile.data.tasks.DeletePetTask.DeletePetListener;
import com.dorvenex.mobile.data.tasks.ReadDistinguishingsignsTask.ReadDistinguishingsignsListener;
import com.dorvenex.mobile.data.tasks.ReadPetTask.ReadPetListener;
import com.dorvenex.mobile.data.tasks.ReadPetsTask.ReadPetsListener;
import com.dorvenex.mobile.data.tasks.ReadReminderTask.ReadReminderListener;
import com.dorvenex.mobile.data.tasks.ReadRemindersTask.ReadRemindersListener;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasuresTask.ReadWeightmeasuresListener;
import com.dorvenex.mobile.data.tasks.UpdateDistinguishingsignTask.UpdateDistinguishingsignListener;
import com.dorvenex.mobile.data.tasks.UpdatePetTask.UpdatePetListener;
import com.dorvenex.mobile.data.tasks.UpdateReminderTask.UpdateReminderListener;
import com.dorvenex.mobile.data.tasks.UpdateWeightmeasureTask.UpdateWeightmeasureListener;
import com.zalveza.tkmbusiness.resources.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A pet with its picture, reminder, weight measure and distinguishing sign, on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class PetDataTest extends DataTestSupport {

    @Test
    public void onTheServer() throws Exception {
        // A pet on the server is tied to an owner id, so Ann is registered first and her server id
        // is used.
        int owner = register().id;
        File photo = new File(ctx.getCacheDir(), "rex.jpg");
        // These bytes are compared byte for byte after the round trip below, so any change to them
        // during upload or download fails the test.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 13, 10, 13, 10, 45, 45, 0, 1, 2, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        // The pet goes in with a local file path as picture; the returned pet has picture equal to
        // its picture_url, as asserted next.
        Pet rex = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, 5, NET, pet("Rex", owner, photo.getPath())))[0];
        assertTrue(rex.id > 0);
        assertEquals(rex.picture_url, rex.picture);
        File copy = new File(ctx.getCacheDir(), "copy.jpg");
        // Reading the URL back checks the stored content itself, not only that a URL was set.
        try (InputStream in = new URL(rex.picture_url).openStream()) {
            Files.copy(in, copy.toPath());
        }
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // Each dependent record is created with the server id of the pet, so it can only follow
        // the pet's create.
        Reminder r = (Reminder) expect("createReminderSuccess", CreateReminderListener.class, l -> ReminderProvider.create(ctx, l, 5, NET, reminder(rex.id)))[0];
        Weightmeasure w = (Weightmeasure) expect("createWeightmeasureSuccess", CreateWeightmeasureListener.class, l -> WeightmeasureProvider.create(ctx, l, 5, NET, weight(rex.id)))[0];
        Distinguishingsign d = (Distinguishingsign) expect("createDistinguishingsignSuccess", CreateDistinguishingsignListener.class, l -> DistinguishingsignProvider.create(ctx, l, 5, NET, sign(rex.id)))[0];
        assertTrue(r.id > 0 && w.id > 0 && d.id > 0);

        PetDatabase.getInstance(ctx).clear(); // so that the list below comes from the server
        // Reading by owner id returns that owner's pets; Rex is the only one, so it is first.
        List<?> pets = (List<?>) expect("readPetsSuccess", ReadPetsListener.class, l -> PetProvider.read(ctx, l, 5, NET, owner))[0];
        assertEquals("Rex", ((Pet) pets.get(0)).name);
        // Exactly one record of each dependent kind exists, matching the three creates above.
        assertEquals(1, ((List<?>) expect("readRemindersSuccess", ReadRemindersListener.class, l -> ReminderProvider.readByPetId(ctx, l, 5, NET, rex.id))[0]).size());
        assertEquals(1, ((List<?>) expect("readWeightmeasuresSuccess", ReadWeightmeasuresListener.class, l -> WeightmeasureProvider.readByPetId(ctx, l, 5, NET, rex.id))[0]).size());
        assertEquals(1, ((List<?>) expect("readDistinguishingsignsSuccess", ReadDistinguishingsignsListener.class, l -> DistinguishingsignProvider.readByPetId(ctx, l, 5, NET, rex.id))[0]).size());

        rex.name = "Rex II";
        r.comment = "booster";
        w.value = 31;
        d.value = "white ear";
        // The four updates run one after another, each awaited, so the reads below see all of
        // them.
        expect("updatePetSuccess", UpdatePetListener.class, l -> PetProvider.update(ctx, l, 5, NET, rex));
        expect("updateReminderSuccess", UpdateReminderListener.class, l -> ReminderProvider.update(ctx, l, 5, NET, r));
        expect("updateWeightmeasureSuccess", UpdateWeightmeasureListener.class, l -> WeightmeasureProvider.update(ctx, l, 5, NET, w));
        expect("updateDistinguishingsignSuccess", UpdateDistinguishingsignListener.class, l -> DistinguishingsignProvider.update(ctx, l, 5, NET, d));
        // Cleared again so the single-pet read below fetches the new name from the server.
        PetDatabase.getInstance(ctx).clear();
        Pet read = (Pet) expect("readPetSuccess", ReadPetListener.class, l -> PetProvider.read(ctx, l, 5, NET, rex.id))[0];
        assertEquals("Rex II", read.name);
        // The picture survives the update: the read returns the same URL as before.
        assertEquals(rex.picture_url, read.picture);
        assertEquals("booster", ((Reminder) expect("readReminderSuccess", ReadReminderListener.class, l -> ReminderProvider.read(ctx, l, 5, NET, r.id))[0]).comment);
        // Weight and sign are read back as per-pet lists; their first element holds the updated
        // value.
        assertEquals(31, ((Weightmeasure) ((List<?>) expect("readWeightmeasuresSuccess", ReadWeightmeasuresListener.class, l -> WeightmeasureProvider.readByPetId(ctx, l, 5, NET, rex.id))[0]).get(0)).value);
        assertEquals("white ear", ((Distinguishingsign) ((List<?>) expect("readDistinguishingsignsSuccess", ReadDistinguishingsignsListener.class, l -> DistinguishingsignProvider.readByPetId(ctx, l, 5, NET, rex.id))[0]).get(0)).value);

        // The pet read back is deleted rather than rex; both carry the same id.
        expect("deletePetSuccess", DeletePetListener.class, l -> PetProvider.delete(ctx, l, 5, NET, read));
        // Once deleted, a read of that id ends in resourceDoesNotExist, and so does a read of the
        // reminder tied to it.
        expect("resourceDoesNotExist", ReadPetListener.class, l -> PetProvider.read(ctx, l, 5, NET, rex.id));
        expect("resourceDoesNotExist", ReadReminderListener.class, l -> ReminderProvider.read(ctx, l, 5, NET, r.id)); // cascaded
    }

    @Test
    public void locally() {
        // Without the strategy arguments the providers work on the local store; the pet has owner
        // 0 and no picture.
        Pet rex = (Pet) expect("createPetSuccess", CreatePetListener.class, l -> PetProvider.create(ctx, l, pet("Rex", 0, null)))[0];
        // A locally made pet gets a negative id, apart from the positive ids the server returned
        // above, and its dependents are created with that negative id.
        assertTrue(rex.id < 0);
        expect("createReminderSuccess", CreateReminderListener.class, l -> ReminderProvider.create(ctx, l, reminder(rex.id)));
        Weightmeasure w = (Weightmeasure) expect("createWeightmeasureSuccess", CreateWeightmeasureListener.class, l -> WeightmeasureProvider.create(ctx, l, weight(rex.id)))[0];
        expect("createDistinguishingsignSuccess", CreateDistinguishingsignListener.class, l -> DistinguishingsignProvider.create(ctx, l, sign(rex.id)));
        // SYNCSTATUS__TO_CREATE marks the pet as not yet sent to the server.
        assertEquals(Resource.SYNCSTATUS__TO_CREATE, PetDatabase.getInstance(ctx).getSyncstatus(rex.id));

        rex.name = "Rex II";
        w.value = 31;
        expect("updatePetSuccess", UpdatePetListener.class, l -> PetProvider.update(ctx, l, rex));
        expect("updateWeightmeasureSuccess", UpdateWeightmeasureListener.class, l -> WeightmeasureProvider.update(ctx, l, w));
        // Reading with owner 0 lists the local pets, matching the owner the pet was built with.
        List<?> pets = (List<?>) expect("readPetsSuccess", ReadPetsListener.class, l -> PetProvider.read(ctx, l, 0))[0];
        assertEquals("Rex II", ((Pet) pets.get(0)).name);
        assertEquals(Resource.SYNCSTATUS__TO_CREATE, PetDatabase.getInstance(ctx).getSyncstatus(rex.id)); // still to create, not to update
        // This local read takes the pet id and returns that pet's weights.
        List<?> weights = (List<?>) expect("readWeightmeasuresSuccess", ReadWeightmeasuresListener.class, l -> WeightmeasureProvider.read(ctx, l, rex.id))[0];
        assertEquals(31, ((Weightmeasure) weights.get(0)).value);
        assertEquals(1, ((List<?>) expect("readRemindersSuccess", ReadRemindersListener.class, l -> ReminderProvider.read(ctx, l, rex.id))[0]).size());

        // Delete keeps the pet row with a TO_DELETE status, as asserted next, while the list read
        // below no longer shows it.
        expect("deletePetSuccess", DeletePetListener.class, l -> PetProvider.delete(ctx, l, rex));
        assertEquals(Resource.SYNCSTATUS__TO_DELETE, PetDatabase.getInstance(ctx).getSyncstatus(rex.id));
        assertTrue(((List<?>) expect("readPetsSuccess", ReadPetsListener.class, l -> PetProvider.read(ctx, l, 0))[0]).isEmpty());
        // The pet's reminder, weight and sign no longer appear in their local stores after the
        // pet's delete.
        assertTrue(ReminderDatabase.getInstance(ctx).getResources().isEmpty());
        assertTrue(WeightmeasureDatabase.getInstance(ctx).getResources().isEmpty());
        assertTrue(DistinguishingsignDatabase.getInstance(ctx).getResources().isEmpty());

        WeightmeasureDatabase.getInstance(ctx).insertOrUpdate(Arrays.asList(weight(rex.id), weight(rex.id))); // new rows in one batch
        // Two new weights with the same pet and values both get stored; the batch does not merge
        // them into one row.
        assertEquals(2, WeightmeasureDatabase.getInstance(ctx).getResources().size());
    }

    /**
     * Builds a reminder for the given pet with a fixed type, end date and recurrence of 1.
     */
    private Reminder reminder(int pet) {
        Reminder r = new Reminder(ReminderDatabase.getInstance(ctx));
        r.pet = pet;
        r.type = "product_application";
        r.end_date = "2015-06-01T00:00:00.000+02:00";
        r.recurrence = 1;
        return r;
    }

    /**
     * Builds a weight of 30 on a fixed date for the given pet; the tests set 31 when updating so
     * the change is visible.
     */
    private Weightmeasure weight(int pet) {
        Weightmeasure w = new Weightmeasure(WeightmeasureDatabase.getInstance(ctx));
        w.pet = pet;
        w.value = 30;
        w.date = "2015-05-01T00:00:00.000+02:00";
        return w;
    }

    /**
     * Builds a sign valued black ear for the given pet; the server test updates it to white ear.
     */
    private Distinguishingsign sign(int pet) {
        Distinguishingsign d = new Distinguishingsign(DistinguishingsignDatabase.getInstance(ctx));
        d.pet = pet;
        d.value = "black ear";
        return d;
    }
}
