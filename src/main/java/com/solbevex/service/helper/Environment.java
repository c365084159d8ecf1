package com.solbevex.service.helper;

/**
 * The server environments; the lowercase name is what Preferences stores.
 */
public enum Environment {
    QC, DEV, STAGE, PRODUCTION
}
