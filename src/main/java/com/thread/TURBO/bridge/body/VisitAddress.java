package com.thread.TURBO.bridge.body;

import java.io.Serializable;

import z9.c_2;

/**
 * Visit address and contact fields. Each string key matches its field name.
 */
public class VisitAddress implements Serializable {

    @c_2("address")
    public String address;

    @c_2("city")
    public String city;

    @c_2("state")
    public String state;

    @c_2("country")
    public String country;

    @c_2("zipcode")
    public String zipcode;

    @c_2("countryCode")
    public String countryCode;

    @c_2("smsCountryIsoName")
    public String smsCountryIsoName;

    @c_2("phoneNumber")
    public String phoneNumber;
}
