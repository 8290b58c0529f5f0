package com.dorvenex.mobile.presentation.adapters;

import com.dorvenex.mobile.data.resources.Pet;

import java.util.Map;

/**
 * Lists pets by the names given as the map's values.
 */
public class SimplePetAdapter extends SimpleMapAdapter<Pet, String> {

    public SimplePetAdapter(int ressourceXML, int ressourceTextViewID, Map<Pet, String> inputMap) {
        super(ressourceXML, ressourceTextViewID, inputMap);
    }
}
