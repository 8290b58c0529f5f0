/*
 * Holds a vet practice's name, contact details, schedule and float coordinates. It adds no
 * synchronizability rule of its own, and Vet records point to it through their vetset field.
 */
package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.VetsetDatabase;
import com.zalveza.tkmbusiness.resources.Resource;

//it is your resource class: it contains the corresponding fields 
public class Vetset extends Resource {

	private static final long serialVersionUID = -663897747409567711L;

	public String name;
	public String address;
	public String phone_number;
	public String email;
	public String website;
	public String schedule;
	public float latitude;
	public float longitude;
	
	public Vetset(VetsetDatabase database) {
		super(database);
	}
}
