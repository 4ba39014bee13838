/*
 * Holds one error object parsed from a camera command reply (its code, message and "_errorDetail"
 * array) and maps the known code strings to the negative integers passed to callbacks.
 */
package com.sydalix.unicorn.osc.response;

import org.json.JSONArray;

/**
 * 错误信息
 * <p>
 * {"code":"unknownCommand","message":"Credential in header is not provided or invalid.","_errorDetail":[{"code":"invalidParameterName","message":"foo","name":"baz","value":"voo"}]
 * <p>
 */

public class Error {
    /**
     * Package-private so that ExecuteResponseProcessor.parseError can fill them; code and message
     * are "" when the keys are absent, and errorDetailArray is null.
     */
    String code;
    String message;
    JSONArray errorDetailArray;

    public static final String ERROR_UNKNOWN_CMD = "unknownCommand";
    public static final String ERROR_DISABLE_COMMAND = "disabledCommand";
    public static final String ERROR_MISS_PARAMETER = "missingParameter";
    public static final String ERROR_INVALID_PARAMETER_NAME = "invalidParameterName";
    public static final String ERROR_INVALID_PARAMETER_VALUE = "invalidParameterValue";


    /**
     * Integer counterparts of the strings above, in the same order; the set skips -4, and -100 is
     * the fallback.
     */
    public static final int CODE_UNKNOWN_CMD = -1;
    public static final int CODE_DISABLE_COMMAND = -2;
    public static final int CODE_MISS_PARAMETER = -3;
    public static final int CODE_INVALID_PARAMETER_NAME = -5;
    public static final int CODE_INVALID_PARAMETER_VALUE = -6;

    /**
     * Matches the string exactly, case included, so "missingParameter" gives -3, while
     * "MissingParameter", null or any other value falls through to -100.
     */
    public static int getCodeIntValue(String code) {
        if (code != null) {
            switch (code) {
                case ERROR_UNKNOWN_CMD:
                    return CODE_UNKNOWN_CMD;
                case ERROR_DISABLE_COMMAND:
                    return CODE_DISABLE_COMMAND;
                case ERROR_MISS_PARAMETER:
                    return CODE_MISS_PARAMETER;
                case ERROR_INVALID_PARAMETER_NAME:
                    return CODE_INVALID_PARAMETER_NAME;
                case ERROR_INVALID_PARAMETER_VALUE:
                    return CODE_INVALID_PARAMETER_VALUE;
            }
        }
        return -100;
    }

}
