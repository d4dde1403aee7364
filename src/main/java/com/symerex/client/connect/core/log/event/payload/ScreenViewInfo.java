package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;
import com.symerex.client.util.StringUtils;

import java.util.Objects;

/**
 * Stores data to be used for ScreenView events.
 */

public class ScreenViewInfo extends BaseLogInfo {
    // name of screen being displayed
    @SerializedName("screen_name")
    public String ScreenName;

    // name of the previously displayed screen
    @SerializedName("previous_screen")
    public String PreviousScreenName;

    @SerializedName("visible_screen")
    public String VisibleScreen;

    /**
     * Starts on "Background" with the previous screen equal to it, so the first update reports
     * "Background" as the previous screen.
     */
    public ScreenViewInfo() {
        ScreenName = "Background";
        PreviousScreenName = ScreenName;
        VisibleScreen = "NA";
    }

    /**
     * Compares a ScreenViewInfo objects to another for equality
     *
     * @param o the object to compare
     * @return true if object is equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScreenViewInfo that = (ScreenViewInfo) o;
        return !(!Objects.equals(ScreenName, that.ScreenName)
                || !Objects.equals(PreviousScreenName, that.PreviousScreenName)
                || !Objects.equals(VisibleScreen, that.VisibleScreen));
    }

    /**
     * Gets the hashCode of a Screenview info object
     *
     * @return hashCode of screen view info object
     */
    @Override
    public int hashCode() {
        return Objects.hash(ScreenName, PreviousScreenName, VisibleScreen);
    }

    /**
     * Updates the Screen Name info with new data
     *
     * @param screenName new screen name object
     */
    public void updateScreenName(String screenName) {
        // If the current name is empty, the new name becomes its own previous screen.
        PreviousScreenName = StringUtils.isNotEmpty(ScreenName) ? ScreenName : screenName;
        ScreenName = screenName;
        VisibleScreen = screenName;
    }
}
