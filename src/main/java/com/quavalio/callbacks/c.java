package com.quavalio.callbacks;

/**
 * The callback of an action sent with push.f; it reports like every other request.
 */
public interface c extends ApiCallback {
}
