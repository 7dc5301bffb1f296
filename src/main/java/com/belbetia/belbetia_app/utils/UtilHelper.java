/*
 * Static helpers with no shared state. They convert a value to a boxed type with a fallback
 * default, give the great-circle distance between latitude/longitude pairs in meters, find the
 * peak level of big-endian 16-bit audio, and pack double and int arrays to big-endian bytes and
 * back.
 */
package com.belbetia.belbetia_app.utils;

import java.nio.ByteBuffer;

public class UtilHelper {
    private static final float MAX_8_BITS_SIGNED = Byte.MAX_VALUE;
    private static final float MAX_8_BITS_UNSIGNED = 0xff;
    private static final float MAX_16_BITS_SIGNED = Short.MAX_VALUE;
    private static final float MAX_16_BITS_UNSIGNED = 0xffff;

    /**
     * Convert object to the given class, falling back to the default value
     */
    public static <T> T convertObject(Object o, Class<T> cls, Object defaultValue)
    {
        if(o == null && defaultValue == null)
        {
            return null;
        }
        else if (o == null && defaultValue != null)
        {
            // Null input returns the default cast to cls; this cast is outside the try, so a
            // default of another type throws ClassCastException.
            return cls.cast(defaultValue);
        }

        try
        {
            // An exact type or subtype is returned as is. Otherwise, when both classes directly
            // extend Number, as the boxed primitives do, the value is narrowed through Number,
            // e.g. Double 3.9 to Integer gives 3 and Long 300 to Byte gives 44.
            if (cls.isAssignableFrom(o.getClass()))
            {
                return cls.cast(o);
            }
            else if (o.getClass().getSuperclass() == Number.class
                    && cls.getSuperclass() == Number.class)
            {
                if (cls == Integer.class)
                {
                    return (T) (Integer) ((Number) o).intValue();
                }
                else if (cls == Double.class)
                {
                    return (T) (Double) ((Number) o).doubleValue();
                }
                else if (cls == Long.class)
                {
                    return (T) (Long) ((Number) o).longValue();
                }
                else if (cls == Float.class)
                {
                    return (T) (Float) ((Number) o).floatValue();
                }
                else if (cls == Short.class)
                {
                    return (T) (Short) ((Number) o).shortValue();
                }
                else if (cls == Byte.class)
                {
                    return (T) (Byte) ((Number) o).byteValue();
                }
            }
        }
        catch(Exception ex)
        {
            // Fall through to the default value
        }
        // Reached when no branch matches, e.g. String to Integer, or after a caught exception; a
        // null default gives null.
        return cls.cast(defaultValue);
    }


    /**
     * Convert object to the given class, without a default value
     */
    public static <T> T convertObject(Object o, Class<T> cls) {
        return convertObject(o, cls, null);
    }


    /**
     * Great-circle distance in meters between two coordinates
     */
    public static double EuclideanDistance(double lat1, double lon1, double lat2, double lon2) {
        // Spherical law of cosines: arc in degrees times 60 gives nautical miles, then 1.1515
        // gives statute miles, 1.609344 kilometers and 1000 meters, so one degree of arc is about
        // 111190 m. The clamp keeps rounding just past 1 for identical points from making acos
        // return NaN.
        return radians2degrees(Math.acos(Math.max(-1.0, Math.min(1.0, Math.sin(degrees2radians(lat1)) * Math.sin(degrees2radians(lat2)) + Math.cos(degrees2radians(lat1)) * Math.cos(degrees2radians(lat2)) * Math.cos(degrees2radians(lon1 - lon2)))))) * 60 * 1.1515 * 1.609344 * 1000;
    }

    private static double degrees2radians(double degrees) {
        return (degrees * Math.PI / 180);
    }

    private static double radians2degrees(double radians) {
        return (radians / Math.PI * 180);
    }

    /**
     * Get the peak volume level of 16-bit audio samples
     */
    public static float calculateVolumeLevel(byte[] audio)
    {
        // Starting at 0 means only positive peaks count; a silent or all-negative buffer gives 0.
        int maxAmplitude = 0;
        // Expects an even length: with an odd length the last i + 1 reads past the end and throws.
        for (int i = 0; i < audio.length - 0; i += 2)
        {
            // High byte first; the low byte is masked with 0xff so its sign bit does not spread,
            // e.g. 0x01, 0x80 gives 384 rather than -128.
            short sample = (short) (audio[i] << 8 | audio[i + 1] & 0xff);
            maxAmplitude = Math.max(maxAmplitude, sample);
        }
        // Dividing by 32767 maps the peak to 0..1, e.g. 16384 gives about 0.5.
        return maxAmplitude / MAX_16_BITS_SIGNED;
    }

    // Array operations
    public static byte[] toByteArray(double[] doubleArray){
        byte[] buffer = new byte[doubleArray.length * 8];
        for (int i = 0; i < doubleArray.length; i++) {
            ByteBuffer.wrap(buffer, i * 8, 8).putDouble(doubleArray[i]);
        }
        return buffer;
    }
    public static double[] toDoubleArray(byte[] buffer) {
        // Trailing bytes past a multiple of 8 are dropped, e.g. 17 bytes give 2 doubles.
        double[] doubleArray = new double[buffer.length  / 8];
        for (int i = 0; i < doubleArray.length; i++) {
            doubleArray[i] = ByteBuffer.wrap(buffer, i * 8, 8).getDouble();
        }
        return doubleArray;
    }
    public static byte[] toByteArray(int[] intArray){
        byte[] buffer = new byte[intArray.length * 4];
        for (int i = 0; i < intArray.length; i++) {
            ByteBuffer.wrap(buffer, i * 4, 4).putInt(intArray[i]);
        }
        return buffer;
    }
    public static int[] toIntArray(byte[] buffer) {
        // Trailing bytes past a multiple of 4 are dropped, e.g. 10 bytes give 2 ints.
        int[] doubleArray = new int[buffer.length / 4];
        for (int i = 0; i < doubleArray.length; i++) {
            doubleArray[i] = ByteBuffer.wrap(buffer, i * 4, 4).getInt();
        }
        return doubleArray;
    }
}
