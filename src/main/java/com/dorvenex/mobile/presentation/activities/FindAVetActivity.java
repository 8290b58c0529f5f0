/*
 * Hosts the find-a-vet screen in the shared content container. The two newInstance factories build
 * an intent that carries either a Pet or a Vetset as a serializable extra, and getPet and
 * getVetset read those extras back. Whichever of the two was not supplied reads as null.
 */
package com.dorvenex.mobile.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Vetset;
import com.dorvenex.mobile.presentation.fragments.FindAVetFragment;

public class FindAVetActivity extends CevaBaseActivity {

    private static final String INTENT_ID_PET_DATA = "intentIdPet";
    private static final String INTENT_ID_VETSET_DATA = "intentIdVetset";

    public static Intent newInstance(Context context, Pet pet) {
        Intent intent = new Intent(context, FindAVetActivity.class);
        intent.putExtra(INTENT_ID_PET_DATA, pet);
        return intent;
    }

    public static Intent newInstance(Context context, Vetset vetset) {
        Intent intent = new Intent(context, FindAVetActivity.class);
        intent.putExtra(INTENT_ID_VETSET_DATA, vetset);
        return intent;
    }

    public Pet getPet() {
        return (Pet) getIntent().getSerializableExtra(INTENT_ID_PET_DATA);
    }

    public Vetset getVetset() {
        return (Vetset) getIntent().getSerializableExtra(INTENT_ID_VETSET_DATA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main_content);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content,  new FindAVetFragment())
                    .commit();
        }
    }

    /**
     * Read by the base class while it builds the header during onCreate.
     */
    @Override
    protected String getCevaTitle() {
        return getString(R.string.menu_find_a_vet);
    }
}
