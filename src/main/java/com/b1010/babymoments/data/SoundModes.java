package com.b1010.babymoments.data;

/**
 * Sound setting with a fixed int value per constant: OFF 0, ON 1.
 */
public enum  SoundModes {
    OFF(0),
    ON(1);

    private final int value;

    SoundModes(int value) {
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
    public static SoundModes toEnumValue(int value) {
        Class<SoundModes> myEnum = SoundModes.class;

        SoundModes[] possibleValues = myEnum.getEnumConstants();

        for (SoundModes type : possibleValues) {
            if (type.getValue() == value)
                return type;
        }

        return null;
    }
}
