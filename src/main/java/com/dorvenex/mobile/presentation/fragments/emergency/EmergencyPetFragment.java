/*
 * Shows one pet's emergency page: its default or loaded picture, the nearest-vet child, and a
 * footer with the pet's own vet, which is read each time the fragment starts. The Pet comes from
 * the arguments under PET_KEY, so the fragment must be created with that argument set. When the
 * vet read succeeds, the footer is filled and the vet's phone number is stored for the call
 * button. The button is made visible only when a number and a view both exist.
 */
package com.dorvenex.mobile.presentation.fragments.emergency;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.VetProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadVetTask;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.utils.AsyncURLImage.AsyncImageUtils;
import com.dorvenex.mobile.utils.AsyncURLImage.PhoneUtils;
import com.dorvenex.mobile.utils.StringUtils;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.Map;

public class EmergencyPetFragment extends CevaBaseFragment implements View.OnClickListener,
        ReadVetTask.ReadVetListener {

    public static final String PET_KEY = "pet";
    private Activity activity;
    private TextView vetNameTextView;
    private TextView vetAddressTextView;
    /**
     * Null until readVetSuccess stores the vet's number; onClick dials whatever value is held at
     * that moment.
     */
    private String phoneNumber;
    private LinearLayout petFooter;
    private Pet pet;

    // ______________________________________________________________________________
    // Activity life cycles

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        activity = getActivity();
        // The arguments must hold a serialized Pet under PET_KEY; the picture, kind and vet id
        // used below all come from it.
        pet = (Pet) getArguments().getSerializable(EmergencyPetFragment.PET_KEY);
        
        View v = inflater.inflate(R.layout.fragment_emergency_pet, null);
        petFooter = (LinearLayout) v.findViewById(R.id.pet_footer);
        vetNameTextView = (TextView) v.findViewById(R.id.vet_name);
        vetAddressTextView = (TextView) v.findViewById(R.id.vet_address);
        
        Map<String, Integer> defaultPictures = StringUtils.parseStringArrayDrawablesToHashMap(activity,
                R.array.my_pets_default_background);

        // Show the default picture
        ImageView iv_background = ((ImageView) v.findViewById(R.id.iv_background));
        // pet.kind must be a key of the default-picture map, since the looked-up Integer is
        // unboxed to a drawable id.
        iv_background.setImageResource(defaultPictures.get(pet.kind));
        
        // Load the pet picture if available
        if (pet.picture != null && pet.picture.length() > 0) {
            ImageView ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);
            AsyncImageUtils.loadUriIntoImageContainer(ivPhoto, pet.picture,
                    R.drawable.picture_fail);
        }
        
        // Same guarded add as in EmergencyFragment: the tag lookup keeps a restored child from
        // being added twice.
        if (v.findViewById(R.id.nearest_vet_container) != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            NearestVetFragment nvf = (NearestVetFragment) fragmentManager.findFragmentByTag("nearest");
            if (nvf == null) {
                FragmentManager.enableDebugLogging(true);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.nearest_vet_container, new NearestVetFragment(), "nearest");
                transaction.commit();
            }
        }
        
        v.findViewById(R.id.btn_call).setOnClickListener(this);
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Reading in onStart refreshes the vet every time the page is started again, not only on
        // first creation.
        VetProvider.read(activity, this, pet.vet);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    // ______________________________________________________________________________
    // OnClickListener

    @Override
    public void onClick(View v) {
        PhoneUtils.makePhoneCall(getActivity(), phoneNumber);
    }

    // ______________________________________________________________________________
    // ReadVetListener

    @Override
    public void readVetSuccess(Vet vet) {
        petFooter.setVisibility(View.VISIBLE);
        vetNameTextView.setText(vet.full_name);
        vetAddressTextView.setText(vet.address);
        phoneNumber = vet.phone_number;
        
        // The button's visibility is set to VISIBLE only when a number is present and the view
        // still exists; otherwise it is left untouched.
        if (phoneNumberCanBeShown())
        {
	        Button vetCall = (Button) getView().findViewById(R.id.btn_call);
	    	vetCall.setOnClickListener(this);
	    	vetCall.setVisibility(View.VISIBLE);
        }
    }
    
    // Return true if the fragment can display the vet phone number
    public boolean phoneNumberCanBeShown ()
    {
    	Boolean showPhoneNumber = false;
    	
    	// Both conditions matter: a null or empty number gives nothing to dial, and without a view
    	// the button lookup in readVetSuccess has nothing to search.
    	if (phoneNumber != null && !phoneNumber.isEmpty() && getView() != null)
    	{
    		showPhoneNumber = true;
    	}
    	
    	return showPhoneNumber;
    }

    // ______________________________________________________________________________
    // Rest Call Management

    @Override
    public void ended(DataTask dataTask) {
        hideLoadingView();
    }

    @Override
    public void authenticationError(DataTask dataTask) {
        // NOTHING TO DO
    }

    @Override
    public void resourceDoesNotExist(DataTask dataTask) {
        // NOTHING TO DO
    }

    @Override
    public void webserviceError(DataTask task, boolean isNetworkError, int errorCode, String message) {
        // Only a failed owner creation clears the stored user; other task errors are ignored.
        if (task instanceof CreateOwnerTask) UserPrefUtils.clearUser(getActivity());
    }

}
