package com.symerex.client.rest.data;

/**
 * The account a profile belongs to: its status (for example suspended) and whether its PIN and
 * parental control are on.
 */
public class Account {
    public String status = "";
    public boolean pin_enabled;
    public boolean parental_control_enabled;

    public Account() {
    }

    public Account(Account other) {
        status = other.status;
        pin_enabled = other.pin_enabled;
        parental_control_enabled = other.parental_control_enabled;
    }
}
