/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.FileType;

/**
 * Uploads a file (the app's images) to the head unit under a name that Image values then refer to.
 * The file's bytes travel beside the values, not among them.
 */
public class PutFile extends RPCRequest {

    private byte[] bulkData;

    public PutFile() {
        super("PutFile");
    }

    public FileType getFileType() {
        return (FileType) getParameters("fileType");
    }

    public void setFileType(FileType fileType) {
        setParameters("fileType", fileType);
    }

    public String getSdlFileName() {
        return (String) getParameters("syncFileName");
    }

    public void setSdlFileName(String sdlFileName) {
        setParameters("syncFileName", sdlFileName);
    }

    public Boolean getPersistentFile() {
        return (Boolean) getParameters("persistentFile");
    }

    public void setPersistentFile(Boolean persistentFile) {
        setParameters("persistentFile", persistentFile);
    }

    public Boolean getSystemFile() {
        return (Boolean) getParameters("systemFile");
    }

    public void setSystemFile(Boolean systemFile) {
        setParameters("systemFile", systemFile);
    }

    public byte[] getBulkData() {
        return bulkData;
    }

    public void setBulkData(byte[] bulkData) {
        this.bulkData = bulkData;
    }
}
