/*
 * Lists vets and lets the user link them to pets in one of two modes, chosen by the Context the
 * adapter was built with. When that context is a FindAVetActivity, tapping a vet's button sets the
 * vet on the activity's pet and finishes the activity with the vet as its result. Any other
 * context opens a dialog of all pets, with the pets already linked to that vet pre-selected, and
 * OK writes every change through PetProvider.update. The pets list drives both the row
 * highlighting and the dialog, while selectedPets and petAdapter are rebuilt each time a dialog
 * with pets opens.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.data.providers.PetProvider;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.resources.Vet;
import com.dorvenex.mobile.data.tasks.UpdatePetTask;
import com.dorvenex.mobile.presentation.activities.FindAVetActivity;
import com.dorvenex.mobile.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class VetAdapter extends BaseAdapter {
	/**
	 * Written into a pet's vet field when the pet is deselected in the dialog for the vet it had.
	 */
	public static final int NO_VET_ID = 0;

	private List<Pet> pets;
	private List<Vet> vets;
	private ArrayAdapter<String> petAdapter;
	private UpdatePetTask.UpdatePetListener listener;
	/**
	 * Working selection of the open dialog, shared by its item-click listener, the pet list's
	 * getView and the OK handler.
	 */
	private ArrayList<Pet> selectedPets;

	private Context context;

	public VetAdapter(Context context, List<Vet> vets, List<Pet> pets, UpdatePetTask.UpdatePetListener listener) {
		this.context = context;
		this.listener = listener;
        setVets(vets);
        setPets(pets);
	}

	public void setListener(UpdatePetTask.UpdatePetListener listener) {
		this.listener = listener;
	}

    /**
     * The first call makes an adapter-owned copy, with null becoming an empty list. Later calls
     * clear and refill that same instance, so changes the caller later makes to its own list never
     * reach the adapter. Notifying the list of the change is left to the caller.
     */
    public void setVets(List<Vet> vets) {
        if (this.vets == null) {
            if (vets == null) {
                this.vets = new ArrayList<>();
            } else {
                this.vets = new ArrayList<>(vets);
            }
        } else {
            this.vets.clear();
            if (vets != null) {
                this.vets.addAll(vets);
            }
        }
    }

    /**
     * Same copy rules as setVets; the resulting list feeds both getPetsWithVet and the dialog.
     */
    public void setPets(List<Pet> pets) {
        if (this.pets == null) {
            if (pets == null) {
                this.pets = new ArrayList<>();
            } else {
                this.pets = new ArrayList<>(pets);
            }
        } else {
            this.pets.clear();
            if (pets != null) {
                this.pets.addAll(pets);
            }
        }
    }

	@Override
	public int getCount() {
		return vets.size();
	}

	@Override
	public Object getItem(int position) {
		return vets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VetHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout parameters declared on the cell's root
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_vet_cell, null);

			holder = new VetHolder();
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.vet_content);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.vet_name);
			holder.selectTextView = (TextView) convertView.findViewById(R.id.vet_select_text);
			holder.selectButton = (Button) convertView.findViewById(R.id.vet_select_button);
			holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.vet_select);

			convertView.setTag(holder);
		} else {
			holder = (VetHolder) convertView.getTag();
		}

		final Vet vet = (Vet) getItem(position);
		// A vet counts as selected when at least one pet holds its id. For example, with pets
		// whose vet values are 3 and 0, vet 3 gets the grey background and its select text hidden.
		final boolean isSelected = getPetsWithVet(vet).size() > 0;
		holder.nameTextView.setText(vet.full_name);
		holder.contentLayout.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.grey_light : android.R.color.white));
		holder.selectLayout.setVisibility(View.VISIBLE);
		holder.selectTextView.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
		holder.selectButton.setSelected(isSelected);

		// The listener is replaced on every bind so that it captures the vet of this row and not
		// of whichever row the recycled view showed before.
		holder.selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof FindAVetActivity) {
					FindAVetActivity activity = (FindAVetActivity) context;
					Pet pet = activity.getPet();
					// With no pet from the activity the tap does nothing. Otherwise the vet id is
					// set only on the in-memory pet, not through PetProvider, and the vet goes
					// back in the "bundleVet" extra.
					if (pet != null) {
						pet.vet = vet.id;
						Intent data = new Intent();
						data.putExtra("bundleVet", vet);
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
					}
				} else {
					showPetListDialog(vet);
				}
			}
		});

		return convertView;
	}

	private List<Pet> getPetsWithVet(Vet vet) {
		List<Pet> petsWithVet = new ArrayList<Pet>();
		for (Pet p : pets) {
			if (p.vet == vet.id) {
				petsWithVet.add(p);
			}
		}
		return petsWithVet;
	}

	/**
	 * Each call both changes the pet and sends one update through PetProvider with the current
	 * listener.
	 */
	private void setVet(Pet p, int idVet) {
		p.vet = idVet;
		PetProvider.update(context, listener, p);
	}

	private void showPetListDialog(final Vet vet) {
		final Dialog petListDialog = new Dialog(context, R.style.PopupTheme);
		petListDialog.setContentView(R.layout.layout_generic_popup);
		initializePopupTitle(petListDialog);
		initializePopupOkButton(petListDialog, vet.id);
		petListDialog.findViewById(R.id.generic_popup_b_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				petListDialog.dismiss();
			}
		});

		// With no pets, the dialog shows only a no-pet message, and no pet is selected.
		if (!pets.isEmpty()) {
			// The list is built in code and added into the popup's content layout.
			final ListView itemsListView = new ListView(context);
			itemsListView.setCacheColorHint(Color.TRANSPARENT);
			initializePetListViewAdapter(itemsListView);
			FontUtils.applyFontDeeplyWithName(context, itemsListView, "fonts/arial.ttf");
			// Add the listView to the view
			RelativeLayout emptyView = (RelativeLayout) petListDialog.findViewById(R.id.generic_popup_rl_content);
			emptyView.addView(itemsListView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			// The selection has to exist before any tap or redraw, because both the click listener
			// and the pet adapter read it.
			initializeSelectedPets(vet.id);
			itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes pets directly, because initializePetListViewAdapter
					// builds the names in the same order. A tap toggles the pet in or out of the
					// selection, and notifyDataSetChanged then repaints the highlights.
					Pet itemSelected = pets.get(position);
					if (selectedPets.contains(itemSelected)) {
						selectedPets.remove(itemSelected);
					} else {
						selectedPets.add(itemSelected);
					}
					petAdapter.notifyDataSetChanged();
				}
			});
		} else {
			selectedPets = null;
			TextView noPetTextView = (TextView) petListDialog.findViewById(R.id.generic_popup_tv_no_content);
			noPetTextView.setText(R.string.no_pet_label);
			noPetTextView.setVisibility(View.VISIBLE);
			FontUtils.applyFontWithName(context, noPetTextView, "fonts/arial_bold.ttf");
		}
		petListDialog.show();
	}

	private void initializePetListViewAdapter(ListView itemsListView) {
		List<String> petsName = new ArrayList<String>();
		for (Pet p : pets) {
			petsName.add(p.name);
		}

		// Use my adapter with string arrays
		petAdapter = new ArrayAdapter<String>(context, R.layout.generic_simple_text_view, petsName) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Highlighting follows selection membership on every draw, and the uncheck branch
				// resets recycled rows that were highlighted before.
				if (selectedPets.contains(pets.get(position))) {
					checkPetCell(view);
				} else {
					uncheckPetCell(view);
				}
				return view;
			}
		};
		itemsListView.setAdapter(petAdapter);
	}

	private void uncheckPetCell(View view) {
		view.setBackgroundResource(R.drawable.generic_cell_background);
	}

	private void checkPetCell(View view) {
		view.setBackgroundColor(context.getResources().getColor(R.color.purple_lightest));
	}

	/**
	 * Pre-selects exactly the pets already linked to vetId, so an untouched dialog confirmed with
	 * OK changes no links.
	 */
	private void initializeSelectedPets(int vetId) {
		selectedPets = new ArrayList<Pet>();
		for (Pet entry : pets) {
			if (entry.vet == vetId) {
				selectedPets.add(entry);
			}
		}
	}

	private void initializePopupOkButton(final Dialog petListDialog, final int vetId) {
		Button okButton = (Button) petListDialog.findViewById(R.id.generic_popup_b_ok);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateVetInPets(vetId);
				petListDialog.dismiss();
			}
		});
	}

	/**
	 * Adding runs first, so selected pets already carry vetId when the removal pass checks them,
	 * and only the unselected ones are cleared. For example, with pets A (vet 5), B (vet 0) and C
	 * (vet 5) and a selection of A and B for vet 5, A and B are updated to 5 (A is rewritten
	 * unchanged) and C goes to 0, for three updates in all.
	 */
	private void updateVetInPets(final int vetId) {
		addVetInPet(vetId);
		removeVetInPet(vetId);
	}

	private void removeVetInPet(final int vetId) {
		if (pets != null) {
			for (Pet entry : pets) {
				// The test reads the vet values after addVetInPet has run.
				if (entry.vet == vetId && !selectedPets.contains(entry))
					setVet(entry, NO_VET_ID);
			}
		}
	}

	private void addVetInPet(final int vetId) {
		// selectedPets is null until a dialog with at least one pet has been opened, and after one
		// with none.
		if (selectedPets != null) {
			for (Pet entry : selectedPets) {
				setVet(entry, vetId);
			}
		}
	}

	private void initializePopupTitle(Dialog petListDialog) {
		TextView popupTitleView = (TextView) petListDialog.findViewById(R.id.generic_popup_tv_title);
		popupTitleView.setText(R.string.find_a_vet_choose_your_pets);
		FontUtils.applyFontWithName(context, popupTitleView, "fonts/arial_bold.ttf");
	}

	/**
	 * Row child views cached as the cell's tag so that recycled rows skip the lookups.
	 */
	private class VetHolder {
		TextView nameTextView;
		TextView selectTextView;
		Button selectButton;
		RelativeLayout contentLayout;
		RelativeLayout selectLayout;
	}
}
