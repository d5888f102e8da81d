package com.thread.TURBO.model;

import java.io.Serializable;

/**
 * Address of the site for an in-person visit.
 */
public class InpersonSiteAddress implements Serializable {

    public String name;
    public String address;
    public String city;
    public String state;
    public String country;
    public String zipcode;
}
