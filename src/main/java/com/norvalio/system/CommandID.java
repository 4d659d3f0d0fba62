/*
 * Integer command identifiers, held as public static final int constants with no behavior of their
 * own. They fall into numeric bands by topic: system calls from 1, dialogs from 64, alignment from
 * 128, user options from 192, hardware from 224, frame and acquisition grabbing from 384,
 * networking from 800, and further groups from 900, at 1024 and from 2048. Every value shown is
 * distinct, so a new identifier needs a number not already taken.
 */
package com.norvalio.system;

/**
 * Provides all the command identifiers used by the CODA system
 */
public class CommandID {

    /* SYSTEM */
    public static final int CODA_START_UP = 1;
    public static final int CODA_SHUT_DOWN = 2;
    public static final int CODA_GET_ERROR_MESSAGE = 3;
    public static final int CODA_GET_SYSTEM_STATUS = 4;

    /* DIALOGS */
    public static final int CODA_ACQ_MODE_DIALOG = 64;
    public static final int CODA_ALIGNMENT_DIALOG = 65;
    public static final int CODA_ORIGIN_DIALOG = 66;

    /* ALIGNMENT */
    public static final int CODA_ALIGNMENT_CLEAR = 128;
    public static final int CODA_IS_ALIGNED = 129;
    public static final int CODA_CAN_SET_ORIGIN = 130;

    /* USER OPTIONS */
    public static final int CODA_USER_OPTIONS_LOAD = 192;
    public static final int CODA_USER_OPTIONS_SAVE = 193;
    public static final int CODA_GET_NUM_USER_OPTIONS = 194;
    public static final int CODA_USER_OPTIONS_SELECT = 195;
    public static final int CODA_USER_OPTIONS_ADD = 196;
    public static final int CODA_USER_OPTIONS_REMOVE = 197;

    /* HARDWARE */
    public static final int CODA_GET_NUM_UNITS_DIGITAL = 224;
    public static final int CODA_GET_NUM_UNITS_ANALOG = 225;
    public static final int CODA_GET_NUM_MARKERS = 256;
    /**
     * Unit info sits right after the marker count at 256, with digital at 257 and analog at 258,
     * the same digital-then-analog order as the unit counts at 224 and 225.
     */
    public static final int CODA_GET_UNIT_INFO_DIGITAL = 257;
    public static final int CODA_GET_UNIT_INFO_ANALOG = 258;
    public static final int CODA_GET_RATE_MARKER = 320;

    /* GRABBING */
    public static final int CODA_FRAME_PREPARE = 384;
    public static final int CODA_FRAME_GRAB = 385;
    public static final int CODA_ACQ_IN_PROGRESS = 386;

    /**
     * Acquisition commands continue the grabbing band straight after the frame commands, running
     * 387 to 392, instead of opening a new block.
     */
    public static final int CODA_ACQ_PREPARE = 387;
    public static final int CODA_ACQ_START = 388;
    public static final int CODA_ACQ_STOP = 389;
    public static final int CODA_ACQ_HAS_BACKUP_DATA = 390;
    public static final int CODA_ACQ_SET_SAVE_MODE = 391;
    public static final int CODA_ACQ_BUFFER_UPDATE = 392;

    /**
     * The frame readers here and the acquisition blocks at 512 and 576 list marker, digital and
     * analog at consecutive numbers, so each data kind sits at the same offset from its block
     * base.
     */
    public static final int CODA_FRAME_GET_MARKER = 448;
    public static final int CODA_FRAME_GET_DIGITAL = 449;
    public static final int CODA_FRAME_GET_ANALOG = 450;

    public static final int CODA_ACQ_GET_NUM_FRAMES_MARKER = 512;
    public static final int CODA_ACQ_GET_INFO_DIGITAL = 513;
    public static final int CODA_ACQ_GET_INFO_ANALOG = 514;

    public static final int CODA_ACQ_GET_MARKER = 576;
    public static final int CODA_ACQ_GET_DIGITAL = 577;
    public static final int CODA_ACQ_GET_ANALOG = 578;

    public static final int CODA_IS_ACTIVE_DIGITAL = 640;
    public static final int CODA_IS_ACTIVE_ANALOG = 641;

    public static final int CODA_ASYNC_GRAB_DIGITAL = 704;
    public static final int CODA_ASYNC_OUTPUT_DIGITAL = 768;

    /* NETWORKING */
    public static final int CODA_NET_CONNECT = 800;
    public static final int CODA_NET_DISCONNECT = 801;
    public static final int CODA_NET_START_SERVER = 802;
    public static final int CODA_NET_STOP_SERVER = 803;
    public static final int CODA_NET_GET_SOCKET_ERROR = 804;
    public static final int CODA_NET_DO_TASK = 805;
    /**
     * The wait commands, 806 to 808, share the networking band with connection and server control
     * even though their names echo frame and acquisition commands.
     */
    public static final int CODA_NET_WAIT_FRAME_GET_MARKER = 806;
    public static final int CODA_NET_WAIT_ACQ_START = 807;
    public static final int CODA_NET_WAIT_ACQ_STOP = 808;

    /**
     * These seven commands, 900 to 906, carry no group heading and follow the networking band
     * directly.
     */
    public static final int CODA_MODE_SET = 900;
    public static final int CODA_ALIGN = 901;
    public static final int CODA_GET_TRANSFORM = 902;
    public static final int CODA_SET_TRANSFORM_ACTIVE = 903;
    public static final int CODA_AUTO_GRAB = 904;
    public static final int CODA_SET_INTEREST = 905;
    public static final int CODA_SET_TRANSFORM = 906;

    /**
     * This identifier stands alone at 1024, between the 900 group and the 2048 group.
     */
    public static final int CODA_ACQ_GET_MULTI_MARKER = 1024;

    /**
     * The last group, 2048 to 2054, holds external sync, strobe and timestamp commands at
     * consecutive numbers.
     */
    public static final int CODA_SET_EXT_SYNC_IN = 2048;
    public static final int CODA_SET_EXT_SYNC_ACTIVE_HIGH = 2049;
    public static final int CODA_SET_EXT_STROBE = 2050;
    public static final int CODA_SET_TIMESTAMPING = 2051;
    public static final int CODA_GET_TIMESTAMPS = 2052;
    public static final int CODA_GET_TIMECAL = 2053;
    public static final int CODA_TIMESTAMP_PREPARE = 2054;

}
