/*
 * Serializable holder for a visit location and a contact phone. Each field is mapped by Gson to a
 * JSON key spelled exactly like the field, so renaming a field does not change the wire format.
 */
package com.thread.TURBO.bridge.body;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class VisitAddress implements Serializable {

    @SerializedName("address")
    public String address;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    @SerializedName("country")
    public String country;

    @SerializedName("zipcode")
    public String zipcode;

    @SerializedName("countryCode")
    public String countryCode;

    @SerializedName("smsCountryIsoName")
    public String smsCountryIsoName;

    @SerializedName("phoneNumber")
    public String phoneNumber;
}
