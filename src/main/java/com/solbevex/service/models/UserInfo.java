/*
 * Branch and user details that cannot be changed after the constructor runs. The string getters
 * turn null into "", and the int ambulant flag is read as a boolean.
 */
package com.solbevex.service.models;

public class UserInfo {

    /**
     * All fields are final and only the constructor sets them.
     */
    private final String branch ;
    private final String centre;
    private final int branch_is_ambulant ;
    private final int user_id ;

    private final int worker_id ;

    public UserInfo(String branch, String centre, int branch_is_ambulant, int user_id, int worker_id) {

        this.branch = branch;
        this.centre = centre;
        this.branch_is_ambulant = branch_is_ambulant;
        this.user_id = user_id;
        this.worker_id =worker_id;
    }

    public String getBranch() {
        if(branch == null){
            return "" ;
        }else{
            return branch ;
        }

    }

    public String getCentre() {
        if(centre == null){
            return "" ;
        }else{
            return centre ;
        }
    }

    /**
     * Only the exact value 1 gives true, so 0, 2 or -1 all give false.
     */
    public boolean isAmbulant() {
        if(branch_is_ambulant == 1){
            return true ;
        }else{
            return false ;
        }
    }

    /**
     * The default UserInfo that Register builds gives 0 here and in getWorkerId.
     */
    public int getUserId() {
        return user_id;
    }

    public int getWorkerId(){
        return worker_id ;
    }

}
