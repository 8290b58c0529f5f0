/*
 * Lists the user's pets followed by one extra add-a-pet cell at the end, using two view types so
 * the list recycles each kind of cell separately. Each pet cell shows the pet's photo or the
 * default picture for its kind, its upper-cased name, its birthday and its kind picto. It also
 * shows the reminder that comes first once recurrence dates are computed and the reminders are
 * sorted. Drawable and title lookups use string-array maps built once in the constructor. Taps on
 * the reminder area go to the ReminderListener, with the reminder when the pet has one and with
 * only the pet id when it has none.
 */
package com.dorvenex.mobile.presentation.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.business.model.PetBusinessModel;
import com.dorvenex.mobile.business.model.ReminderBusinessModel;
import com.dorvenex.mobile.utils.AsyncURLImage.AsyncImageUtils;
import com.dorvenex.mobile.utils.DateUtils;
import com.dorvenex.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyPetsArrayAdapter extends BaseAdapter {
    // -- constants related
    // viewtype
    private static final int ADD_PICTO = 0;
    /**
     * View type of every pet row, while ADD_PICTO marks the single trailing add cell.
     */
    private static final int PET_CELL = 1;

    // fields related
    // current context
    private Activity ctx;
    // list of pets
    private List<PetBusinessModel> petsList;

    // Map for the pets
    private Map<String, Integer> pictoPets;
    /**
     * Both pet maps are keyed by pet kind: one gives the kind's picto, the other the picture shown
     * when a pet has none.
     */
    private Map<String, Integer> defaultPicturePets;

    // Map to display reminder
    private Map<String, Integer> pictoReminder;
    /**
     * Reminder titles keyed by the reminder type written as a string.
     */
    private Map<String, String> remindersTitle;
    private ReminderListener listener;

    public MyPetsArrayAdapter(Activity context, List<PetBusinessModel> petsList, ReminderListener listener) {
        this.ctx = context;
        // A private copy, so setPetsList can clear and refill it without touching the caller's
        // list.
        this.petsList = new ArrayList<PetBusinessModel>(petsList);
        this.listener = listener;

        // pets map
        pictoPets = StringUtils.parseStringArrayDrawablesToHashMap(context, R.array.my_pets_picto);
        defaultPicturePets = StringUtils.parseStringArrayDrawablesToHashMap(context, R.array.my_pets_default_picture);
        // reminder map
        pictoReminder = StringUtils.parseStringArrayDrawablesToHashMap(context, R.array.my_pets_rem_picto);
        remindersTitle = StringUtils.parseStringArrayToHashMap(context, R.array.reminder_map);
    }

    public void setPetsList(List<PetBusinessModel> petsList) {
        this.petsList.clear();
        this.petsList.addAll(petsList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the number of pets, for the add cell: with 3 pets the count is 4, and
        // position 3 is the add cell.
        return petsList.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make convertView always match the kind of cell being bound, so a reused pet
        // cell always carries its holder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == petsList.size()) ? ADD_PICTO : PET_CELL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // is it a case where we need to display the default add a pet picto
        if (getItemViewType(position) == ADD_PICTO) {
            if (convertView == null) {
                // The add cell shows fixed content and needs no holder or data binding.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.add_pets_cell, null);
            }
        } else {
            PetViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.my_pets_cell, null);
                holder = new PetViewHolder();
                // save references to the different vital element
                holder.reminderView = convertView.findViewById(R.id.ll_my_pet_reminders);
                holder.reminderGroup = convertView.findViewById(R.id.ll_my_pet_reminders_info);
                holder.reminderPicto = (ImageView) convertView.findViewById(R.id.iv_reminder_picto);
                holder.noReminder = (TextView) convertView.findViewById(R.id.tv_my_pets_no_reminders);
                holder.reminderName = (TextView) convertView.findViewById(R.id.tv_my_pet_reminder_name);
                holder.reminderValue = (TextView) convertView.findViewById(R.id.tv_my_pet_reminder_value);
                holder.petImage = (ImageView) convertView.findViewById(R.id.iv_my_pet_photo);
                holder.petName = (TextView) convertView.findViewById(R.id.tv_my_pet_name);
                holder.petBirthday = (TextView) convertView.findViewById(R.id.tv_my_pet_birthay_value);
                holder.petPicto = (ImageView) convertView.findViewById(R.id.iv_pet_picto);
                // The holder is kept as the view's tag so recycled rows skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            // fetch data
            final PetBusinessModel pet = getItem(position);
            // Copied into a final local so the click listeners below can capture it.
            final int petId = pet.id;
            List<ReminderBusinessModel> petReminders = pet.reminders;
            if (petReminders != null && !petReminders.isEmpty()) {
                // sort the reminder. The first one is the next one to expire
                DateUtils.calculateDateIfRecurrenceBM(petReminders);
                DateUtils.sortRemindersBM(petReminders);
                ReminderBusinessModel firstReminder = petReminders.get(0);

                // update reminder field
                holder.noReminder.setVisibility(View.GONE);
                // Both visibilities are set in each branch because a recycled row may come from a
                // pet in the other state.
                holder.reminderView.setVisibility(View.VISIBLE);

                String reminderDate = DateUtils.convertDateAccordingLocaleFulldateRelative(ctx, firstReminder.end_date);
                holder.reminderName.setText(remindersTitle.get("" + firstReminder.type));
                holder.reminderValue.setText(reminderDate);
                holder.reminderPicto.setImageResource(pictoReminder.get(firstReminder.type));

                // An expired reminder shows the expired text in red instead of the date; the else
                // branch sets black again because a recycled row may still be red.
                if (DateUtils.isExpired(ctx, firstReminder.end_date)) {
                    holder.reminderValue.setText(R.string.pet_details_expired);
                    holder.reminderValue.setTextColor(Color.RED);
                } else {
                    holder.reminderValue.setTextColor(Color.BLACK);
                }
                // The tag carries the reminder to the click listener, which reads it back from the
                // clicked view.
                holder.reminderGroup.setTag(firstReminder);
                holder.reminderGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReminderBusinessModel rem = (ReminderBusinessModel) v.getTag();
                        if (listener != null) {
                            listener.notifyReminderClick(rem, petId);
                        }
                    }
                });
            } else {
                // Resource id 0 clears any picto a recycled row may still show.
                holder.reminderPicto.setImageResource(0);
                holder.noReminder.setVisibility(View.VISIBLE);
                holder.reminderView.setVisibility(View.GONE);
                // A new listener replaces the previous one on each bind, so a recycled row never
                // calls back with another pet's reminder.
                holder.reminderGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.notifyReminderClick(petId);
                        }
                    }
                });
            }

            // pet.kind must be a key of this map, since its Integer value is unboxed to int.
            int defaultPicture = defaultPicturePets.get(pet.kind);

            // A null or empty picture means there is no image to load, so the kind's default
            // picture is set directly.
            if (pet.picture != null && pet.picture.length() > 0) {
                AsyncImageUtils.loadUriIntoImageContainer(holder.petImage, pet.picture, defaultPicture);
            } else {
                holder.petImage.setImageResource(defaultPicture);
            }

            String birthday = DateUtils.convertDateAccordingLocale(ctx, pet.birth_date);

            // Upper-casing uses the device's default locale.
            holder.petName.setText(pet.name.toUpperCase(Locale.getDefault()));
            holder.petBirthday.setText(birthday);
            holder.petPicto.setImageResource(pictoPets.get(pet.kind));
		}
		
		return convertView;
	}

    @Override
    public PetBusinessModel getItem(int position) {
        // The last position is the add cell, so it returns null there and a pet by position
        // everywhere else.
        return (position == getCount() - 1) ? null : petsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The add cell gets id 0, and pet rows use the pet's own id.
        return (position == getCount() - 1) ? 0 : petsList.get(position).id;
    }

    private static class PetViewHolder {
        public ImageView reminderPicto;
        public TextView reminderName;
        public TextView reminderValue;
        public View reminderView;
        public View reminderGroup;
        public TextView noReminder;
        public ImageView petImage;
        public TextView petName;
        public TextView petBirthday;
        public ImageView petPicto;
    }

    /**
     * Two overloads: the first is called for a tap on a pet's shown reminder, the second when the
     * pet has no reminder.
     */
    public interface ReminderListener {
        void notifyReminderClick(ReminderBusinessModel rem, int petId);
        void notifyReminderClick(int petId);
    }
}
