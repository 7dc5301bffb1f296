/*
 * EventBus payload carrying the name of a box reported in range.
 */
package com.belbetia.belbetia_service.barrier;

public class BarrierInRangeEvent
{
    public String name;

    public BarrierInRangeEvent(String name){
        this.name = name;
    }
}
