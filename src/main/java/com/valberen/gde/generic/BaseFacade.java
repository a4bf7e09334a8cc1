package com.valberen.gde.generic;

/**
 * Base of the facades that give the activity access to a resource handler's data. GDE forwards
 * its onPause and onDestroy here; by default nothing needs doing, because the handlers drop their
 * listeners themselves when the activity unregisters.
 */
public class BaseFacade {

    /**
     * These are empty defaults, so a facade overrides only the call it needs.
     */
    public void onPause() {
    }

    public void onDestroy() {
    }
}
