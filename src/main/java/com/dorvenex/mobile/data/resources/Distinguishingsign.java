package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.zalveza.tkmbusiness.resources.Resource;

//it is your resource class: it contains the corresponding fields 
public class Distinguishingsign extends Resource {

	private static final long serialVersionUID = 8697811687707659151L;

	public String value;
	public int pet;
	
	public Distinguishingsign(DistinguishingsignDatabase database) {
		super(database);
	}

	@Override
	public boolean isSynchronizable() {
		return pet>0;
	}
}
