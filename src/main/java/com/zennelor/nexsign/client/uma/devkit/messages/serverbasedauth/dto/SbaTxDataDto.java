/*
 * Holds four transaction strings in private final fields with no getters. The values can only be
 * read reflectively, for example by a field-based JSON serializer using the field names.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.serverbasedauth.dto;

/**
 * The transaction data of a server-based authentication, sent as JSON.
 */
public class SbaTxDataDto {
    private final String transactionType;
    private final String transactionId;
    private final String title;
    private final String content;

    public SbaTxDataDto(String transactionType, String transactionId, String title, String content) {
        this.transactionType = transactionType;
        this.transactionId = transactionId;
        this.title = title;
        this.content = content;
    }
}
