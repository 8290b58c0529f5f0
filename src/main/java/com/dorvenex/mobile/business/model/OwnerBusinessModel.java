package com.dorvenex.mobile.business.model;

import java.util.List;

public class OwnerBusinessModel {

    // In the order of the pets read task
    public List<PetBusinessModel> pets;
}
