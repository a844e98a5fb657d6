package com.valtarex.mtp.commons.json;

/**
 * Stand-in for the platform's pair of field names: a field of the trap and the constraint field
 * that is matched against it.
 */
public class MatchingPair {

    private final String trapField;

    private final String constraintField;

    public MatchingPair(String trapField, String constraintField) {
        this.trapField = trapField;
        this.constraintField = constraintField;
    }

    public String getTrapField() {
        return trapField;
    }

    public String getConstraintField() {
        return constraintField;
    }
}
