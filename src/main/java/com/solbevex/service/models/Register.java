/*
 * Holds the values returned at registration or login: a token, an expiry value, a base URL, stop
 * settings, points and plate-scan flags, and a UserInfo with branch and user details. Fields
 * without setters are filled from outside this class. Two getters replace a null value with a
 * default, so callers always get a usable boolean and UserInfo.
 */
package com.solbevex.service.models;

public class Register {

    private String token ;
    /**
     * An int, so if no value is supplied it reads as 0.
     */
    private int expirateion_date ;
    private String base_url ;
    private int stop;
    /**
     * The stop fields are stored and returned unchanged; this class attaches no meaning to them.
     */
    private String stoped_msg ;
    private String stop_qrcode ;
    private String stop_points ;
    private String enable_points_by ;
    private Boolean enable_plate_number_scan ;
    
    private UserInfo extra_information;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpirateion_date() {
        return expirateion_date;
    }

    public void setExpirateion_date(int expirateion_date) {
        this.expirateion_date = expirateion_date;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public String getStoped_msg() {
        return stoped_msg;
    }

    public void setStoped_msg(String stoped_msg) {
        this.stoped_msg = stoped_msg;
    }

    public String getStop_qrcode() {
        return stop_qrcode;
    }

    public void setStop_qrcode(String stop_qrcode) {
        this.stop_qrcode = stop_qrcode;
    }

    public String getStop_points() {
        return stop_points;
    }

  public String getEnable_points_by(){
        return enable_points_by ;
  }

    /**
     * Returns false when the flag was never supplied, so a missing value switches plate scanning
     * off.
     */
    public Boolean getEnablePlateNumber() {
        if(enable_plate_number_scan != null){
            return enable_plate_number_scan ;
        }else {
            return false ;
        }
    }

    /**
     * When no extra information is present, each call returns a new UserInfo with empty branch and
     * centre and zero flags and ids, so isAmbulant then returns false.
     */
    public UserInfo getExtraInformation() {
        if(extra_information == null){
            return new UserInfo("" , "" , 0 ,0 , 0);
        }else{
            return extra_information;
        }
    }



}
