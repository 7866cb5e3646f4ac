/*
 * Maps the integer status codes returned by the native decoder to named constants, with
 * HEIF_ERROR_UNKNOWN for any code not listed.
 */
package com.quanelix.rastermaster.heic;

public enum LibHeifErrors {
    HEIF_ERROR_OK(0),
    HEIF_ERROR_INPUT_DOES_NOT_EXIST(1),
    HEIF_ERROR_INVALID_INPUT(2),
    HEIF_ERROR_UNSUPPORTED_FILETYPE(3),
    HEIF_ERROR_UNSUPPORTED_FEATURE(4),
    HEIF_ERROR_USAGE_ERROR(5),
    HEIF_ERROR_MEMORY_ALLOCATION_ERROR(6),
    HEIF_ERROR_DECODER_PLUGIN_ERROR(7),
    HEIF_ERROR_ENCODER_PLUGIN_ERROR(8),
    HEIF_ERROR_ENCODING_ERROR(9),
    HEIF_ERROR_COLOR_PROFILE_DOES_NOT_EXIST(10),
    HEIF_ERROR_UNKNOWN(-1);

    private int code;

    public int getCode(){
        return code;
    }

    /**
     * Linear scan over values(); an unlisted code such as 42 falls through to HEIF_ERROR_UNKNOWN,
     * and -1 also lands there by matching directly.
     */
    static LibHeifErrors fromCode(int code){
      LibHeifErrors[] values = values();
      for(LibHeifErrors error : values){
        if(error.getCode() == code){
          return error;
        }
      }
      return HEIF_ERROR_UNKNOWN;
    }

    LibHeifErrors (int code)
    {
        this.code = code;
    }
}
