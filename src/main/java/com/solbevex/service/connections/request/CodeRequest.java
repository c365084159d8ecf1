/*
 * Holds a vehicle id and a code, assigned by its one constructor.
 */
package com.solbevex.service.connections.request;

public class CodeRequest {
    int vehicle_id;
    String code;

    public CodeRequest(int vehicle_id,String code){
        this.vehicle_id = vehicle_id;
        this.code = code;
    }
}
