package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the platform's handler type of the same name: the host calls onExecuteCollectionAction on the bean.
 */
public interface OnExecuteCollectionAction {

    JsonNode onExecuteCollectionAction(JsonNode dataIn);
}
