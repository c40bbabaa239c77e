// Stand-in for the RxValidator library's RxValidationResult (com.github.phajduk:rxvalidator, not
// served): the outcome of checking one field.
package com.github.phajduk.rxvalidator;

public class RxValidationResult<T> {
    private final T item;
    private final boolean proper;
    private final String message;

    private RxValidationResult(T item, boolean proper, String message) {
        this.item = item;
        this.proper = proper;
        this.message = message;
    }

    public static <T> RxValidationResult<T> createSuccess(T item) {
        return new RxValidationResult<T>(item, true, "");
    }

    public static <T> RxValidationResult<T> createImproper(T item, String message) {
        return new RxValidationResult<T>(item, false, message);
    }

    public T getItem() {
        return item;
    }

    public boolean isProper() {
        return proper;
    }

    public String getMessage() {
        return message;
    }
}
