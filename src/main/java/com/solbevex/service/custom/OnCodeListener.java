package com.solbevex.service.custom;

public interface OnCodeListener {

    /**
     * code is the four-field code. additionalCode is the text of fields 5 and 6.
     */
    void onCode(String code,String additionalCode);
}
