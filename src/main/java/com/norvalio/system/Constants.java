package com.norvalio.system;

/**
 * 
 * Specifies all the constants used by the CODA system
 *
 */
public class Constants {

    /* State indicators */
    public static final int CODA_OK = 0;
    /**
     * Values from 0 to 4 report states rather than failures.
     */
    public static final int CODA_USER_CANCEL = 1;
    public static final int CODA_NEW_CONNECTION = 2;
    public static final int CODA_TASK_PROCESSED = 3;
    public static final int CODA_CLOSED_CONNECTION = 4;

    /**
     * Error codes are negative, so they never collide with the states from 0 to 4.
     */
    public static final int CODA_ERROR = -1; /* An error has occurred */
    public static final int CODA_NOT_WORKING = -2; /* CODA is not doing anything
						     * at all and should be
						     * checked. */
    public static final int CODA_NO_ALIGNMENT = -3; /* CODA cannot grab because
						     * there is no alignment
						     * data. */

    /* Buffer lengths */
    public static final int CODA_TITLE_LENGTH = 64;
    public static final int CODA_ERROR_MESSAGE_LENGTH = 512;

    /**
     * Backup modes - data can be saved to file in different ways
     */
    public static final int CODA_ACQ_SAVE_RAM = 0; /* Saves to RAM (maximum speed) */
    /**
     * Save modes are consecutive from 0 to 3, and a value outside that range names no mode here.
     */
    public static final int CODA_ACQ_SAVE_DISK = 1; /* Writes every frame immediately*/
    public static final int CODA_ACQ_SAVE_BUFFER_ONLY = 2; /* Keeps the data in the buffer
						       */
    public static final int CODA_ACQ_SAVE_NONE = 3; /* Overwrite the data once more than
					       * 1 acquisition's worth has been
					       * collected */

    /**
     * Maximum units
     */
    public static final int CODA_MAX_UNITS = 10;
}
