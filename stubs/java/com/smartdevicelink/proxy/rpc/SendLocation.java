/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

import java.util.List;

/**
 * Getters only cast what is stored, unlike the library, whose getLocationImage also builds an
 * Image from a stored hashtable, where this stub throws ClassCastException.
 */
public class SendLocation extends RPCRequest {

    public SendLocation() {
        super("SendLocation");
    }

    public Double getLongitudeDegrees() {
        return (Double) getParameters("longitudeDegrees");
    }

    public void setLongitudeDegrees(Double longitudeDegrees) {
        setParameters("longitudeDegrees", longitudeDegrees);
    }

    public Double getLatitudeDegrees() {
        return (Double) getParameters("latitudeDegrees");
    }

    public void setLatitudeDegrees(Double latitudeDegrees) {
        setParameters("latitudeDegrees", latitudeDegrees);
    }

    public String getLocationName() {
        return (String) getParameters("locationName");
    }

    public void setLocationName(String locationName) {
        setParameters("locationName", locationName);
    }

    public String getLocationDescription() {
        return (String) getParameters("locationDescription");
    }

    public void setLocationDescription(String locationDescription) {
        setParameters("locationDescription", locationDescription);
    }

    @SuppressWarnings("unchecked")
    public List<String> getAddressLines() {
        return (List<String>) getParameters("addressLines");
    }

    public void setAddressLines(List<String> addressLines) {
        setParameters("addressLines", addressLines);
    }

    public String getPhoneNumber() {
        return (String) getParameters("phoneNumber");
    }

    public void setPhoneNumber(String phoneNumber) {
        setParameters("phoneNumber", phoneNumber);
    }

    public Image getLocationImage() {
        return (Image) getParameters("locationImage");
    }

    public void setLocationImage(Image locationImage) {
        setParameters("locationImage", locationImage);
    }
}
