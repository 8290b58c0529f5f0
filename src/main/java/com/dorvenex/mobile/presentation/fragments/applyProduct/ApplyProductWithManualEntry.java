/*
 * Lets the user pick a product reference for a pet, checks the product's weight range against the
 * pet's newest recorded weight, then collects a dose count and last application date in a popup
 * and creates reminders. In onCreate, the dog and cat product lists and the envelopes are read
 * from bundled JSON assets, and the pet's weight measures are requested asynchronously. Moving to
 * the next screen needs both a confirmed OK (okClicked) and a usable weight, so it is tried again
 * when the weights arrive. Subclasses supply the error and success screens. A chosen reference
 * either waits for the confirmation button or, when the layout has none, proceeds at once.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenex.mobile.CevaApplication;
import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.providers.ReminderProvider;
import com.dorvenex.mobile.data.providers.WeightmeasureProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Reminder;
import com.dorvenex.mobile.data.resources.Weightmeasure;
import com.dorvenex.mobile.data.tasks.CreateReminderTask;
import com.dorvenex.mobile.data.tasks.ReadWeightmeasuresTask;
import com.dorvenex.mobile.models.Envelope;
import com.dorvenex.mobile.models.Product;
import com.dorvenex.mobile.presentation.adapters.ProductReferenceAdapter;
import com.dorvenex.mobile.presentation.fragments.CevaBaseFragment;
import com.dorvenex.mobile.presentation.fragments.DatePickerDialogFragment;
import com.dorvenex.mobile.presentation.fragments.GenericPopupFragment;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.ResourceUtils;
import com.dorvenex.mobile.utils.WeightUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.DataTaskListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ApplyProductWithManualEntry extends CevaBaseFragment {

    /**
     * Charset used to decode the JSON asset files read by getListFromJson.
     */
    protected static final String ENCODING_FORMAT = "UTF-8";
    /**
     * Number of entries offered by the doses picker: the loop builds the labels "0" to "6", seven
     * choices.
     */
    public static final int NB_DOSES_MAX = 7;
    public static final String VET_ID = "vet_id";
    private static final String REMINDER_TYPE_OTHER_APPOINTMENT = "other_appointment";
    private static final String REMINDER_TYPE_PRODUCT_APPLICATION = "product_application";
    private static final String ENVELOPES_JSON_FILE_PATH = "envelopes/envelopes.json";
    private static final String PRODUCTS_DOG_JSON_FILE_PATH = "products/dog_products.json";
    private static final String PRODUCTS_CAT_JSON_FILE_PATH = "products/cat_products.json";
    /**
     * Month offset added to today for the product application reminder.
     */
    private static final int APPLY_PRODUCT_MONTH_TO_REMIND = 1;
    /**
     * Day offset added to today for the reminder created when zero doses remain.
     */
    private static final int NO_MORE_PRODUCT_REMINDER_DAYS_TO_REMIND = 15;
    protected Activity activity;
    /**
     * Set when a dog's validity check has to wait because its weight measures have not arrived
     * yet.
     */
    protected boolean scanClicked;
    protected String selectedProductName;
    /**
     * Cleared when a reference is chosen with a confirmation button present, and when the
     * reference dialog is dismissed.
     */
    protected boolean errorOnScreen;
    protected Pet pet;
    protected List<Weightmeasure> weightmeasures;
    protected List<Envelope> envelopes;
    protected List<Product> products;
    protected List<Product> productsCat;
    protected List<Product> productsDog;
    private Button btnDoses;
    private Button btnDate;
    private Button btnChooseRef;
    /**
     * Gate for askTransitionToNextScreen: until clickOk sets it, arriving weight measures do not
     * open the next screen.
     */
    private boolean okClicked;
    /**
     * True only when the layout contains the OK button; it decides whether choosing a reference
     * waits for OK or proceeds immediately.
     */
    private boolean hasConfirmationButton;
    /**
     * Keyed by product name, built only from the list matching the pet's kind; a bound of 0 means
     * no limit.
     */
    private Map<String, Integer> minWeightsOnProducts;
    private Map<String, Integer> maxWeightsOnProducts;
    /**
     * Value of the newest weight measure; stays null until a non-empty list of measures is loaded.
     */
    private Integer petWeight;
    /**
     * The task listeners are kept in fields so the fragment holds a reference to each one after
     * the request starts.
     */
    private DataTaskListener noMoreProductReminderListener;
    private DataTaskListener applyProductReminderListener;
    private ReadWeightmeasuresTask.ReadWeightmeasuresListener readWeightmeasuresListener;

    @Override
    protected String getTitle() {
        return activity.getString(R.string.menu_apply_product);
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before loadProductsList runs, because asset access and the later popups go
        // through this activity.
        activity = getActivity();
        Bundle arg = getArguments();
        if (arg != null) {
            pet = (Pet) arg.getSerializable("pet");
            // Starts an asynchronous read, and its result arrives later through
            // onWeightmeasuresLoaded. Without the "pet" argument no read is started.
            loadPetWeight();
        }

        // Reads pet.kind, so it depends on the pet argument having been read just above.
        loadProductsList();
        // The min/max maps cover only the products of the list chosen for this pet's kind.
        loadWeightsForProducts(products);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView returns the view produced by onCreateView, so the lookups below run only when
        // the subclass inflated one.
        View rootView = getView();
        if (rootView != null) {
            btnChooseRef = (Button) rootView.findViewById(R.id.btn_apply_product_choose_refs);
            btnChooseRef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickChooseReferences();
                }
            });

            Button confirmation = (Button) rootView.findViewById(R.id.btn_apply_product_scan_ok);
            // Some layouts have no OK button, and setChosenProductReference then calls clickOk
            // itself.
            hasConfirmationButton = confirmation != null;
            if (hasConfirmationButton) {
                confirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickOk();
                    }
                });
            }
        }
    }
    //endregion

    //region Reference choice management
    protected void clickChooseReferences() {
        // The reference dialog opens only through the callback, that is, once the pet passes
        // checkPetValidity.
        checkPetValidity(new ChoosePetListener() {
            @Override
            public void onValidPet() {
                showReferenceDialog();
            }
        });
    }

    protected void showReferenceDialog() {
        ReferenceDialogFragment referenceSelectionFragment = new ReferenceDialogFragment();
        referenceSelectionFragment.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Dogs need at least one weight measure because products are filtered by weight. Cats pass
     * with no weight check, and any other kind gets a popup. The kind is compared without regard
     * to case.
     */
    protected void checkPetValidity(ChoosePetListener listener) {
        if (pet.kind.equalsIgnoreCase("dog")) {
            // Null means the asynchronous read has not finished, as opposed to an empty list,
            // which means the pet has no recorded weight.
            if (weightmeasures == null) {
                showLoadingView();
                scanClicked = true;
            } else if (weightmeasures.isEmpty()) {
                GenericPopupFragment.show(getFragmentManager(), R.string.apply_product_warning_label, R.string.apply_product_no_pet_weight);
            } else {
                listener.onValidPet();
            }
        } else if (pet.kind.equalsIgnoreCase("cat")) {
            listener.onValidPet();
        } else {
            GenericPopupFragment.show(getFragmentManager(), R.string.only_dog_and_cat_product_title, R.string.only_dog_and_cat_product_label);
        }
    }

    private void clickOk() {
        // With a confirmation button, OK counts only after a reference has replaced the
        // manual-entry label. Otherwise okClicked stays unchanged, and the transition below does
        // nothing unless it was already set.
        if (!hasConfirmationButton || !btnChooseRef.getText().equals(getString(R.string.manual_entry_button))) {
            okClicked = true;
            loadPetWeightIfEmpty();
        }
        // Tried at once. If the weight is still loading, onWeightmeasuresLoaded tries again when
        // it arrives.
        askTransitionToNextScreen();
    }

    protected void loadPetWeightIfEmpty() {
        // Starts a second read only when no weight was obtained, for example when the first read
        // returned an empty list or has not answered yet.
        if (petWeight == null) {
            showLoadingView();
            loadPetWeight();
        }
    }
    //endregion

    //region Retrieve needed data
    private List<Product> loadProductsList() {
        // A TypeToken keeps the generic element type that Gson needs, which a plain List.class
        // would lose.
        Type listType = new TypeToken<List<Product>>() {
        }.getType();
        productsDog = (List<Product>) getListFromJson(PRODUCTS_DOG_JSON_FILE_PATH, listType);
        productsCat = (List<Product>) getListFromJson(PRODUCTS_CAT_JSON_FILE_PATH, listType);
        // Exact, case-sensitive match: any kind other than "dog" gets the cat list.
        products = pet.kind.equals("dog") ? productsDog : productsCat;

        listType = new TypeToken<List<Envelope>>() {
        }.getType();
        envelopes = (List<Envelope>) getListFromJson(ENVELOPES_JSON_FILE_PATH, listType);

        return products;
    }

    /**
     * Parses a JSON array asset into a list of the given type. On an IOException it returns null
     * instead of throwing.
     */
    private List<?> getListFromJson(String filePath, Type type) {
        Reader reader;
        InputStream inputStream;
        List<?> list = null;
        Gson gson;

        try {
            inputStream = activity.getAssets().open(filePath);
            reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING_FORMAT));
            gson = new Gson();
            list = gson.fromJson(reader, type);
            // Closing the BufferedReader also closes the wrapped reader and the asset stream.
            reader.close();

        } catch (IOException e) {
            //Can't load list
        }
        return list;
    }
    //endregion

    //region Pet weight management
    private void loadPetWeight() {
        if (pet != null) {
            // Only success and ended are handled. The error callbacks do nothing, so on failure
            // the weights stay unknown apart from the loading view being hidden.
            readWeightmeasuresListener = new ReadWeightmeasuresTask.ReadWeightmeasuresListener() {
                @Override
                public void readWeightmeasuresSuccess(List<Weightmeasure> weightmeasures) {
                    onWeightmeasuresLoaded(weightmeasures);
                }

                @Override
                public void authenticationError(DataTask dataTask) {

                }

                @Override
                public void webserviceError(DataTask dataTask, boolean canRetry, int errorCode, String errorMessage) {

                }

                @Override
                public void ended(DataTask dataTask) {
                    // Called when the task finishes, which hides the loading view shown by
                    // checkPetValidity or loadPetWeightIfEmpty.
                    hideLoadingView();
                }

                @Override
                public void resourceDoesNotExist(DataTask dataTask) {

                }
            };
            WeightmeasureProvider.read(activity, readWeightmeasuresListener, pet.id);
        }
    }

    protected void onWeightmeasuresLoaded(List<Weightmeasure> weightmeasures) {
        this.weightmeasures = weightmeasures;

        // An empty list is stored, which makes checkPetValidity show the no-weight popup, but
        // petWeight stays null and no transition is tried.
        if (!weightmeasures.isEmpty()) {
            // After sorting newest first, index 0 is the most recent measure, so a weight of 12
            // recorded last week wins over 14 recorded last year.
            WeightUtils.sortWeightMeasureByDateNewestFirst(weightmeasures);
            petWeight = weightmeasures.get(0).value;
            askTransitionToNextScreen();
        }
    }
    //endregion

    //region Navigation
    private void askTransitionToNextScreen() {
        // Both clickOk and the arrival of the weights call this, and only a prior OK lets either
        // of them open the next screen.
        if (okClicked) {
            displayNextScreen();
        }
    }

    protected void displayNextScreen() {
        // Products whose weight range excludes the pet lead to the subclass error screen instead
        // of the doses popup.
        if (isProductRelevantToPet()) {
            showApplyProductDosesPopup();
        } else {
            Bundle arguments = new Bundle();
            // The pet's vet id is passed to the error screen under VET_ID.
            arguments.putInt(VET_ID, pet.vet);

            displayErrorScreen(arguments);
        }
    }

    /**
     * Implemented by subclasses to show the screen for a product that does not fit the pet's
     * weight.
     */
    protected abstract void displayErrorScreen(Bundle arguments);
    //endregion

    //region Product weight management

    private boolean isProductRelevantToPet() {
        boolean isRelevant = true;
        // Both bounds are looked up by the selected product's name in the maps built during
        // onCreate.
        int minWeight = minWeightsOnProducts.get(selectedProductName);
        int maxWeight = maxWeightsOnProducts.get(selectedProductName);

        // A bound of 0 means "no limit". The lower bound is exclusive and the upper bound
        // inclusive. With min 10 and max 20, a weight of 10 is rejected, 11 to 20 are accepted and
        // 21 is rejected. With min 10 and max 0, any weight above 10 passes. With both at 0, every
        // pet passes. A pet with no known weight passes no limit.
        if (minWeight > 0 || maxWeight > 0) {
            //There is at least a limitation in terms of weight
            if (maxWeight == 0) {
                isRelevant = petWeight != null && petWeight > minWeight;
            } else {
                isRelevant = petWeight != null && petWeight > minWeight && petWeight <= maxWeight;
            }
        }
        return isRelevant;
    }

    private void loadWeightsForProducts(List<Product> products) {
        // The two maps are built from the same list, so a product name present in one is present
        // in the other.
        minWeightsOnProducts = getMinWeightsByName(products);
        maxWeightsOnProducts = getMaxWeightsByName(products);
    }

    /**
     * A duplicate product name keeps the bounds of the last product with that name, because put
     * overwrites.
     */
    private Map<String, Integer> getMinWeightsByName(List<Product> products) {
        Map<String, Integer> minWeightByProduct = new HashMap<String, Integer>();

        for (Product currentProduct : products) {
            minWeightByProduct.put(currentProduct.name, currentProduct.weight_range.min);
        }
        return minWeightByProduct;
    }

    private Map<String, Integer> getMaxWeightsByName(List<Product> products) {
        Map<String, Integer> maxWeightByProduct = new HashMap<String, Integer>();

        for (Product currentProduct : products) {
            maxWeightByProduct.put(currentProduct.name, currentProduct.weight_range.max);
        }
        return maxWeightByProduct;
    }
    //endregion

    //region PopUp Screen Handling
    private void showApplyProductDosesPopup() {
        // Popup that asks for the doses remaining and the last application date before reminders
        // are created.
        final Dialog okDialog = new Dialog(activity, R.style.PopupTheme);
        okDialog.setContentView(R.layout.layout_apply_product_popup);

        View noClick = okDialog.findViewById(R.id.btn_apply_product_popup_cancel);
        noClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okDialog.dismiss();
            }
        });
        // Dogs get the dog-specific warning text and image. Other kinds keep the layout's
        // defaults.
        if (pet.kind.equals("dog")) {
            ((TextView) okDialog.findViewById(R.id.apply_product_tv_warning)).setText(R.string.apply_product_warning_dog_text);
            ((ImageView) okDialog.findViewById(R.id.apply_product_iv_warning)).setImageResource(R.drawable.apply_cat_forbiden);
        }

        //region DATE BUTTONS
        btnDate = (Button) okDialog.findViewById(R.id.btn_apply_product_last_app);
        // The date picker reports back through a delegate passed as a serializable argument, and
        // only the button label is updated.
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

                Bundle args = new Bundle();
                args.putSerializable("delegate_key", new DatePickerDialogFragment.DatePickerDelegate() {
                    @Override
                    public void notifyDateSet(String dateFormatted) {
                        // Shows the picked date formatted as a full date for the current locale.
                        btnDate.setText(DateUtils.convertDateAccordingLocaleFulldate(activity, dateFormatted));
                    }
                });

                datePickerFragment.setArguments(args);
                datePickerFragment.show(getChildFragmentManager(), "datePicker");
            }
        });

        // region DOSES BUTTONS
        Button btnOk = (Button) okDialog.findViewById(R.id.btn_apply_product_popup_ok);
        btnDoses = ((Button) okDialog.findViewById(R.id.btn_apply_product_doses));
        // Shown until the user picks a value. Anything other than "0" creates only the monthly
        // reminder.
        btnDoses.setText("6");
        btnDoses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyProductDosesDialogFragment dosesFragment = new ApplyProductDosesDialogFragment();

                Bundle args = new Bundle();
                args.putSerializable("delegate_key", new ApplyProductDosesDialogFragment.DosesDelegate() {
                    @Override
                    public void notifyDosesSet(String dosesCount) {
                        btnDoses.setText(dosesCount);
                    }
                });
                ArrayList<String> items = new ArrayList<String>();
                // With NB_DOSES_MAX at 7, i runs from 0 to 6 and the picker lists "0" through "6".
                for (int i = 0; i < NB_DOSES_MAX; i++) {
                    items.add(i + "");
                }

                args.putStringArrayList("items_key", items);

                dosesFragment.setArguments(args);
                dosesFragment.show(getChildFragmentManager(), "dialog");
            }
        });
        //endregion
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okDialog.dismiss();
                addProductReminder();
                displaySuccessScreen();
            }
        });
        okDialog.show();
    }

    /**
     * Implemented by subclasses to show the screen that follows a recorded application.
     */
    protected abstract void displaySuccessScreen();
    //endregion

    //region Reminders
    private void addProductReminder() {
        // The restock reminder is checked first, then the application reminder is always added.
        // With "0" doses two reminders and two analytics events result.
        addReminderIfNoMoreProduct();
        addApplyProductReminder();
    }

    private void addReminderIfNoMoreProduct() {
        // Compares the button label, so only the exact text "0" counts as no product left.
        if (btnDoses.getText().equals("0")) {
            noMoreProductReminderListener = createReminder(generateReminderComment(),
                    getCurrentDateWithOffset(0, NO_MORE_PRODUCT_REMINDER_DAYS_TO_REMIND),
                    REMINDER_TYPE_OTHER_APPOINTMENT);
            notifyAnalyticsNewReminder();
        }
    }

    private void addApplyProductReminder() {
        // A product_application reminder with an empty comment, due one month from now.
        applyProductReminderListener = createReminder("",
                getCurrentDateWithOffset(APPLY_PRODUCT_MONTH_TO_REMIND, 0), REMINDER_TYPE_PRODUCT_APPLICATION);
        notifyAnalyticsNewReminder();
    }

    private DataTaskListener createReminder(String comment, String dateToRemind, String type) {

        // The reminder is bound to the shared reminder database and to the current pet through
        // pet.id.
        Reminder newReminder = new Reminder(ReminderDatabase.getInstance(activity));
        newReminder.comment = comment;
        newReminder.end_date = dateToRemind;
        newReminder.type = type;
        newReminder.pet = pet.id;

        CreateReminderTask.CreateReminderListener createReminderListener = new CreateReminderTask.CreateReminderListener() {
            @Override
            public void createReminderSuccess(Reminder reminder) {
                // On success, the new reminder is handed to the application's reminder manager.
                CevaApplication.getReminderManager().onLocalReminderAdded(activity, reminder);
            }

            @Override
            public void authenticationError(DataTask dataTask) {

            }

            @Override
            public void webserviceError(DataTask dataTask, boolean canRetry, int errorCode, String errorMessage) {

            }

            @Override
            public void ended(DataTask dataTask) {
                hideLoadingView();
            }

            @Override
            public void resourceDoesNotExist(DataTask dataTask) {

            }
        };
        // Creation runs through the provider's task. The error callbacks above do nothing, so a
        // failed creation is not reported.
        ReminderProvider.create(activity, createReminderListener, newReminder);
        // The listener is returned so the caller can keep it in a field.
        return createReminderListener;
    }

    private String getCurrentDateWithOffset(int months, int days) {
        // The offsets are added to the current ISO 8601 date, with the leading offset argument
        // fixed at 0. For example, (1, 0) gives one month from today and (0, 15) gives fifteen
        // days from today.
        return DateUtils.getStringDateWithAdditions(DateUtils.getNowDateInISO8601(activity), 0, months, days);
    }

    /**
     * The product name is resolved as a string resource name, so it must match an entry in
     * R.string for the label lookup to find it.
     */
    private String generateReminderComment() {
        // The chosen product's label becomes part of the reminder text.
        return getResources().getString(R.string.buy_product) + " " + getString(ResourceUtils.getResourceId(selectedProductName, R.string.class));
    }

    /**
     * Sends one add-reminder event to Google Analytics through EasyTracker for each reminder
     * created.
     */
    private void notifyAnalyticsNewReminder() {
        EasyTracker.getInstance(activity).send(MapBuilder.createEvent(AnalyticsConstants.GA_EVENT_REMINDER,
                AnalyticsConstants.GA_EVENT_ACCOUNT, AnalyticsConstants.GA_EVENT_ADD_REMINDER, null).build());
    }
    //endregion

    //region Helpers
    protected void setChosenProductReference(Product product) {
        // The name is the key used by isProductRelevantToPet to find the weight bounds.
        selectedProductName = product.name;
        if (hasConfirmationButton) {
            // Replacing the manual-entry label with the product's label is what lets the next OK
            // pass the check in clickOk.
            btnChooseRef.setText(ResourceUtils.getResourceId(selectedProductName, R.string.class));
            errorOnScreen = false;
        } else {
            // Without a confirmation button, choosing a reference acts as pressing OK straight
            // away.
            clickOk();
        }
    }
    //endregion

    @SuppressLint("ValidFragment")
    private class ReferenceDialogFragment extends DialogFragment {

        public static final String REFERENCES_KEY = "ReferenceKey";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Popup style without a title bar, matching the doses popup's theme.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Dismissing the list by any route, whether by picking an item or closing it, clears
            // the error flag in the outer fragment.
            errorOnScreen = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return buildView(inflater);
        }

        /**
         * Builds a list of the outer fragment's products. Because this is an inner class, it reads
         * and writes the outer fragment's fields directly.
         */
        private View buildView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.layout_apply_product_list_popup, null);
            v.findViewById(R.id.generic_popup_b_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            final ListView referencesViewList = (ListView) v.findViewById(R.id.lv_doses);
            // Lists the products chosen in onCreate for this pet's kind.
            referencesViewList.setAdapter(new ProductReferenceAdapter(activity, products));
            referencesViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View cell, int position,
                                        long id) {
                    // The chosen product is recorded before the dialog closes, and onDismiss then
                    // clears errorOnScreen.
                    setChosenProductReference((Product) referencesViewList.getItemAtPosition(position));
                    dismiss();
                }
            });

            return v;
        }
    }

    /**
     * Callback from checkPetValidity, called only when the pet is a cat or a dog with at least one
     * weight measure.
     */
    protected interface ChoosePetListener {
        void onValidPet();
    }
}
