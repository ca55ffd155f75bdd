/*
 * create hands a new instance to VariantRegistry and returns whatever the registry gives back.
 * value asks the running SdkContext for the variable's value and falls back to the default while
 * none is set.
 */
package com.apptimize;

/**
 * A dynamic variable: its value comes from the variant the user is enrolled in, else its default.
 */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final T defaultValue;
    final String description;
    final String groupTypeId;

    ApptimizeVar(String name, String type, T defaultValue, String description, String groupTypeId) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.description = description;
        this.groupTypeId = groupTypeId;
    }

    /** Declares (registers) a variable of the given value class; an equal one already declared is returned instead. */
    public static <T> ApptimizeVar<T> create(String name, Class<T> valueClass, T defaultValue) {
        // type stores the class's binary name, e.g. Integer.class gives "java.lang.Integer";
        // description and groupTypeId stay null.
        return VariantRegistry.registerVariant(new ApptimizeVar<T>(name, valueClass.getName(), defaultValue, null, null));
    }

    /** The variable's current value (the default until the SDK is set up). */
    public T value() {
        // The volatile is read once into a local, so it cannot become null between the check and
        // getValue.
        SdkContext sdk = Apptimize.attributeStore;
        return sdk != null ? sdk.getValue(this) : defaultValue;
    }
}
