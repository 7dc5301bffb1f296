/*
 * Public, mutable pair of a feature name and its enabled flag, both set in the constructor.
 */
package com.belbetia.belbetia_service.event;

public class FeatureEvent {
    public String  featureName;
    public boolean isEnabled;

    public FeatureEvent(String featureName, boolean isEnabled) {
        this.featureName = featureName;
        this.isEnabled   = isEnabled;
    }
}
