package com.b1010.babymoments.data;

/**
 * Flash setting with a fixed int value per constant: OFF 0, ON 1, AUTO 2.
 */
public enum FlashModes {
    OFF(0),
    ON(1),
    AUTO(2);

    private final int value;

    FlashModes(int value) {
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
    public static FlashModes toEnumValue(int value) {
        Class<FlashModes> myEnum = FlashModes.class;

        FlashModes[] possibleValues = myEnum.getEnumConstants();

        for (FlashModes type : possibleValues) {
            if (type.getValue() == value)
                return type;
        }

        return null;
    }
}
