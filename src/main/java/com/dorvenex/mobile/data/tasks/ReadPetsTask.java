/*
 * Loads the pets of one owner, merges the stored list with the server's, and hands them to a
 * listener grouped by kind and sorted by name. The constructor reads the kind order from a string
 * array resource. Population fills the shared pets list from the pet database, callWebservice
 * rewrites it in place from the merged result, and every delivery goes through onPetsRead, which
 * sorts before calling back with the task's data strategy. The population step must run before the
 * webservice call and the error handlers, because they use the list without a null check. On
 * failure, a non-empty list is still delivered as a success.
 */
package com.dorvenex.mobile.data.tasks;

import android.content.Context;
import android.util.Log;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.utils.Configuration;
import com.dorvenex.mobile.data.webservices.PetWebservice;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;
import com.zalveza.tkmbusiness.datatasks.ReadResourcesTask;
import com.zalveza.tkmbusiness.resources.Resource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ReadPetsTask extends ReadResourcesTask
{

    public interface ReadPetsListener extends DataTaskListener
    {
        public void readPetsSuccess(List<Pet> pets, DataTask.DataStrategy strategy);
    }

    private WeakReference<ReadPetsListener> listener;
    private List<Pet>                              pets;
    /**
     * Kind keys in display order, read once from the resource array. The comparator ranks each
     * kind by its index in this list.
     */
    private List<String>                           kindOrdered;
    private int                                    ownerId;


    public ReadPetsTask(String login, String password, Context context, ReadPetsListener listener, int ownerId)
    {
        super(login, password, context, PetDatabase.getInstance(context), listener);
        this.listener = new WeakReference<ReadPetsListener>(listener);
        this.ownerId = ownerId;
        this.kindOrdered = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.my_pets_kind_key_order)));
    }

    @Override
    protected void populateLocalResourcesBeforeExecution()
    {
        pets = new ArrayList<Pet>();
        Map<String, String> filters = new HashMap<String, String>();
        // Stored pets are filtered by the owner id as a decimal string, so owner 7 becomes "7".
        filters.put("owner", Integer.toString(ownerId));
        for (Resource resource : getDatabase().getResources(filters, Database.NO_PAGE, 0)) {
            pets.add((Pet) resource);
        }
    }

    @Override
    protected List<? extends Resource> getManagedResources()
    {
        return pets;
    }

    @Override
    protected RetrofitError callWebservice()
    {
        RetrofitError retrofitError = null;
        PetWebservice webservice = buildRestAdapter().create(PetWebservice.class);
        Log.d(null, "??? callWebservice");
        try
        {
            // The server list is fetched as an argument before merging. If that call throws,
            // neither the merge nor the clear runs, and pets keeps the local entries.
            List<Resource> merged = mergeLocalWithServerResources(pets,
                    webservice.readPets(credentials(), ownerId));
            pets.clear();
            for (Resource resource : merged)
            {
                Pet pet = (Pet)resource;
                Log.d(null, "!?! ReadPetsTask = " + pet.name + " & ID = " + pet.id);
                // A non-null picture_url replaces picture; otherwise the merged pet keeps its
                // current picture.
                if (pet.picture_url != null)
                    pet.picture = pet.picture_url;

                pets.add(pet);
            }
        }
        catch (RetrofitError re)
        {
            retrofitError = re;
            Log.d(null, "??? catch RetrofitError");
        }

        return retrofitError;
    }

    @Override
    protected void onHttpError(int statusCode, String reason) {
        ReadPetsListener listener = this.listener.get();
        if (listener != null) {
            // An empty list means there is nothing to show, so the HTTP error is reported.
            // Otherwise the stored pets are sorted and delivered as a success.
            if (pets.isEmpty()) {
                listener.webserviceError(this, false, statusCode, reason);
            } else {
                onPetsRead(listener);
            }
        }
    }

    @Override
    protected void onConnectionError() {
        ReadPetsListener listener = this.listener.get();
        if (listener != null) {
            if (pets.isEmpty()) {
                // Same empty-list rule, but flagged as a connection failure with status 0 and a
                // null reason.
                listener.webserviceError(this, true, 0, null);
            } else {
                onPetsRead(listener);
            }
        }
    }

    @Override
    protected void onSuccess() {
        ReadPetsListener listener = this.listener.get();
        if (listener != null) {
            onPetsRead(listener);
        }
    }

    /**
     * The single delivery point for pets, so every success, including the error fallbacks, arrives
     * sorted. strategy is the inherited field and is passed through unchanged.
     */
    private void onPetsRead(ReadPetsListener readPetsListener) {
        sortWithKindOrder();
        readPetsListener.readPetsSuccess(pets, strategy);
    }

    // Pets are grouped by kind in the configured kind order, then sorted by name within a kind.
    private void sortWithKindOrder() {
        Collections.sort(pets, new Comparator<Pet>() {
            @Override
            public int compare(Pet lhs, Pet rhs) {
                if (lhs.kind.equals(rhs.kind)) {
                    // Within one kind, names compare case-insensitively, so "bella" comes before
                    // "Max".
                    return lhs.name.compareToIgnoreCase(rhs.name);
                }
                // With order {"dog", "cat"}, dog against cat gives 0 - 1 = -1, so dogs come first.
                // A kind missing from the array has index -1 and sorts ahead of every listed kind;
                // two missing kinds are kept apart in the order of their names.
                int order = kindOrdered.indexOf(lhs.kind) - kindOrdered.indexOf(rhs.kind);
                // Two different listed kinds always have different first indexes, so compareTo is
                // reached only when both kinds are absent from the array.
                return order != 0 ? order : lhs.kind.compareTo(rhs.kind);
            }
        });
    }

    @Override
    protected String getServerURL() { return "https://api.petcare.example/bloodhound"; }

    @Override
    protected Map<String, String> getCustomHeaders() {
        return Configuration.CUSTOM_HEADERS;
    }
}
