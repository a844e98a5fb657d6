package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the platform's handler type of the same name: the host calls onExecuteCommand on the bean.
 */
public interface OnExecuteCommand {

    JsonNode onExecuteCommand(JsonNode job);
}
