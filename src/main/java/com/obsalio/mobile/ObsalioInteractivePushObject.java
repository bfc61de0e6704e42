package com.obsalio.mobile;

/**
 * This class encapsulates interactive push object attributes.
 */
public class ObsalioInteractivePushObject extends ObsalioPushObject {
    /**
     * Action Button set related to this interactive push object.
     */
    private ObsalioPushActionButtonSet buttonSet;

    /**
     * Returns the action button set related with this interactive push.
     *
     * @return pushActionButtonSet, related with this interactive push object
     */
    public ObsalioPushActionButtonSet getButtonSet() {
        // Returns null until setButtonSet is called.
        return buttonSet;
    }

    /**
     * Sets the action button set related with this interactive push.
     */
    public void setButtonSet(ObsalioPushActionButtonSet buttonSet) {
        // Stores the reference as given. Null is accepted and clears the button set.
        this.buttonSet = buttonSet;
    }
}
