/*
 * Common base for received messages. The constructor passes action and phase to UmaMessage and
 * adds a context id and a numeric status code, which cannot change after construction. validate()
 * requires both to be set.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import io.swagger.annotations.ApiModelProperty;

/**
 * This is a base class for messages which are received as responses.
 *
 */
public abstract class UmaReceiveMessage extends UmaMessage {

  @ApiModelProperty("${contextId}")
  private final String contextId;

  @ApiModelProperty("${umaStatusCode}")
  private final int umaStatusCode;

  public UmaReceiveMessage(Actions action, Phases phase, String contextId, int umaStatusCode) {
    super(action, phase);
    this.contextId = contextId;
    this.umaStatusCode = umaStatusCode;
  }

  public String getContextId() {
    return contextId;
  }

  public int getUmaStatusCode() {
    return umaStatusCode;
  }

  @Override
  public void validate() {
    Preconditions.checkState(contextId != null, "contextId is null");
    // The code is a primitive int, so 0 stands for an absent status; a message carrying 0 fails
    // here with IllegalStateException.
    Preconditions.checkState(umaStatusCode != 0, "umaStatusCode is null");
  }

}
