/*
 * Represents a request sent to the ASM, carrying a request type, an optional version, an
 * authenticator index, extensions and type-specific arguments. fromJson parses the JSON once to
 * read the plain fields. It then parses it again to turn the raw args object into RegisterIn,
 * AuthenticateIn or DeregisterIn according to requestType, and copies everything into a Builder.
 * Both fromJson and newBuilder end in Builder.build, which runs validate, so the field values and
 * the type of args are checked together.
 */
package com.zennelor.nexsign.spec.uaf.asm;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.util.TypeValidator;
import com.zennelor.nexsign.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class AsmRequest implements Message {
  private final String requestType;

  private final Version asmVersion;

  private final Short authenticatorIndex;

  /**
   * Holds the message that matches requestType; Gson fills an Object field with a generic
   * structure rather than a message type, which is why fromJson replaces it.
   */
  private final Object args;

  private final List<Extension> exts;

  private AsmRequest(Builder builder) {
    this.requestType = builder.requestType;
    this.asmVersion = builder.asmVersion;
    this.authenticatorIndex = builder.authenticatorIndex;
    this.args = builder.args;
    this.exts = builder.exts;
  }

  public static AsmRequest fromJson(String json) {
    AsmRequest data;
    boolean isNotNull = false;
    boolean isReqTypeInitialized = false;

    try {
      data = GsonHelper.fromJson(json, AsmRequest.class);
      isNotNull = (data != null);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }

    checkArgument(isNotNull, "gson.fromJson() return NULL");

    // Only the plain fields are copied from the parsed object and its args value is dropped; that
    // Gson-built object is never validated itself, only the one built at the end.
    Builder builder =
        newBuilder(data.getRequestType())
            .setAsmVersion(data.getAsmVersion())
            .setAuthenticatorIndex(data.getAuthenticatorIndex())
            .setExtensionList(data.getExtensionList());

    try {
      // Without args the request is built with args null, which validate accepts for every request
      // type.
      if (data.getArgs() != null) {
        // re-parse the raw "args" object so it can be read as the request-specific type
        String argsJson =
            new JsonParser()
                .parse(json)
                .getAsJsonObject()
                .getAsJsonObject("args")
                .toString();
        String reqType = data.getRequestType();

        isReqTypeInitialized = reqType != null;

        Message message;
        // A missing requestType with args present fails here; without args, the same gap is caught
        // by validate in build.
        checkState(isReqTypeInitialized, "requestType is NOT initialized");

        // For example, requestType "Authenticate" with args {"appID":"a","finalChallenge":"Yw"}
        // passes that object's JSON text to AuthenticateIn.fromJson, which parses and validates it
        // before it becomes args.
        if ("Register".equals(reqType)) {
          message = RegisterIn.fromJson(argsJson);
        } else if ("Authenticate".equals(reqType)) {
          message = AuthenticateIn.fromJson(argsJson);
        } else if ("Deregister".equals(reqType)) {
          message = DeregisterIn.fromJson(argsJson);
        } else {
          throw new IllegalStateException("Unsupported RequestType");
        }

        builder.setArgs(message);
      }
    } catch (ClassCastException | JsonParseException | IllegalStateException e) {
      throw new IllegalStateException(e);
    }

    return builder.build();
  }

  public static Builder newBuilder(String requestType) {
    return new Builder(requestType);
  }

  public Object getArgs() {
    return args;
  }

  public Version getAsmVersion() {
    return asmVersion;
  }

  public Short getAuthenticatorIndex() {
    return authenticatorIndex;
  }

  public List<Extension> getExtensionList() {
    // Returns an immutable copy when extensions are present and null otherwise.
    return exts != null ? ImmutableList.copyOf(exts) : exts;
  }

  public String getRequestType() {
    return requestType;
  }

  @Override
  public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override
  public String toString() {
    return "AsmRequest{"
        + "requestType='"
        + requestType
        + '\''
        + ", asmVersion="
        + asmVersion
        + ", authenticatorIndex="
        + authenticatorIndex
        + ", args="
        + args
        + ", exts="
        + exts
        + '}';
  }

  @Override
  public void validate() {
    checkState(requestType != null, "requestType is NULL");
    checkState(
        Request.contains(requestType),
        "requestType is invalid. %s is not supported in Request",
        requestType);

    if (asmVersion != null) {
      asmVersion.validate();
    }

    if (authenticatorIndex != null) {
      checkState(
          TypeValidator.isUnsignedShort(authenticatorIndex),
          "authenticatorIndex is invalid value(cur:%d)",
          authenticatorIndex);
    }

    // args must be the message class that matches requestType; for example, requestType "Register"
    // with an AuthenticateIn set through the Builder fails the cast and is reported as
    // IllegalStateException.
    if (args != null) {
      try {
        if ("Register".equals(requestType)) {
          ((RegisterIn) args).validate();
        } else if ("Authenticate".equals(requestType)) {
          ((AuthenticateIn) args).validate();
        } else if ("Deregister".equals(requestType)) {
          ((DeregisterIn) args).validate();
        } else {
          throw new IllegalStateException("Unsupported RequestType");
        }
      } catch (ClassCastException e) {
        throw new IllegalStateException("ClassCastException is occurred for casting of args");
      }
    }

    // Extensions are optional, but a given list must hold at least one entry, with no null
    // entries, and each entry validates itself.
    if (exts != null) {
      checkState(!exts.isEmpty(), "exts is EMPTY");

      for (Extension extension : exts) {
        checkState(extension != null, "exts has NULL");
        extension.validate();
      }
    }
  }

  public static final class Builder implements Message.Builder {
    private final String requestType;

    private Version asmVersion;

    private Short authenticatorIndex;

    /**
     * Stays null unless setArgs is called; setArgs accepts any Message, and build checks that it
     * matches requestType.
     */
    private Object args;

    private List<Extension> exts;

    private Builder(String requestType) {
      this.requestType = requestType;
    }

    @Override
    public AsmRequest build() {
      AsmRequest data = new AsmRequest(this);
      data.validate();
      return data;
    }

    public Builder setArgs(Message args) {
      this.args = args;
      return this;
    }

    public Builder setAsmVersion(Version asmVersion) {
      this.asmVersion = asmVersion;
      return this;
    }

    public Builder setAuthenticatorIndex(Short authenticatorIndex) {
      this.authenticatorIndex = authenticatorIndex;
      return this;
    }

    public Builder setExtensionList(List<Extension> exts) {
      // Copying keeps later caller changes out of the request; a null argument leaves the current
      // list in place rather than clearing it.
      if (exts != null) {
        this.exts = new ArrayList<>(exts);
      }
      return this;
    }
  }
}
