/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class GetVehicleDataResponse extends RPCResponse {

    public GetVehicleDataResponse() {
        super("GetVehicleData");
    }

    public GPSData getGps() {
        return (GPSData) getParameters("gps");
    }

    public void setGps(GPSData gps) {
        setParameters("gps", gps);
    }

    public Double getSpeed() {
        return (Double) getParameters("speed");
    }

    public void setSpeed(Double speed) {
        setParameters("speed", speed);
    }

    public Integer getRpm() {
        return (Integer) getParameters("rpm");
    }

    public void setRpm(Integer rpm) {
        setParameters("rpm", rpm);
    }

    public String getVin() {
        return (String) getParameters("vin");
    }

    public void setVin(String vin) {
        setParameters("vin", vin);
    }
}
