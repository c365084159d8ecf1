/*
 * Error body shape; a missing message reads as an empty string.
 */
package com.solbevex.service.connections;

class MessageResponse {
    private String message;

    public String getMessage() {
        return message == null ? "" : message;
    }
}
