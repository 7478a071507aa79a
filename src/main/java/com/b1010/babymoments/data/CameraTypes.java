package com.b1010.babymoments.data;

/**
 * Camera facing with a fixed int value per constant: BACK is 0, FRONT is 1.
 */
public enum CameraTypes
{
    BACK(0),
    FRONT(1);

    private final int value;

    CameraTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Static method to convert an integer to an enum value
     *
     * @param value the value of an enum
     * @return an enum
     */
    public static CameraTypes toEnumValue(int value) {
        Class<CameraTypes> myEnum = CameraTypes.class;

        CameraTypes[] possibleValues = myEnum.getEnumConstants();

        for (CameraTypes type : possibleValues) {
            if (type.getValue() == value)
                return type;
        }

        return null;
    }
}
