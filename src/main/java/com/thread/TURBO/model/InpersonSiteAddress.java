package com.thread.TURBO.model;

/**
 * Address of the site for an in-person visit.
 */
public class InpersonSiteAddress {

    public String name;
    public String address;
    public String city;
    public String state;
    public String country;
    public String zipcode;
}
