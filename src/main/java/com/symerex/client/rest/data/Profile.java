package com.symerex.client.rest.data;

import com.symerex.platform.core.dto.ExtendedProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Object contains info relative to User profile
 */
public class Profile {

    /**
     * Profile data as returned by the server; every field defaults to "" or an empty holder, so
     * unset values read as empty rather than null.
     */
    public Account account = new Account();
    //profile id
    public String profile_id = "";
    //Service Provider
    public String carrier = "";
    //OTT Service Product ID
    public String product = "";
    //Account associated with the profile
    public String account_id = "";
    //Default email address
    public String email = "";
    //Alternate email address
    public String alternate_email = "";
    //first name
    public String first_name = "";
    //last name
    public String last_name = "";
    //Street address
    public String address_street = "";
    //Second street address line
    public String address_street_2 = "";
    //city
    public String address_city = "";
    //address state
    public String address_state = "";
    //country
    public String address_country = "";
    //Postal code
    public String address_postal_code = "";
    //phone number
    public String phone = "";
    //Parental control rating for TV
    public String parental_control_tv = "";
    //Parental control rating for movies
    public String parental_control_movie = "";
    // URL of the profile image
    public String avatar_url = "";
    // Partner profile id
    public String partner_profile_id = "";
    //Partner code
    public String partner_code = "";
    //whether the profile is Admin
    public String is_admin_profile = "";
    //whether EULA is Accepted by the Profile
    public String eula_accepted = "";
    //whether the UV Access exists for this Profile
    public String has_uv_access = "";
    //EULA Version
    public String eula_version = "";
    //name of user
    public String user_name = "";
    //Nick name of user
    public String user_nick_name = "";
    //Lineup ID
    public String epg_headend = "";
    //Pin associated with profile
    public String pin = "";
    //SystemRole list
    public String systemRoleList = "";
    //Status of profile
    public String status = "";
    //if profile is deletable
    public String deletable = "";
    //if profile can purchase
    public String can_purchase = "";
    //if profile is include in shared mode
    public String include_in_shared_mode = "";
    //switch profile auth type
    public String switch_profile_auth_type = "";
    //purchase profile auth type
    public String purchase_auth_type = "";
    //shared status
    public String is_shared = "";
    //Extended Property associated with profile
    public List<ExtendedProperty> extended_property = new ArrayList<>();

    @Override
    public String toString() {
        // Prints only ids and the admin flag, so personal fields such as email, address, phone and
        // pin stay out of logs.
        return "Profile{" +
                "profile_id='" + profile_id + '\'' +
                ", account_id='" + account_id + '\'' +
                ", is_admin_profile='" + is_admin_profile + '\'' +
                '}';
    }

    public Profile() {
    }

    /**
     * Deep copy constructor
     */
    public Profile(Profile other) {
        // account and each ExtendedProperty are copied through their own copy constructors, so
        // changing the copy's nested objects does not change the source. Strings are shared, which
        // is fine because they are immutable.
        account = new Account(other.account);
        profile_id = other.profile_id;
        carrier = other.carrier;
        product = other.product;
        account_id = other.account_id;
        email = other.email;
        alternate_email = other.alternate_email;
        first_name = other.first_name;
        last_name = other.last_name;
        address_street = other.address_street;
        address_street_2 = other.address_street_2;
        address_city = other.address_city;
        address_state = other.address_state;
        address_country = other.address_country;
        address_postal_code = other.address_postal_code;
        phone = other.phone;
        parental_control_tv = other.parental_control_tv;
        parental_control_movie = other.parental_control_movie;
        avatar_url = other.avatar_url;
        partner_profile_id = other.partner_profile_id;
        partner_code = other.partner_code;
        is_admin_profile = other.is_admin_profile;
        eula_accepted = other.eula_accepted;
        has_uv_access = other.has_uv_access;
        eula_version = other.eula_version;
        user_name = other.user_name;
        user_nick_name = other.user_nick_name;
        epg_headend = other.epg_headend;
        pin = other.pin;
        systemRoleList = other.systemRoleList;
        status = other.status;
        deletable = other.deletable;
        can_purchase = other.can_purchase;
        include_in_shared_mode = other.include_in_shared_mode;
        switch_profile_auth_type = other.switch_profile_auth_type;
        purchase_auth_type = other.purchase_auth_type;
        is_shared = other.is_shared;
        // Sized to the source list. Throws NullPointerException if the source list is null.
        extended_property = new ArrayList<>(other.extended_property.size());
        for (ExtendedProperty value : other.extended_property) {
            extended_property.add(new ExtendedProperty(value));
        }
    }
}
