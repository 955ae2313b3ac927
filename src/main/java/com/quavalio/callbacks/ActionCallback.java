package com.quavalio.callbacks;

/**
 * The callback of an action sent with push.EventSender; it reports like every other request.
 */
public interface ActionCallback extends ApiCallback {
}
