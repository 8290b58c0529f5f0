/*
 * Shows the user's pets as pages of a view pager with a tab strip, lets the user add or edit a
 * pet, and attaches camera photos to the pet on the current page. Loading runs readPet, then
 * readOwnerSuccess when logged in, then readPetsSuccess. That last step either builds the pages
 * through refreshScreen or first saves a pending photo through updatePetWithPhoto and refreshes in
 * updatePetSuccess. The fields pets, position and pictureFilePath are shared by these callbacks.
 * position follows the selected page, and pictureFilePath holds a photo until its pet update
 * succeeds. A successful add or edit triggers a full reload.
 */
package com.dorvenex.mobile.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadOwnerTask;
import com.dorvenex.mobile.data.tasks.ReadPetsTask;
import com.dorvenex.mobile.data.tasks.UpdatePetTask;
import com.dorvenex.mobile.interfaces.CameraListener;
import com.dorvenex.mobile.presentation.adapters.PetViewPagerAdapter;
import com.dorvenex.mobile.presentation.fragments.CameraPopupFragment;
import com.dorvenex.mobile.presentation.view.CevaPagerSlidingTabStrip;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import java.util.List;

/**
 * Represents the pet details activity
 * This activity shows the owner's pets in a tabbed pager
 */
public class PetDetailsActivity extends CevaBaseActivity implements CameraListener,
        View.OnClickListener, ViewPager.OnPageChangeListener,
        ReadOwnerTask.ReadOwnerListener, ReadPetsTask.ReadPetsListener, UpdatePetTask.UpdatePetListener{

    public static final String INTENT_ID_PETS = "pets";
    /**
     * Key for the starting page index, written by newInstance and read in onCreate.
     */
    public static final String INTENT_ID_PET_POSITION = "position";

    protected ViewPager viewPager;
    protected PetViewPagerAdapter petDetailAdapter;
    /**
     * Null until the first readPetsSuccess; notifyPictureSuccess checks it to choose between
     * saving a photo now and waiting for the list.
     */
    private List<Pet> pets;
    protected CevaPagerSlidingTabStrip tabs;
    /**
     * Camera photo path not yet saved on a pet; while non-null, readPetsSuccess saves it instead
     * of only refreshing, and updatePetSuccess clears it.
     */
    private String pictureFilePath;
    /**
     * Index of the shown page, set from the intent, from onPageSelected, reset to 0 after an add
     * and clamped in refreshScreen.
     */
    private int position;

    /**
     * Request codes that onActivityResult uses to recognise results from the add and edit screens.
     */
    private static final int REQUEST_CODE_EDIT_A_PET = 0;
    private static final int REQUEST_CODE_ADD_A_PET = 1;

    private static final String TAG = PetDetailsActivity.class.getSimpleName();


    public static Intent newInstance(final Context ctx, final int position) {
        final Intent intent = new Intent(ctx, PetDetailsActivity.class);
        intent.putExtra(INTENT_ID_PET_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet_detail);
        // Without the extra the pager opens on the first pet.
        this.position = getIntent().getIntExtra(INTENT_ID_PET_POSITION, 0);
        //get the tab
        tabs = (CevaPagerSlidingTabStrip)findViewById(R.id.psts_pet_details_tabs);

        // set the view pager
        tabs.setOnPageChangeListener(this);
        // The views must be found before readPet, because its callbacks end in refreshScreen,
        // which uses viewPager and tabs.
        viewPager = (ViewPager)findViewById(R.id.vp_pet_details_pager);

        readPet();
    }

    public void readPet(){
        // With a login the owner is read first and its id scopes the pet read in readOwnerSuccess;
        // otherwise pets are read with the local-only strategy.
        if(UserPrefUtils.hasLogin(this)){
            OwnerProvider.read(this, this);
        }else{
            PetProvider.read(this, this, Thread.NORM_PRIORITY, DataTask.DataStrategy.LOCAL_ONLY,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful add or edit results reload the pets; every other result goes to the base
        // class.
        if(resultCode == RESULT_OK &&
                (requestCode == REQUEST_CODE_ADD_A_PET ||requestCode == REQUEST_CODE_EDIT_A_PET)) {
            if(requestCode == REQUEST_CODE_ADD_A_PET){
                // After an add the pager reopens on the first page; for example, when viewing
                // index 2, the reload selects index 0.
                this.position = 0;
            }
            readPet();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pets must already be loaded before this runs. A picture path taken earlier and not yet saved
     * is reapplied to the pet on the current page, so a fresh list from a reload still shows it.
     */
    private void refreshScreen(){
        //check pet picture path
        if(pictureFilePath != null){
            final Pet p = pets.get(position);
            p.picture = pictureFilePath;
        }

        // The first load creates the adapter and binds the tab strip to the pager; later loads
        // swap the list and notify both, so pages and tab titles match the new list.
        if(petDetailAdapter == null){
            petDetailAdapter = new PetViewPagerAdapter(getSupportFragmentManager(),pets);

            viewPager.setAdapter(petDetailAdapter);
            tabs.setViewPager(viewPager);
        } else {
            petDetailAdapter.setPetList(pets);
            petDetailAdapter.notifyDataSetChanged();
            tabs.notifyDataSetChanged();
        }
        // keep the position on the last pet if the list shrank
        this.position = pets.size() <= position ? pets.size() - 1 : position;
        // Worked example: with position 3 and a list shrunk from 4 pets to 3, position becomes 2,
        // so this selects a page that exists.
        viewPager.setCurrentItem(position);
    }

    //----------------------------------------------------
    // DATA ACCESS CORE
    //----------------------------------------------------
    @Override
    public void ended(DataTask task) {
        Log.d(TAG, "Task ended : "+task);
        // Any finished task hides the loading indicator when that view exists.
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void authenticationError(DataTask task) {
        Log.d(TAG, "Authentication ERROR");
    }

    @Override
    public void resourceDoesNotExist(DataTask task) {
        Log.d(TAG, "Resource does not exist ERROR");

    }

    @Override
    public void webserviceError(DataTask task, boolean isNetworkError, int status, String reason) {
        // A failed CreateOwnerTask clears the saved user through UserPrefUtils.clearUser; other
        // failures are only logged.
        if(task instanceof CreateOwnerTask) {
            UserPrefUtils.clearUser(this);
        }
        final StringBuffer buf = new StringBuffer("WS error\n");

        buf.append("isNetwork error: ");
        buf.append(isNetworkError);
        buf.append("\nstatus: ");
        buf.append(status);
        buf.append("\nreason: ");
        buf.append(reason);
        Log.d(TAG, buf.toString());
    }

    //----------------------------------------------------
    // ACTION BAR
    // ----------------------------------------------------

    @Override
    protected void customizeActionBar() {
        final View v = actionBar.getCustomView();

        v.findViewById(R.id.ab_right_text);
        //left button
        final ImageButton leftBtn = (ImageButton) v.findViewById(R.id.ab_left_image);
        leftBtn.setImageResource(R.drawable.btn_header_back_left_normal);

        // The right side shows two text buttons with a separator in place of the image.
        v.findViewById(R.id.ab_right_image).setVisibility(View.GONE);

        // right text left button
        v.findViewById(R.id.ab_right_separator).setVisibility(View.VISIBLE);
        v.findViewById(R.id.ab_right_right_text).setVisibility(View.VISIBLE);
        v.findViewById(R.id.ab_right_text).setVisibility(View.VISIBLE);

        //right text
        final TextView rightText = (TextView) v.findViewById(R.id.ab_right_text);
        // Both texts route to onClick, which tells them apart by view id.
        rightText.setText(R.string.pet_details_add_a_pet);
        rightText.setOnClickListener(this);
        // right text left button
        final TextView rightRightText = (TextView) v.findViewById(R.id.ab_right_right_text);
        rightRightText.setText(R.string.pet_details_edit);
        rightRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ab_right_text :
                final Intent intentAddPet = AddPetActivity.newInstance(this);
                startActivityForResult(intentAddPet, REQUEST_CODE_ADD_A_PET);
                // Both add and edit open with the modal enter animation.
                overridePendingTransition(R.anim.modal_in, R.anim.modal);
                break;
            case R.id.ab_right_right_text :
                // Edit works only after the first load has created the adapter, and it passes the
                // pet on the current page.
                if(petDetailAdapter != null){
                    final Intent intentEditPet = AddPetActivity.newInstance(this, petDetailAdapter.getPet(position));
                    startActivityForResult(intentEditPet, REQUEST_CODE_EDIT_A_PET);
                    overridePendingTransition(R.anim.modal_in, R.anim.modal);
                }
                break;
            default :
                break;
        }
    }

    @Override
    protected String getCevaTitle() {
        return getString(R.string.pet_details_title);
    }
    //----------------------------------------------------
    // PAGE V.PAGER LISTENER
    // ----------------------------------------------------

    public void onPageScrollStateChanged(final int state) {
    }

    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
    }

    /**
     * Keeps the field in step with the visible page, so edit, photo saving and refresh act on the
     * pet the user sees; the parameter shadows the field.
     */
    public void onPageSelected(final int position) {
        this.position = position;
    }

    // ----------------------------------------------------
    // ANALYTICS
    // ----------------------------------------------------
    @Override
    public void onStart() {
        super.onStart();

        // A screen view is sent on every start, including returns from the add and edit screens.
        sendAnalyticsNotification();
    }

    //----------------------------------------------------
    // PRIVATE METHODS
    //----------------------------------------------------

    /**
     * Send analytics notification to Google analytics service.
     */
    private void sendAnalyticsNotification() {
        // The screen name is set on the tracker before the app view is sent, so the hit is
        // recorded under that screen.
        EasyTracker.getInstance(this).set(
                Fields.SCREEN_NAME,
                AnalyticsConstants.GA_SCREEN_PET_DETAIL);

        EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
    }

    /**
     * ======================================================================
     * CALLBACKS
     * =======================================================================
     */

    @Override
    public void readOwnerSuccess(final Owner owner) {
        // The owner's id limits the pet read to that owner's pets.
        PetProvider.read(this, this, owner.id);

    }

    @Override
    public void readPetsSuccess(final List<Pet> pets, final DataTask.DataStrategy strategy) {
        // With no pets there is nothing to page through, so the activity closes.
        if(pets.isEmpty()){
            finish();
        } else {
            this.pets = pets;
            for(final Pet pet : pets){
                Log.d(TAG, "!?! pet = " + pet.name + "/" + pet.id);
            }
            // A pending photo is saved to the pet at the current position first; the screen then
            // refreshes in updatePetSuccess.
            if(pictureFilePath == null){
                refreshScreen();
            } else {
                updatePetWithPhoto();
            }
        }
    }

    public void showCameraPopupFragment(){
        final CameraPopupFragment f = new CameraPopupFragment();
        // Shows the camera popup as a dialog tagged "dialog".
        f.show(getSupportFragmentManager(), "dialog");
    }


    //----------------------------------------------------
    // CAMERA CALLBACK
    //----------------------------------------------------
    @Override
    public void notifyPictureSuccess(final String path) {
        // The path is stored first; if the pets are not loaded yet, readPetsSuccess saves it when
        // they arrive.
        pictureFilePath = path;
        if(pets != null){
            updatePetWithPhoto();
        }
    }

    /**
     * Update the current {@link Pet} picture path with new path
     */
    private void updatePetWithPhoto(){
        // Requires pets to be loaded; the photo goes to the pet on the current page.
        final Pet pet = pets.get(position);
        pet.picture = pictureFilePath;

        PetProvider.update(this, this, pet);
    }

    @Override
    public void updatePetSuccess(final Pet pet) {
        // refreshScreen runs while pictureFilePath is still set, so it applies the path to the
        // current pet's list entry before the path is cleared.
        refreshScreen();
        // The picture is saved on its pet, so a later reload does not give it to another.
        pictureFilePath = null;
    }

    /**
     * Replace the given pet in the list and refresh the adapter
     * @param pet
     */
    public void updatePet(final Pet pet){
        // indexOf relies on Pet's equality; when no entry matches, nothing changes. A match needs
        // petDetailAdapter to exist, and neither tabs nor position are touched.
        final int index = pets.indexOf(pet);
        if(index >= 0){
            pets.set(index, pet);
            petDetailAdapter.setPetList(pets);
            petDetailAdapter.notifyDataSetChanged();
        }
    }
}
