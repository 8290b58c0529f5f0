/*
 * Holds one pet's profile, which is linked by id to an owner and a vet, and decides when the
 * record may be synchronized.
 */
package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.PetDatabase;
import com.zalveza.tkmbusiness.resources.Resource;

public class Pet extends Resource {
	private static final long serialVersionUID = 6902638236805909270L;
	public String name;
	public String kind;
	public String breed_group;
	public String breed;
	public String birth_date;
	public String gender;
	public String comment;
	public String picture;
	public String picture_url;
	public String tatoo;
	public String electronic_id;
	public int vet;
	public int owner;
	public boolean neutered;
	
	public Pet(PetDatabase database) {
		super(database);
	}

	@Override
	public boolean isSynchronizable() {
		// Vet 0 passes, but owner must be positive. Owner 4 with vet 0 gives true, while owner 0
		// with vet 7 gives false.
		return vet>=0 && owner > 0;
	}
}
