/*
 * Contract for serializable messages: each one validates itself and renders JSON.
 */
package com.zennelor.nexsign.spec.uma.message;

import java.io.Serializable;

public interface Message extends Serializable {


    void validate();

    String toJson();

}
