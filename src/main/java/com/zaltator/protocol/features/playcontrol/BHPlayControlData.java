/*
 * Turns a raw control payload into one status value, taken from its first byte; an empty array
 * leaves the status at 0.
 */
package com.zaltator.protocol.features.playcontrol;

public class BHPlayControlData{
    private int mControlStatus = 0;

    public static BHPlayControlData create(byte[] data){
        BHPlayControlData playControl = new BHPlayControlData();
        playControl.parse(data);

        return playControl;
    }

    public void parse(byte[] data){
        int offset = 0;
        if(data.length>0){
            // Sign-extended, so 0xFF reads as -1.
            mControlStatus = data[offset++];
        }
    }

    public int getControlStatus(){
        return this.mControlStatus;
    }
}
