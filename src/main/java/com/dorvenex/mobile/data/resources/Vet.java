package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.VetDatabase;
import com.zalveza.tkmbusiness.resources.Resource;

//it is your resource class: it contains the corresponding fields 
public class Vet extends Resource {

	public String full_name;
	public String address;
	public String phone_number;
	public String email;
	public String website;
	public String schedule;
	public float latitude;
	public float longitude;
	
	public int vetset; // Foreign key.
	
	public Vet(VetDatabase database) {
		super(database);
	}

	@Override
	public boolean isSynchronizable() {
		return vetset > 0;
	}
}
