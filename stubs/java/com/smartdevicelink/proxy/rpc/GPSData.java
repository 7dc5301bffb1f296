/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCStruct;

/**
 * The car's GPS fix, as the head unit reports it in vehicle data.
 */
public class GPSData extends RPCStruct {

    public Double getLatitudeDegrees() {
        return (Double) getParameters("latitudeDegrees");
    }

    public void setLatitudeDegrees(Double latitudeDegrees) {
        setParameters("latitudeDegrees", latitudeDegrees);
    }

    public Double getLongitudeDegrees() {
        return (Double) getParameters("longitudeDegrees");
    }

    public void setLongitudeDegrees(Double longitudeDegrees) {
        setParameters("longitudeDegrees", longitudeDegrees);
    }

    public Double getSpeed() {
        return (Double) getParameters("speed");
    }

    public void setSpeed(Double speed) {
        setParameters("speed", speed);
    }

    public Double getHeading() {
        return (Double) getParameters("heading");
    }

    public void setHeading(Double heading) {
        setParameters("heading", heading);
    }

    public Double getPdop() {
        return (Double) getParameters("pdop");
    }

    public void setPdop(Double pdop) {
        setParameters("pdop", pdop);
    }

    public Double getAltitude() {
        return (Double) getParameters("altitude");
    }

    public void setAltitude(Double altitude) {
        setParameters("altitude", altitude);
    }

    public Integer getUtcYear() {
        return (Integer) getParameters("utcYear");
    }

    public void setUtcYear(Integer utcYear) {
        setParameters("utcYear", utcYear);
    }

    public Integer getUtcMonth() {
        return (Integer) getParameters("utcMonth");
    }

    public void setUtcMonth(Integer utcMonth) {
        setParameters("utcMonth", utcMonth);
    }

    public Integer getUtcDay() {
        return (Integer) getParameters("utcDay");
    }

    public void setUtcDay(Integer utcDay) {
        setParameters("utcDay", utcDay);
    }

    public Integer getUtcHours() {
        return (Integer) getParameters("utcHours");
    }

    public void setUtcHours(Integer utcHours) {
        setParameters("utcHours", utcHours);
    }

    public Integer getUtcMinutes() {
        return (Integer) getParameters("utcMinutes");
    }

    public void setUtcMinutes(Integer utcMinutes) {
        setParameters("utcMinutes", utcMinutes);
    }

    public Integer getUtcSeconds() {
        return (Integer) getParameters("utcSeconds");
    }

    public void setUtcSeconds(Integer utcSeconds) {
        setParameters("utcSeconds", utcSeconds);
    }
}
