package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Stand-in for the platform's matching of traps against constraints, whose values are regular
 * expressions.
 */
public final class MatchingUtility {

    private MatchingUtility() {
    }

    /**
     * True when the node is absent or its text compiles as a regular expression.
     */
    public static boolean validatAddressConstraint(JsonNode addressConstraint) {
        if (addressConstraint == null) {
            return true;
        }
        try {
            Pattern.compile(addressConstraint.asText());
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * True when some constraint names at least one of the pairs' constraint fields and each one it
     * names matches the whole text of the trap's paired field.
     */
    public static boolean isMatchingValueFoundInConstraints(List<MatchingPair> pairs, JsonNode trap,
            Map<String, JsonNode> constraints) {
        for (JsonNode constraint : constraints.values()) {
            if (matches(pairs, trap, constraint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(List<MatchingPair> pairs, JsonNode trap, JsonNode constraint) {
        boolean named = false;
        for (MatchingPair pair : pairs) {
            JsonNode expression = constraint.get(pair.getConstraintField());
            if (expression == null) {
                continue;
            }
            named = true;
            JsonNode value = trap.get(pair.getTrapField());
            if (value == null || !Pattern.matches(expression.asText(), value.asText())) {
                return false;
            }
        }
        return named;
    }
}
