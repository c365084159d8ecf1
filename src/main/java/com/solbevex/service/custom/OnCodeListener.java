package com.solbevex.service.custom;

public interface OnCodeListener {

    /**
     * code1 is the four-field code. code2 is the text of fields 5 and 6.
     */
    void onCode(String code1,String code2);
}
