/*
 * Envelope of each JSON reply; data holds its "data" member.
 */
package com.tapsdk.tapad.internal.http;

public class HttpResponse<T> {
    public T data;
}
