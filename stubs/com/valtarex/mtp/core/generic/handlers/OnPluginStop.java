package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the platform's handler type of the same name: the host calls onPluginStop on the bean.
 */
public interface OnPluginStop {

    JsonNode onPluginStop(JsonNode pluginDefinition);
}
