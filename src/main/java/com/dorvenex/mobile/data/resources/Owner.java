/*
 * Holds an account holder's login and contact details as public fields on a Resource tied to a
 * database. Unlike the other resources, it does not override isSynchronizable, so the inherited
 * rule applies.
 */
package com.dorvenex.mobile.data.resources;

import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.zalveza.tkmbusiness.databases.Database;
import com.zalveza.tkmbusiness.resources.Resource;

public class Owner extends Resource {
    /**
     * These are the allowed values for account_type, and the field starts as the standard one.
     */
    public static final String ACCOUNT_TYPE_STANDARD =  "standard";
    public static final String ACCOUNT_TYPE_FACEBOOK =  "facebook";
    public static final String ACCOUNT_TYPE_GOOGLE =  "google";
    public static final String ACCOUNT_TYPE_TWITTER =  "twitter";

    private static final long serialVersionUID = 1L;

	public String email;
	public String password;
	public String account_type = ACCOUNT_TYPE_STANDARD;
	public String social_id;

	public String full_name;
	public String address;
	public String zip_code;
	public String city;
	public String country;
	public String phone_number;

	public Owner(OwnerDatabase database) {
		super(database);
	}

	public Owner(Database database, String email, String password, String account_type, String social_id, String full_name, String address, String zip_code, String city, String country, String phone_number) {
		super(database);
		this.email = email;
		this.password = password;
		// This overwrites the standard default set by the field initializer, which runs first.
		// Passing null leaves account_type null instead of falling back to standard.
		this.account_type = account_type;
		this.social_id = social_id;
		this.full_name = full_name;
		this.address = address;
		this.zip_code = zip_code;
		this.city = city;
		this.country = country;
		this.phone_number = phone_number;
	}
}
