package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.zalveza.tkmbusiness.resources.Resource;

//it is your resource class: it contains the corresponding fields 
public class Weightmeasure extends Resource {

	private static final long serialVersionUID = 6801649385588091486L;

	public int value;
	public String date;
	public int pet;
	
	public Weightmeasure(WeightmeasureDatabase database) {
		super(database);
	}
	
	@Override
	public boolean isSynchronizable() {
		return pet > 0;
	}
}
