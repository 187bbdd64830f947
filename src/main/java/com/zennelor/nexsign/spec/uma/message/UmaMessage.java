/*
 * Abstract base for UMA messages that carries the action, the phase and an optional string
 * extension map, and serializes subclasses with JsonHelper. The static fromJson parses into
 * whichever Message class it is given and then calls that class's validate, so subclass checks run
 * on every message read this way.
 */
package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;
import com.zennelor.nexsign.util.JsonHelper;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * FIDO UMA HomeServer & FrontEnd Node Message.
 */
public abstract class UmaMessage implements Message {

  @ApiModelProperty("${extension}")
  private Map<String, String> extension;
  @ApiModelProperty("${actions}")
  private Actions actions;

  @ApiModelProperty("${phase}")
  private final Phases phase;

  /**
   * Leaves both action and phase null. Phase is final and action has no setter, so neither can be
   * changed afterwards through this class's methods.
   */
  public UmaMessage() {
    this(null, null);
  }

  public UmaMessage(Actions actions, Phases phase) {
    this.actions = actions;
    this.phase = phase;
  }

  /**
   * Deserialize the json formatted exchange data object into message object.
   */
  public static <T extends Message> T fromJson(String json, Class<T> messageClass) {
    T message = JsonHelper.fromJson(json, messageClass);
    message.validate();
    return message;
  }

  public Actions getActions() {
    return actions;
  }

  public Map<String, String> getExtension() {
    return extension;
  }

  public Phases getPhase() {
    return phase;
  }

  public void setExtension(Map<String, String> extension) {
    this.extension = extension;
  }

  @Override
  public String toJson() {
    return JsonHelper.toJson(this);
  }

}
