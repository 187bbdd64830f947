/*
 * Builds a three-character business code by joining a one-digit business type with a two-digit
 * operation code.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

/**
 * PASS용 비즈니스 코드 관리 클래스입니다.
 */
public class PassBizCode {

    /**
     * 비즈니스 코드에 대한 enum 클래스입니다.
     */
    public enum PassBizType {
        BANK("1"),
        CARD("2"),
        STOCK("3"),
        PORTAL_SHOPPING("4"),
        INSURANCE("5"),
        OTHERS("6");

        private final String code;

        PassBizType(String code) {
            this.code = code;
        }

        private String getCode() {
            return code;
        }
    }

    /**
     * 비즈니스 코드에 대한 작업에 대한 enum 클래스입니다.
     */
    public enum PassOperationType {
        BIND("01"),
        LOGIN("02"),
        TRANSFER("03"),
        ETC("98"),
        UNBIND("99");

        private final String code;

        PassOperationType(String code) {
            this.code = code;
        }

        private String getCode() {
            return code;
        }
    }

    /**
     * The enclosing class can call the private getCode methods; for example BANK with LOGIN gives
     * "1" + "02" = "102", and OTHERS with UNBIND gives "699". Null arguments throw
     * NullPointerException.
     */
    public static String getPassBizCode(PassBizType bizType, PassOperationType operationType) {
        return bizType.getCode() + operationType.getCode();
    }
}
