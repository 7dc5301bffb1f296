/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;

import java.util.List;

public class Show extends RPCRequest {

    public Show() {
        super("Show");
    }

    public String getMainField1() {
        return (String) getParameters("mainField1");
    }

    public void setMainField1(String mainField1) {
        setParameters("mainField1", mainField1);
    }

    public String getMainField2() {
        return (String) getParameters("mainField2");
    }

    public void setMainField2(String mainField2) {
        setParameters("mainField2", mainField2);
    }

    public String getMainField3() {
        return (String) getParameters("mainField3");
    }

    public void setMainField3(String mainField3) {
        setParameters("mainField3", mainField3);
    }

    public String getMainField4() {
        return (String) getParameters("mainField4");
    }

    public void setMainField4(String mainField4) {
        setParameters("mainField4", mainField4);
    }

    public Image getGraphic() {
        return (Image) getParameters("graphic");
    }

    public void setGraphic(Image graphic) {
        setParameters("graphic", graphic);
    }

    public TextAlignment getAlignment() {
        return (TextAlignment) getParameters("alignment");
    }

    public void setAlignment(TextAlignment alignment) {
        setParameters("alignment", alignment);
    }

    @SuppressWarnings("unchecked")
    public List<SoftButton> getSoftButtons() {
        return (List<SoftButton>) getParameters("softButtons");
    }

    public void setSoftButtons(List<SoftButton> softButtons) {
        setParameters("softButtons", softButtons);
    }
}
