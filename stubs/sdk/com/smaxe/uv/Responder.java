/*
 * Stand-in for the juv RTMP client's call responder (com.smaxe.uv.Responder): receives the value
 * the room relay stand-in returns for a call.
 */
package com.smaxe.uv;

public interface Responder {
    void onResult(Object result);
}
